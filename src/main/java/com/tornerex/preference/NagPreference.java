/*
 * Decides when to show the invite-friends and rate-app dialogs, and keeps the counters, timestamps
 * and opt-outs behind that decision in a private SharedPreferences file. The single INSTANCE needs
 * init(context) before any other call, because every method reads mNagPreferences or mOptOuts.
 * Launches are counted by increaseLaunchCount and showings are recorded by the
 * update…LastShownDate methods. shouldShowNag combines the launch count, a one-hour gap and
 * isOptOut to open at most one dialog. Rate and invite opt-outs lapse after a six-month cool-down,
 * the invite one only while it has been shown at most three times.
 */
package com.tornerex.preference;

import android.content.Context;
import android.content.SharedPreferences;
import androidx.fragment.app.FragmentManager;

import com.tornerex.features.share.dialog.InviteFriendsDialogFragment;
import com.tornerex.features.share.dialog.RateAppDialogFragment;
import com.tornerex.utils.DateTimeUtil;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

public enum NagPreference {
    INSTANCE;

    public enum NAG {
        RATE_APP, INVITE_FRIENDS, PAYMENT
    }

    /**
     * The class name doubles as the SharedPreferences file name, so renaming or moving the class
     * would start from an empty store.
     */
    public static final String NAG_PREFERENCE = NagPreference.class.getName();

    private static final String KEY_FIRST_LAUNCH_DATE = "first_launch_date";
    private static final String KEY_LAUNCH_COUNTER = "launch_counter";
    private static final String KEY_RATE_LAST_SHOWN_DATE = "rate_last_shown_date";
    private static final String KEY_INVITE_LAST_SHOWN_DATE = "invite_last_shown_date";
    private static final String KEY_PAYMENT_LAST_SHOWN_DATE = "payment_last_shown_date";
    private static final String KEY_INVITE_NAG_COUNTER = "invite_nag_counter";
    /**
     * Holds the NAG constant names the user opted out of, stored as a string set.
     */
    private static final String KEY_OPT_OUT_NAGS = "opt-out_nags";

    /**
     * shouldShowNag starts nagging once this many launches are counted, unless the caller passes
     * ignoreLaunchCounts.
     */
    private static final int MIN_NUM_LAUNCHES = 10;
    private static final int INTERVAL_BETWEEN_NAGS = 1; // in hr
    /**
     * isOptOut lets the invite cool-down lift an opt-out only while the invite counter is at most
     * this value, so after the fourth recorded showing an invite opt-out holds for good.
     */
    private static final int MAX_NUM_NAG_FOR_INVITES = 3;

    private static final int RATE_NAG_COOL_DOWN = 6; // in months
    private static final int INVITE_NAG_COOL_DOWN = 6; // in months

    private SharedPreferences mNagPreferences;
    /**
     * An in-memory copy of the stored opt-out set; each change writes the whole set back.
     */
    private Set<String> mOptOuts;

    /**
     * Returns true only when it opened a dialog. It does not record the showing itself, so the
     * one-hour gap only moves once updateInviteNagLastShownDate or updateRateAppNagLastShownDate
     * is called.
     */
    public static boolean shouldShowNag(FragmentManager fragmentManager, boolean ignoreLaunchCounts) {
        boolean show_nag = false;

        // only nag after a certain number of launches
        if (ignoreLaunchCounts || NagPreference.INSTANCE.getLaunchCounter() >= MIN_NUM_LAUNCHES) {
            // only nag after a certain interval since the last nag

            Calendar calendar = Calendar.getInstance();
            // Starts from the later of the rate and invite shown times, and payment showings do
            // not count. For example, rate shown at 10:00 and invite at 09:30 gives a base of
            // 10:00, so any time after 11:00 passes. With neither ever shown the base is 0 and the
            // check passes.
            calendar.setTimeInMillis(NagPreference.INSTANCE.getLastNagShownDate());
            calendar.add(Calendar.HOUR_OF_DAY, INTERVAL_BETWEEN_NAGS);

            if (DateTimeUtil.now().after(calendar.getTime())) {
                // first invite friends, then we rate
                if (!NagPreference.INSTANCE.isOptOut(NAG.INVITE_FRIENDS)) {
                    show_nag = true;
                    InviteFriendsDialogFragment.show(fragmentManager);
                } else if (!NagPreference.INSTANCE.isOptOut(NAG.RATE_APP)) {
                    show_nag = true;
                    RateAppDialogFragment.show(fragmentManager);
                }
            }
        }

        return show_nag;
    }

    public void init(Context context) {
        mNagPreferences = context.getSharedPreferences(NAG_PREFERENCE, Context.MODE_PRIVATE);
        // copy, since the set returned by SharedPreferences must not be modified
        mOptOuts = new HashSet<String>(mNagPreferences.getStringSet(KEY_OPT_OUT_NAGS, new HashSet<String>()));
    }

    public void increaseLaunchCount() {
        SharedPreferences.Editor editor = mNagPreferences.edit();
        // The first-launch date is written only by the first call and then kept; both values go
        // out in the single apply below.
        if (!mNagPreferences.contains(KEY_FIRST_LAUNCH_DATE)) {
            editor.putLong(KEY_FIRST_LAUNCH_DATE, DateTimeUtil.now().getTime());
        }
        editor.putInt(KEY_LAUNCH_COUNTER,
                mNagPreferences.getInt(KEY_LAUNCH_COUNTER, 0) + 1).apply();
    }

    public void updateRateAppNagLastShownDate() {
        mNagPreferences.edit().putLong(KEY_RATE_LAST_SHOWN_DATE, DateTimeUtil.now().getTime()).apply();
    }

    public void updateInviteNagLastShownDate() {
        SharedPreferences.Editor editor = mNagPreferences.edit();
        editor.putLong(KEY_INVITE_LAST_SHOWN_DATE, DateTimeUtil.now().getTime());
        // Each invite showing also raises the counter that caps the invite cool-down in isOptOut.
        editor.putInt(KEY_INVITE_NAG_COUNTER,
                mNagPreferences.getInt(KEY_INVITE_NAG_COUNTER, 0) + 1).apply();
    }

    public void updatePaymentNagLastShownDate() {
        mNagPreferences.edit().putLong(KEY_PAYMENT_LAST_SHOWN_DATE, DateTimeUtil.now().getTime()).apply();
    }

    public void optoutNag(NAG nag) {
        // User should not be able to opt out of PAYMENT nag
        if (nag != NAG.PAYMENT) {
            mOptOuts.add(nag.toString());
            mNagPreferences.edit().putStringSet(KEY_OPT_OUT_NAGS, mOptOuts).apply();
        }
    }

    public void resetNag(NAG nag) {
        mOptOuts.remove(nag.toString());
        // Clearing the launch counter makes shouldShowNag wait for another MIN_NUM_LAUNCHES
        // launches unless ignoreLaunchCounts is set. The shown dates and the invite counter are
        // left as they are.
        mNagPreferences.edit().putStringSet(KEY_OPT_OUT_NAGS, mOptOuts)
                .remove(KEY_LAUNCH_COUNTER).apply();
    }

    public int getLaunchCounter() {
        return mNagPreferences.getInt(KEY_LAUNCH_COUNTER, 0);
    }

    /**
     * Used only for the one-hour gap, and it is 0 when neither dialog was ever shown.
     */
    private long getLastNagShownDate() {
        return Math.max(mNagPreferences.getLong(KEY_RATE_LAST_SHOWN_DATE, 0),
                mNagPreferences.getLong(KEY_INVITE_LAST_SHOWN_DATE, 0));
    }

    public long getLastShownDate(NAG nag) {
        long last_shown_date = -1;
        // Each of the three constants has a case, so the result is the stored time in
        // milliseconds, or 0 when that nag was never shown.
        switch (nag) {
            case RATE_APP:
                last_shown_date = mNagPreferences.getLong(KEY_RATE_LAST_SHOWN_DATE, 0);
                break;
            case INVITE_FRIENDS:
                last_shown_date = mNagPreferences.getLong(KEY_INVITE_LAST_SHOWN_DATE, 0);
                break;
            case PAYMENT:
                last_shown_date = mNagPreferences.getLong(KEY_PAYMENT_LAST_SHOWN_DATE, 0);
                break;
        }
        return last_shown_date;
    }

    /**
     * An early false return skips the stored set, so a lapsed opt-out stays listed. It takes
     * effect again once the nag is shown and its date moves forward into a new cool-down.
     */
    public boolean isOptOut(NAG nag) {
        long last_shown_date;
        Calendar cool_down_calendar = Calendar.getInstance();
        switch (nag) {
            case RATE_APP:
                // automatically reload nag dialog after interval
                last_shown_date = mNagPreferences.getLong(KEY_RATE_LAST_SHOWN_DATE, 0);
                cool_down_calendar.setTimeInMillis(last_shown_date);
                cool_down_calendar.add(Calendar.MONTH, RATE_NAG_COOL_DOWN);
                // A stored date of 0 means the nag was never shown, so only the set decides. For
                // example, if it was shown on 15 March the opt-out is ignored from just after 15
                // September. Calendar.add clamps the day, so 31 August plus six months lands on
                // the last day of February.
                if (last_shown_date > 0 && DateTimeUtil.now().after(cool_down_calendar.getTime())) {
                    return false;
                }
                break;
            case INVITE_FRIENDS:
                // automatically reload nag dialog after interval
                last_shown_date = mNagPreferences.getLong(KEY_INVITE_LAST_SHOWN_DATE, 0);
                int invite_nag_counter = mNagPreferences.getInt(KEY_INVITE_NAG_COUNTER, 0);
                cool_down_calendar.setTimeInMillis(last_shown_date);
                cool_down_calendar.add(Calendar.MONTH, INVITE_NAG_COOL_DOWN);
                // Follows the same rule as RATE_APP, with the extra cap on how many times the
                // invite was shown.
                if (last_shown_date > 0 && DateTimeUtil.now().after(cool_down_calendar.getTime())
                        && invite_nag_counter <= MAX_NUM_NAG_FOR_INVITES) {
                    return false;
                }
                break;
            // PAYMENT has no cool-down, and optoutNag never adds it, so its answer rests only on
            // the stored set.
            default:
                break;
        }

        return mOptOuts.contains(nag.toString());
    }

    /**
     * A reminder the server took (RestService): it counts toward the MIN_NUM_LAUNCHES gate.
     */
    public void increaseReminderCount() {
        // This also records the first-launch date if none is stored yet.
        increaseLaunchCount();
    }

    /**
     * NAG.valueOf needs the exact constant name, such as "RATE_APP", and throws
     * IllegalArgumentException for any other string.
     */
    public void optoutNag(String nag) {
        optoutNag(NAG.valueOf(nag));
    }

    public void resetNag(String nag) {
        resetNag(NAG.valueOf(nag));
    }

    public long getLastShownDate(String nag) {
        return getLastShownDate(NAG.valueOf(nag));
    }
}
