/*
 * Keeps the signed-in user's profile as one process-wide instance, reached through getUser, which
 * loads it from the "user_prefrence" SharedPreferences. Callers change fields through the
 * inherited setters or updateFromUser. They then call save, which writes every field back, passes
 * any attached JSON to UserManager, and reloads the instance from the stored values. Instances
 * built from a Parcel are separate copies that carry the inherited fields plus the bid-warning
 * flag.
 */
package com.tornerex.models;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.tornerex.THApplication;
import com.tornerex.utils.AnalyticsUtil;
import com.tornerex.utils.DateTimeUtil;
import com.tornerex.domain.repository.UserManager;
import com.tornerex.utils.GsonUtil;
import com.tornerex.utils.SharedPreferencesUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

public class User extends AbsUser implements Parcelable {
    /**
     * Pattern used only by isNameChangeAllowed; its trailing Z expects a numeric offset such as
     * +0000.
     */
    @SuppressLint("SimpleDateFormat")
    private static final SimpleDateFormat createdAtFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");

    public interface Fields extends AbsUser$Fields {}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // A null flag is written as 0, so it comes back as false after unparceling.
        dest.writeInt(mNeedsBidWarning != null && mNeedsBidWarning ? 1 : 0);
    }

    public static final Creator<User> CREATOR
            = new Creator<User>() {
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        public User[] newArray(int size) {
            return new User[size];
        }
    };

    public User(Parcel src) {
        super(src);
        // Read after super(src), mirroring writeToParcel, which writes this int after the
        // superclass data.
        mNeedsBidWarning = src.readInt() == 1;
    }

    private static User instance;

    /**
     * Synchronized so that concurrent first calls create and load only one instance. The
     * application context must already be available when this runs.
     */
    public static synchronized User getUser() {
        if (instance == null) {
            instance = new User();
        }
        return instance;
    }

    private SharedPreferences preferences;
    /**
     * Raw user JSON attached through setJson; save forwards it to UserManager when it is non-null.
     */
    private JSONObject json;

    private User() {
        preferences = THApplication.getAppContext().getSharedPreferences("user_prefrence", Context.MODE_PRIVATE);
        loadFromPreferences();
    }

    /**
     * Missing keys fall back to "", 0 or false, so a fresh install yields an empty user rather
     * than nulls.
     */
    private void loadFromPreferences() {
        String country = preferences.getString("country", "");
        String createdAt = preferences.getString("created_at", "");
        String facebookId = preferences.getString("facebook_id", "");
        String gender = preferences.getString("gender", "");
        String id = preferences.getString("id", "");
        String name = preferences.getString("name", "");
        String email = preferences.getString("email", "");
        String secret = preferences.getString("secret", "");
        String invitationCode = preferences.getString("invitation_code", "");
        Long lotsWonCount = preferences.getLong("lots_won_count", 0);
        String phoneNumber = preferences.getString("phone_number", "");
        Integer bidsCount = preferences.getInt("bids_count", 0);
        String firstLotPaidAt = preferences.getString("first_lot_paid_at", "");
        Boolean needsBidWarning = preferences.getBoolean("needs_bid_warning", false);
        String timezone = preferences.getString("time_zone", "");

        setCountry(country);
        setCreatedAt(createdAt);
        setFacebookId(facebookId);
        setGender(gender);
        setId(id);
        setName(name);
        setEmail(email);
        setSecret(secret);
        setInvitationCode(invitationCode);
        setLotsWonCount(lotsWonCount);
        setPhoneNumber(phoneNumber);
        setBidsCount(bidsCount);
        setFirstLotPaidAt(firstLotPaidAt);
        setNeedsBidWarning(needsBidWarning);
        setTimezone(timezone);
    }

    public void save() {
        // Instances built through the Parcel constructor skip the private constructor, so their
        // preferences are fetched here on first save.
        if (preferences == null) {
            preferences = THApplication.getAppContext().getSharedPreferences("user_prefrence", Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor editor = preferences.edit();

        editor.putString("country", getCountry());
        editor.putString("created_at", getCreatedAt());
        editor.putString("facebook_id", getFacebookId());
        editor.putString("gender", getGender());
        editor.putString("id", getId());
        editor.putString("name", getName());
        editor.putString("email", getEmail());
        editor.putString("secret", getSecret());
        editor.putString("invitation_code", getInvitationCode());
        editor.putLong("lots_won_count", getLotsWonCount());
        editor.putString("phone_number", getPhoneNumber());
        editor.putInt("bids_count", getBidsCount());
        editor.putString("first_lot_paid_at", getFirstLotPaidAt());
        editor.putBoolean("needs_bid_warning", getNeedsBidWarning());
        editor.putString("time_zone", getTimezone());

        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // the reload below already sees these values.
        editor.apply();

        if (json != null) {
            UserManager.storeUser(GsonUtil.getGson().fromJson(json.toString(), com.tornerex.domain.model.user.User.class), true);
        }

        // Reloading makes the fields match exactly what the preferences now hold, including
        // defaults for any key that was removed.
        loadFromPreferences();
    }

    /**
     * Copies only non-empty values from the other user, so blanks never overwrite known data. The
     * phone number is the exception: any non-null value is copied, so "" clears it. Invitation
     * code, counts, first-paid date and the bid-warning flag are never copied. Nothing is
     * persisted until save is called.
     */
    public User updateFromUser(User user) {
        String country = user.getCountry();

        if (!TextUtils.isEmpty(country)) {
            setCountry(country);
        }

        String createdAt = user.getCreatedAt();

        if (!TextUtils.isEmpty(createdAt)) {
            setCreatedAt(createdAt);
        }

        String facebookId = user.getFacebookId();

        if (!TextUtils.isEmpty(facebookId)) {
            setFacebookId(facebookId);
        }

        String gender = user.getGender();

        if (!TextUtils.isEmpty(gender)) {
            setGender(gender);
        }

        String id = user.getId();

        if (!TextUtils.isEmpty(id)) {
            setId(id);
        }

        String name = user.getName();

        if (!TextUtils.isEmpty(name)) {
            setName(name);
        }

        String email = user.getEmail();

        if (!TextUtils.isEmpty(email)) {
            setEmail(email);
        }

        String secret = user.getSecret();

        if (!TextUtils.isEmpty(secret)) {
            setSecret(secret);
        }

        String phoneNumber = user.getPhoneNumber();

        if (phoneNumber != null) {
            setPhoneNumber(phoneNumber);
        }

        String timezone = user.getTimezone();

        if (!TextUtils.isEmpty(timezone)) {
            setTimezone(timezone);
        }

        return this;
    }

    public JSONObject getJson() {
        return json;
    }

    public void setJson(JSONObject json) {
        this.json = json;
    }

    // Calculates the time since this user was created, in milliseconds, or -1 if unknown.
    public long timeSinceCreatedAt() {
        String createdAt = getCreatedAt();
        try {
            if (!TextUtils.isEmpty(createdAt)) {
                // Subtracts the parsed creation time from now; a user created two minutes ago
                // gives about 120000.
                return System.currentTimeMillis() - DateTimeUtil.parseIso8601(createdAt);
            } else {
                AnalyticsUtil.logException(new IllegalStateException("User #" + getId() + " with null createdAt"));
            }
        } catch (ParseException e) {
            AnalyticsUtil.logException(e);
        }
        return -1;
    }

    // Determines if the user was created within the last five minutes
    public boolean isNewUser() {
        long timeSinceCreatedAt = timeSinceCreatedAt();
        // The -1 check matters because -1 is below the 300000 ms limit and would otherwise count
        // an unknown creation time as new.
        return timeSinceCreatedAt != -1 && timeSinceCreatedAt < 5 * 60 * 1000;
    }

    /**
     * Lots-won count and the bid-warning flag keep their values. json is nulled before save, so no
     * user is passed to UserManager.
     */
    public void clear() {
        setBidsCount(0);
        setFirstLotPaidAt("");
        setCountry("");
        setCreatedAt("");
        setFacebookId("");
        setGender("");
        setId("");
        setName("");
        setEmail("");
        setSecret("");
        setInvitationCode("");
        setPhoneNumber("");
        setTimezone("");
        setJson(null);
        save();
    }

    public boolean isNameChangeAllowed() {
        try {
            String userCreatedAt = getCreatedAt();

            // A null or unparseable value throws here and falls through to the final return false.
            Date userCreatedDate = createdAtFormat.parse(userCreatedAt);

            Calendar cal = Calendar.getInstance();
            cal.setTime(userCreatedDate);

            Calendar now = Calendar.getInstance();

            long diff = now.getTimeInMillis() - cal.getTimeInMillis();
            // Integer division keeps only whole days. For example, 9 days 23 hours gives 9, which
            // is allowed, while exactly 10 days gives 10, which is not.
            long totalDays = diff / (24 * 60 * 60 * 1000);

            return totalDays < 10;
        } catch (Exception e) {
            // Ignore
        }

        return false;
    }

    public boolean isUserIdOdd() {
        // mId must hold a decimal integer; an empty or non-numeric id makes parseInt throw
        // NumberFormatException.
        int userId = Integer.parseInt(mId);
        return userId % 2 == 1;
    }
}
