/*
 * Auction record that Gson fills from JSON through the keys in AbsAuction$Fields and that Android
 * can pass between components as a Parcelable. Most fields are boxed and start null, so a key
 * missing from the payload reads back as null. Only rsvp is a primitive, and it falls back to
 * false. writeToParcel and the protected Parcel constructor move every field in one shared
 * sequence, and the static CREATOR sends createFromParcel to that constructor. Identity for equals
 * and hashCode comes from id alone, so two instances with the same id but different other fields
 * compare equal.
 */
package com.tornerex.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.tornerex.models.catalogs.PromoImage;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class AbsAuction implements Parcelable {

    /**
     * Kept as the raw JSON string; nothing in this class parses it into a number.
     */
    @SerializedName(value = AbsAuction$Fields.FEE)
    private String fee = null;

    @SerializedName(value = AbsAuction$Fields.NAME)
    private String name = null;

    /**
     * Stored as the raw string from the payload with no date parsing here, so callers parse it
     * themselves.
     */
    @SerializedName(value = AbsAuction$Fields.STARTS_AT)
    private String startsAt = null;

    @SerializedName(value = AbsAuction$Fields.USER_ID)
    private String userId = null;

    @SerializedName(value = AbsAuction$Fields.AUCTION_HOUSE_IMAGE_OR_DEFAULT)
    private String auctionHouseImageOrDefault = null;

    /**
     * The Java name differs from its key constant AUCTIONEER_IMAGE_OR_DEFAULT. Gson matches on the
     * annotation, so renaming the field alone does not change parsing, but the getter and setter
     * carry the same spelling.
     */
    @SerializedName(value = AbsAuction$Fields.AUCTIONEER_IMAGE_OR_DEFAULT)
    private String actioneerImageOrDefault = null;

    @SerializedName(value = AbsAuction$Fields.ID)
    private String id = null;

    @SerializedName(value = AbsAuction$Fields.PODIUM_IMAGE_OR_DEFAULT)
    private String podiumImageOrDefault = null;

    @SerializedName(value = AbsAuction$Fields.AUCTIONEER_NAME)
    private String auctioneerName = null;

    /**
     * This flag and the Boolean flags after it are nullable: null means the key was absent.
     * Unboxing one into a boolean without a check throws NullPointerException.
     */
    @SerializedName(value = AbsAuction$Fields.PARTNER)
    private Boolean partner = null;

    @SerializedName(value = AbsAuction$Fields.COMMUNITY)
    private Boolean community = null;

    @SerializedName(value = AbsAuction$Fields.FEATURED)
    private Boolean featured = null;

    @SerializedName(value = AbsAuction$Fields.OPEN)
    private Boolean open = null;

    @SerializedName(value = AbsAuction$Fields.STARTED)
    private Boolean started = null;

    @SerializedName(value = AbsAuction$Fields.UNSCHEDULABLE)
    private Boolean unschedulable = null;

    @SerializedName(value = AbsAuction$Fields.WAITLIST_ADVANCEABLE)
    private Boolean waitlistAdvanceable = null;

    @SerializedName(value = AbsAuction$Fields.WAITLIST_ELIGIBLE)
    private Boolean waitlistEligible = null;

    @SerializedName(value = AbsAuction$Fields.PROMO_IMAGE)
    private String promoImage = null;

    /**
     * Array of PromoImage objects, separate from the single promoImage string above. It is null
     * when the key is absent from the JSON but comes back empty rather than null after a parcel
     * round trip.
     */
    @SerializedName(value = AbsAuction$Fields.PROMO_IMAGES)
    private List<PromoImage> promoImages = null;

    /**
     * Counts are boxed Long so a missing count stays null rather than reading as 0; no getter here
     * substitutes a default.
     */
    @SerializedName(value = AbsAuction$Fields.RSVPS_COUNT)
    private Long rsvpsCount = null;

    @SerializedName(value = AbsAuction$Fields.ATTENDEES_COUNT)
    private Long attendeesCount = null;

    @SerializedName(value = AbsAuction$Fields.RSVP_ACTION)
    private String rsvpAction = null;

    @SerializedName(value = AbsAuction$Fields.UPCOMING_LOTS_COUNT)
    private Long upcomingLotsCount = null;

    @SerializedName(value = AbsAuction$Fields.CHANNEL)
    private String channel = null;

    @SerializedName(value = AbsAuction$Fields.GLOBAL_CHANNEL)
    private String globalChannel = null;

    @SerializedName(value = AbsAuction$Fields.FREE_US_SHIPPING)
    private Boolean freeUsShipping = null;

    @SerializedName(value = AbsAuction$Fields.STARTING_BID_1)
    private Boolean startingBid1 = null;

    @SerializedName(value = AbsAuction$Fields.QUALITY_SELLERS)
    private Boolean qualitySellers = null;

    @SerializedName(value = AbsAuction$Fields.VIP)
    private Boolean vip = null;

    @SerializedName(value = AbsAuction$Fields.VERIFIED_RETAIL)
    private Boolean verifiedRetail = null;

    @SerializedName(value = AbsAuction$Fields.COMPANY_CURRATED)
    private Boolean companyCurrated = null;

    /**
     * Nested Lot object, parcelled with writeParcelable, so Lot has to be Parcelable. A null lot
     * survives the round trip as null.
     */
    @SerializedName(value = AbsAuction$Fields.ACTIVE_LOT)
    private Lot activeLot = null;

    @SerializedName(value = AbsAuction$Fields.NEXT_ACTIVE_LOT)
    private Lot nextActiveLot = null;

    /**
     * Primitive, unlike the other flags. A missing rsvp key leaves it false, and it is parcelled
     * as a single byte rather than through writeValue.
     */
    @SerializedName(value = AbsAuction$Fields.IS_RSVP)
    private boolean rsvp;

    /**
     * Only a getter is defined, so the value comes from JSON or from a parcel.
     */
    @SerializedName(value = AbsAuction$Fields.CATEGORY_ID)
    private String categoryId = null;

    /**
     * Public no-argument constructor. Gson can use it, so the field initializers run and unset
     * fields stay null, with rsvp left false.
     */
    public AbsAuction() {
    }

    public String getFee() {
        return fee;
    }

    public void setFee(final String fee) {
        this.fee = fee;
    }

    public String getId() {
        return id;
    }

    public void setId(final String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public String getStartsAt() {
        return startsAt;
    }

    public void setStartsAt(final String startsAt) {
        this.startsAt = startsAt;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(final String userId) {
        this.userId = userId;
    }

    public String getAuctionHouseImageOrDefault() {
        return auctionHouseImageOrDefault;
    }

    public void setAuctionHouseImageOrDefault(final String auctionHouseImageOrDefault) {
        this.auctionHouseImageOrDefault = auctionHouseImageOrDefault;
    }

    public String getActioneerImageOrDefault() {
        return actioneerImageOrDefault;
    }

    public void setActioneerImageOrDefault(final String actioneerImageOrDefault) {
        this.actioneerImageOrDefault = actioneerImageOrDefault;
    }

    public String getPodiumImageOrDefault() {
        return podiumImageOrDefault;
    }

    public void setPodiumImageOrDefault(final String podiumImageOrDefault) {
        this.podiumImageOrDefault = podiumImageOrDefault;
    }

    public String getAuctioneerName() {
        return auctioneerName;
    }

    public void setAuctioneerName(final String auctioneerName) {
        this.auctioneerName = auctioneerName;
    }

    public Boolean getPartner() {
        return partner;
    }

    public void setPartner(final Boolean partner) {
        this.partner = partner;
    }

    public Boolean getCommunity() {
        return community;
    }

    public void setCommunity(final Boolean community) {
        this.community = community;
    }

    public Boolean getFeatured() {
        return featured;
    }

    public void setFeatured(final Boolean featured) {
        this.featured = featured;
    }

    public Boolean getOpen() {
        return open;
    }

    public void setOpen(final Boolean open) {
        this.open = open;
    }

    public Boolean getStarted() {
        return started;
    }

    public void setStarted(final Boolean started) {
        this.started = started;
    }

    public Boolean getUnschedulable() {
        return unschedulable;
    }

    public void setUnschedulable(final Boolean unschedulable) {
        this.unschedulable = unschedulable;
    }

    public Boolean getWaitlistAdvanceable() {
        return waitlistAdvanceable;
    }

    public void setWaitlistAdvanceable(final Boolean waitlistAdvanceable) {
        this.waitlistAdvanceable = waitlistAdvanceable;
    }

    public Boolean getWaitlistEligible() {
        return waitlistEligible;
    }

    public void setWaitlistEligible(final Boolean waitlistEligible) {
        this.waitlistEligible = waitlistEligible;
    }

    public String getPromoImage() {
        return promoImage;
    }

    public void setPromoImage(final String promoImage) {
        this.promoImage = promoImage;
    }

    public List<PromoImage> getPromoImages() {
        return promoImages;
    }

    /**
     * This overload of setPromoImage takes a list and writes promoImages, not promoImage. The
     * argument type decides which of the two fields changes.
     */
    public void setPromoImage(final List<PromoImage> promoImages) {
        this.promoImages = promoImages;
    }

    public Long getRsvpsCount() {
        return rsvpsCount;
    }

    public void setRsvpsCount(final Long rsvpsCount) {
        this.rsvpsCount = rsvpsCount;
    }

    public Long getAttendeesCount() {
        return attendeesCount;
    }

    public void setAttendeesCount(final Long attendeesCount) {
        this.attendeesCount = attendeesCount;
    }

    public String getRsvpAction() {
        return rsvpAction;
    }

    public void setRsvpAction(final String rsvpAction) {
        this.rsvpAction = rsvpAction;
    }

    public Long getUpcomingLotsCount() {
        return upcomingLotsCount;
    }

    public void setUpcomingLotsCount(final Long upcomingLotsCount) {
        this.upcomingLotsCount = upcomingLotsCount;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(final String channel) {
        this.channel = channel;
    }

    public String getGlobalChannel() {
        return globalChannel;
    }

    public void setGlobalChannel(final String globalChannel) {
        this.globalChannel = globalChannel;
    }

    public Boolean getFreeUsShipping() {
        return freeUsShipping;
    }

    public void setFreeUsShipping(final Boolean freeUsShipping) {
        this.freeUsShipping = freeUsShipping;
    }

    public Boolean getStartingBid1() {
        return startingBid1;
    }

    public void setStartingBid1(final Boolean startingBid1) {
        this.startingBid1 = startingBid1;
    }

    public Boolean getQualitySellers() {
        return qualitySellers;
    }

    public void setQualitySellers(final Boolean qualitySellers) {
        this.qualitySellers = qualitySellers;
    }

    public Boolean getVip() {
        return vip;
    }

    public void setVip(final Boolean vip) {
        this.vip = vip;
    }

    public Boolean getVerifiedRetail() {
        return verifiedRetail;
    }

    public void setVerifiedRetail(final Boolean verifiedRetail) {
        this.verifiedRetail = verifiedRetail;
    }

    public Boolean getCompanyCurrated() {
        return companyCurrated;
    }

    public void setCompanyCurrated(final Boolean companyCurrated) {
        this.companyCurrated = companyCurrated;
    }

    public Lot getActiveLot() {
        return activeLot;
    }

    public void setActiveLot(final Lot lot) {
        this.activeLot = lot;
    }

    public Lot getNextActiveLot() {
        return nextActiveLot;
    }

    public void setNextActiveLot(final Lot lot) {
        this.nextActiveLot = lot;
    }

    public boolean isRsvp() {
        return rsvp;
    }

    /**
     * Setter named setIsRsvp paired with the isRsvp getter. Both use the primitive, so null cannot
     * be stored.
     */
    public void setIsRsvp(final boolean rsvp) {
        this.rsvp = rsvp;
    }

    public String getCategoryId() {
        return categoryId;
    }

    /**
     * Compares only id. The getClass check means a subclass instance never equals a plain
     * AbsAuction, even when both have the same id. This method and hashCode both dereference id,
     * so id must be set before instances are compared, put in sets or used as map keys.
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final AbsAuction auction = (AbsAuction) o;

        return id.equals(auction.id);
    }

    /**
     * Hashes id alone so that it agrees with equals. Changing id while the object sits in a
     * HashSet or as a HashMap key leaves it in the wrong bucket.
     */
    @Override
    public int hashCode() {
        return id.hashCode();
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the fields in a fixed sequence that the Parcel constructor reads back one for one. A
     * Parcel stores no field names, so adding, removing or reordering a write needs the same
     * change to the reads, or every later value is misread. The flags argument is passed to
     * nothing except the ignored second writeParcelable argument, which is 0.
     */
    @Override
    public void writeToParcel(final Parcel parcel, final int flags) {
        parcel.writeString(fee);
        parcel.writeString(name);
        parcel.writeString(startsAt);
        parcel.writeString(userId);
        parcel.writeString(auctionHouseImageOrDefault);
        parcel.writeString(actioneerImageOrDefault);
        parcel.writeString(id);
        parcel.writeString(podiumImageOrDefault);
        parcel.writeString(auctioneerName);
        // writeValue stores a type tag before each value, so null Boolean and Long fields come
        // back as null rather than false or 0.
        parcel.writeValue(partner);
        parcel.writeValue(community);
        parcel.writeValue(featured);
        parcel.writeValue(open);
        parcel.writeValue(started);
        parcel.writeValue(unschedulable);
        parcel.writeValue(waitlistAdvanceable);
        parcel.writeValue(waitlistEligible);
        parcel.writeString(promoImage);
        // A null list is written as length -1. readTypedList then adds nothing, so null returns as
        // an empty list.
        parcel.writeTypedList(promoImages);
        parcel.writeValue(rsvpsCount);
        parcel.writeValue(attendeesCount);
        parcel.writeString(rsvpAction);
        parcel.writeValue(upcomingLotsCount);
        parcel.writeString(channel);
        parcel.writeString(globalChannel);
        parcel.writeValue(freeUsShipping);
        parcel.writeValue(startingBid1);
        parcel.writeValue(qualitySellers);
        parcel.writeValue(vip);
        parcel.writeValue(verifiedRetail);
        parcel.writeValue(companyCurrated);
        // writeParcelable records the Lot's class name, which lets readParcelable rebuild the
        // object, or return null when null was written.
        parcel.writeParcelable(activeLot, 0);
        parcel.writeParcelable(nextActiveLot, 0);
        // Packs the primitive rsvp into one byte, 1 for true and 0 for false, which the
        // constructor's readByte check turns back into a boolean.
        parcel.writeByte(rsvp ? (byte) 1 : (byte) 0);
        parcel.writeString(categoryId);
    }

    /**
     * Android finds this public static field by its name CREATOR when rebuilding instances.
     * createFromParcel and newArray simply delegate to the two helper methods below.
     */
    public static final Parcelable.Creator<AbsAuction> CREATOR = new Parcelable.Creator<AbsAuction>() {

        @Override
        public AbsAuction createFromParcel(final Parcel parcel) {
            return parseAuction(parcel);
        }

        @Override
        public AbsAuction[] newArray(final int size) {
            return newAuctionArray(size);
        }

        public AbsAuction parseAuction(final Parcel parcel) {
            return new AbsAuction(parcel);
        }

        public AbsAuction[] newAuctionArray(final int size) {
            return new AbsAuction[size];
        }

    };

    /**
     * Reads values in exactly the order writeToParcel wrote them. For example, auctioneerName is
     * the ninth string written and so must be the ninth string read. Dropping any earlier read
     * would shift it and every later field by one slot.
     */
    protected AbsAuction(final Parcel parcel) {
        promoImages = new ArrayList<>();
        fee = parcel.readString();
        name = parcel.readString();
        startsAt = parcel.readString();
        userId = parcel.readString();
        auctionHouseImageOrDefault = parcel.readString();
        actioneerImageOrDefault = parcel.readString();
        id = parcel.readString();
        podiumImageOrDefault = parcel.readString();
        auctioneerName = parcel.readString();
        partner = (Boolean) parcel.readValue(Boolean.class.getClassLoader());
        community = (Boolean) parcel.readValue(Boolean.class.getClassLoader());
        featured = (Boolean) parcel.readValue(Boolean.class.getClassLoader());
        open = (Boolean) parcel.readValue(Boolean.class.getClassLoader());
        started = (Boolean) parcel.readValue(Boolean.class.getClassLoader());
        unschedulable = (Boolean) parcel.readValue(Boolean.class.getClassLoader());
        waitlistAdvanceable = (Boolean) parcel.readValue(Boolean.class.getClassLoader());
        waitlistEligible = (Boolean) parcel.readValue(Boolean.class.getClassLoader());
        promoImage = parcel.readString();
        // Gives readTypedList a fresh empty list, which it fills in place, one PromoImage per
        // element built by PromoImage.CREATOR.
        promoImages = new ArrayList<>();
        parcel.readTypedList(promoImages, PromoImage.CREATOR);
        rsvpsCount = (Long) parcel.readValue(Long.class.getClassLoader());
        attendeesCount = (Long) parcel.readValue(Long.class.getClassLoader());
        rsvpAction = parcel.readString();
        upcomingLotsCount = (Long) parcel.readValue(Long.class.getClassLoader());
        channel = parcel.readString();
        globalChannel = parcel.readString();
        freeUsShipping = (Boolean) parcel.readValue(Boolean.class.getClassLoader());
        startingBid1 = (Boolean) parcel.readValue(Boolean.class.getClassLoader());
        qualitySellers = (Boolean) parcel.readValue(Boolean.class.getClassLoader());
        vip = (Boolean) parcel.readValue(Boolean.class.getClassLoader());
        verifiedRetail = (Boolean) parcel.readValue(Boolean.class.getClassLoader());
        companyCurrated = (Boolean) parcel.readValue(Boolean.class.getClassLoader());
        // The Lot class loader lets readParcelable resolve the class name stored by
        // writeParcelable.
        activeLot = parcel.readParcelable(Lot.class.getClassLoader());
        nextActiveLot = parcel.readParcelable(Lot.class.getClassLoader());
        // Any nonzero byte counts as true, so the 1 written for true reads back correctly.
        rsvp = parcel.readByte() != 0;
        categoryId = parcel.readString();
    }

}
