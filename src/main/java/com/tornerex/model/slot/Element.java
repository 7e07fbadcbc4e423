/*
 * Models one slot UI element, such as a bid button, text, image or countdown, as mapped by Gson,
 * and carries it through Android Parcels. Besides the mapped fields it keeps three local
 * timestamps (expiry, wait-until and deadline) that the start methods compute from the current
 * clock plus a number of seconds. getDisplayText picks the text to show from the type and state,
 * and copyElement makes a deep copy by writing to a Parcel and reading it back. writeToParcel and
 * the Parcel constructor must list the fields in the same order, ending with auctionState.
 */
package com.tornerex.model.slot;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class Element implements Parcelable {

    /**
     * The element's type is parceled as this enum's ordinal, or -1 for null, and the Parcel
     * constructor indexes Type.values() with it; State is handled the same way.
     */
    public enum Type { BidButton, Text, Image, BuyNowButton, Countdown, Link, RefreshButton, Array }

    @SerializedName("type")
    private Type type;

    @SerializedName("id")
    private String id;

    @SerializedName("lot_id")
    private long lotId;

    @SerializedName("auction_id")
    private long auctionId;

    @SerializedName("src")
    private String src;

    @SerializedName("pulse")
    private boolean pulse;

    /**
     * Boxed so that a missing JSON value stays null; getAmount turns null into 0, and writeValue
     * keeps the null through a parcel.
     */
    @SerializedName("amount")
    private Integer amount;

    @SerializedName("state")
    private State state;

    @SerializedName("confirmation_title")
    private String confirmationTitle;

    @SerializedName("confirmation_subtitle")
    private String confirmationSubtitle;

    @SerializedName("title")
    private String title;

    @SerializedName("subtitle")
    private String subtitle;

    @SerializedName("text")
    private String text;

    @SerializedName("timer")
    private String timer;

    @SerializedName("href")
    private String href;

    @SerializedName("user_ids")
    private List<Long> userIds;

    @SerializedName("advance_bids_by_user")
    private Map<String, Integer> advanceBidsByUser;

    /**
     * An element of this same class, parceled recursively with writeParcelable and read back with
     * Element's class loader.
     */
    @SerializedName("transition")
    private Element transition;

    /**
     * Seconds added to the clock by startWaitUntil, which unboxes it, so it must be set before
     * that call.
     */
    @SerializedName("wait")
    private Integer wait;

    @SerializedName("left_image_name")
    private String leftImageName;

    @SerializedName("right_image_name")
    private String rightImageName;

    @SerializedName("upcoming_lot_id")
    private long upcomingLotId;

    /**
     * Read through getValueAmount and getValueSlots, which dereference it directly, so both
     * require it to be present.
     */
    @SerializedName("value")
    private Value value;

    @SerializedName("right_text")
    private String rightText;

    @SerializedName("src_large")
    private String srcLarge;

    @SerializedName("left_image_url")
    private String leftImageUrl;

    @SerializedName("upcoming_2_text")
    private String upcoming2Text;
    /**
     * These three timestamps are epoch milliseconds with no SerializedName. They are set locally
     * by startExpiry, startWaitUntil, startDeadline or setDeadlineMillis, stay 0 until then, and
     * are parceled so that a copy keeps them.
     */
    private long expiryMillis;
    private long waitUntilMillis;
    private long deadlineMillis;

    @SerializedName("upcoming_3_text")
    private String upcoming3Text;

    @SerializedName("main_image_height")
    private int mainImageHeight;

    @SerializedName("main_image_width")
    private int mainImageWidth;

    @SerializedName("upcoming_1_text")
    private String upcoming1Text;

    public Element() {

    }

    public Element(String id, Type type, String title) {
        this.id = id;
        this.type = type;
        this.title = title;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public long getLotId() {
        return lotId;
    }

    public long getAuctionId() {
        return auctionId;
    }

    public boolean isPulse() {
        return pulse;
    }

    public void setPulse(boolean pulse) {
        this.pulse = pulse;
    }

    /**
     * A null amount reads as 0, so callers cannot tell an absent amount from a zero one.
     */
    public Integer getAmount() {
        return amount != null ? amount : 0;
    }

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getTimer() {
        return timer;
    }

    public void setTimer(String timer) {
        this.timer = timer;
    }

    public String getHref() {
        return href;
    }

    public List<Long> getUserIds() {
        return userIds;
    }

    public void setTransition(Element transition) {
        this.transition = transition;
    }

    public Element getTransition() {
        return transition;
    }

    public void setWait(Integer wait) {
        this.wait = wait;
    }

    public Integer getWait() {
        return wait;
    }

    /**
     * Requires value to be non-null; startExpiry uses this number as a count of seconds.
     */
    public Long getValueAmount() {
        return value.getNumber();
    }

    public List<Slot> getValueSlots() {
        return value.getSlots();
    }

    public Map<String, Integer> getAdvanceBidsByUser() {
        return advanceBidsByUser;
    }

    /**
     * Boxes the primitive field, so the result is never null; it stays 0 until startWaitUntil
     * runs.
     */
    public Long getWaitUntilMillis() {
        return waitUntilMillis;
    }

    public long getDeadlineMillis() {
        return deadlineMillis;
    }

    public Long getExpiryMillis() {
        return expiryMillis;
    }

    public String getRightText() {
        return rightText;
    }

    public long getUpcomingLotId() {
        return upcomingLotId;
    }

    public String getLeftImageUrl() {
        return leftImageUrl;
    }

    public String getUpcoming1Text() {
        return upcoming1Text;
    }

    public String getUpcoming2Text() {
        return upcoming2Text;
    }

    public String getUpcoming3Text() {
        return upcoming3Text;
    }

    /**
     * Switches on type, so type must be non-null. A BidButton in the Confirm state joins the
     * confirmation title and subtitle with a newline. Any other BidButton shows the title alone,
     * or the title, a newline and the subtitle when a subtitle is present: title "Bid" with
     * subtitle "$25" gives "Bid\n$25". StringBuilder rejects a null title here. RefreshButton
     * shows its title, Text and Link their text, and Image its src. Every other type returns null.
     */
    public String getDisplayText(Context context) {
        switch(type) {
            case BidButton:
                if (State.Confirm == state) {
                    return new StringBuilder(confirmationTitle).append("\n").append(confirmationSubtitle).toString();
                }
                return TextUtils.isEmpty(subtitle) ? new StringBuilder(title).toString() :
                        new StringBuilder(title).append("\n").append(subtitle).toString();
            case RefreshButton:
                return title;
            case Text:
                return text;
            case Link:
                return text;
            case Image:
                return src;
            default:
                return null;
        }
    }

    /**
     * Sets expiryMillis to now plus the value amount in seconds: if now is 1,000,000 ms and the
     * value is 30, the expiry becomes 1,030,000. intValue truncates amounts beyond the int range.
     */
    public void startExpiry() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.SECOND, getValueAmount().intValue());
        expiryMillis = calendar.getTimeInMillis();
    }

    /**
     * Same arithmetic as startExpiry, but the seconds come from wait, so a wait of 5 puts
     * waitUntilMillis 5,000 ms after now.
     */
    public void startWaitUntil() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.SECOND, wait);
        waitUntilMillis = calendar.getTimeInMillis();
    }

    /**
     * Takes the seconds directly; a negative sec places the deadline in the past.
     */
    public void startDeadline(int sec) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.SECOND, sec);
        deadlineMillis = calendar.getTimeInMillis();
    }

    /**
     * Sets an absolute deadline in epoch milliseconds, unlike startDeadline, which adds seconds to
     * now.
     */
    public void setDeadlineMillis(long deadlineMillis) {
        this.deadlineMillis = deadlineMillis;
    }

    @Override
    public String toString() {
        return "Element{" + "mType=" + type + ", mId=" + id + '}';
    }

    /**
     * Only the three upcoming slots, chosen by id, get a key built from the upcoming lot id: id
     * "upcoming-2" with upcoming lot 77 gives "reminder-77". Other ids return null. A null id
     * throws NullPointerException, because switching on a String calls its hashCode.
     */
    public static String getReminderKey(Element element) {
        switch (element.getId()) {
            case "upcoming-1":
            case "upcoming-2":
            case "upcoming-3":
                return "reminder-" + element.getUpcomingLotId();
            default:
                return null;
        }
    }

    /**
     * Deep-copies by serializing into a pooled Parcel and rewinding to position 0 so the read
     * starts at the first field, then rebuilding through CREATOR. The finally block returns the
     * parcel to the pool even if reading throws. shouldAnimate is not parceled, so the copy always
     * has it false.
     */
    public static Element copyElement(Element element) {
        Parcel parcel = Parcel.obtain();
        try {
            element.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            return CREATOR.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // -1 marks a null type, and the constructor maps it back to null.
        dest.writeInt(this.type == null ? -1 : this.type.ordinal());
        dest.writeString(this.id);
        dest.writeLong(this.lotId);
        dest.writeLong(this.auctionId);
        dest.writeString(this.src);
        dest.writeByte(this.pulse ? (byte) 1 : (byte) 0);
        // writeValue keeps a null amount null, which writeInt could not.
        dest.writeValue(this.amount);
        dest.writeInt(this.state != null ? this.state.ordinal() : -1);
        dest.writeString(this.title);
        dest.writeString(this.subtitle);
        dest.writeString(this.timer);
        dest.writeString(this.text);
        dest.writeString(this.href);
        dest.writeList(this.userIds);
        dest.writeParcelable(this.transition, 0);
        dest.writeValue(this.wait);
        dest.writeString(this.leftImageName);
        dest.writeString(this.rightImageName);
        dest.writeString(this.rightText);
        dest.writeString(this.srcLarge);
        dest.writeLong(this.upcomingLotId);
        dest.writeString(this.leftImageUrl);
        dest.writeString(this.upcoming1Text);
        dest.writeString(this.upcoming2Text);
        dest.writeString(this.upcoming3Text);
        dest.writeParcelable(this.value, 0);
        dest.writeLong(this.expiryMillis);
        dest.writeLong(this.waitUntilMillis);
        dest.writeLong(this.deadlineMillis);
        dest.writeInt(this.mainImageHeight);
        dest.writeInt(this.mainImageWidth);
        dest.writeString(this.confirmationTitle);
        dest.writeString(this.confirmationSubtitle);
        // auctionState is declared after CREATOR but is written last here and read last in the
        // constructor; any new field must be added at the same position on both sides.
        dest.writeString(this.auctionState);
    }

    protected Element(Parcel in) {
        int tmpType = in.readInt();
        // Indexes values() with the ordinal written by writeToParcel, so -1 must be checked first.
        this.type = tmpType == -1 ? null : Type.values()[tmpType];
        this.id = in.readString();
        this.lotId = in.readLong();
        this.auctionId = in.readLong();
        this.src = in.readString();
        this.pulse = in.readByte() != 0;
        this.amount = (Integer) in.readValue(Integer.class.getClassLoader());
        int tmpState = in.readInt();
        this.state = tmpState == -1 ? null : State.values()[tmpState];
        this.title = in.readString();
        this.subtitle = in.readString();
        this.timer = in.readString();
        this.text = in.readString();
        this.href = in.readString();
        // A fresh list is always created before readList fills it, so userIds is non-null after
        // unparceling.
        this.userIds = new ArrayList<>();
        in.readList(this.userIds, List.class.getClassLoader());
        // Recursive read of the nested transition element, which mirrors writeParcelable in
        // writeToParcel.
        this.transition = in.readParcelable(Element.class.getClassLoader());
        this.wait = (Integer) in.readValue(Integer.class.getClassLoader());
        this.leftImageName = in.readString();
        this.rightImageName = in.readString();
        this.rightText = in.readString();
        this.srcLarge = in.readString();
        this.upcomingLotId = in.readLong();
        this.leftImageUrl = in.readString();
        this.upcoming1Text = in.readString();
        this.upcoming2Text = in.readString();
        this.upcoming3Text = in.readString();
        this.value = in.readParcelable(Value.class.getClassLoader());
        this.expiryMillis = in.readLong();
        this.waitUntilMillis = in.readLong();
        this.deadlineMillis = in.readLong();
        this.mainImageHeight = in.readInt();
        this.mainImageWidth = in.readInt();
        this.confirmationTitle = in.readString();
        this.confirmationSubtitle = in.readString();
        this.auctionState = in.readString();
    }

    public static final Parcelable.Creator<Element> CREATOR = new Parcelable.Creator<Element>() {
        @Override
        public Element createFromParcel(Parcel source) {
            return new Element(source);
        }

        @Override
        public Element[] newArray(int size) {
            return new Element[size];
        }
    };

    /**
     * The auction's countdown state on a bid button ("open", "active", "going_once"...), or null.
     */
    @SerializedName("auction_state")
    private String auctionState;
    /**
     * Set while the bid button's one-shot bid animation is still to be played; not parceled.
     */
    private boolean shouldAnimate;

    public String getAuctionState() {
        return auctionState;
    }

    public boolean shouldAnimate() {
        return shouldAnimate;
    }

    public void setShouldAnimate(boolean shouldAnimate) {
        this.shouldAnimate = shouldAnimate;
    }
}
