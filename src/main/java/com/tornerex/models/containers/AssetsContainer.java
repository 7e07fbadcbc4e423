/*
 * Holds the asset and configuration payload that Gson maps from JSON. Each top-level key, such as
 * variants, payment_nag, promocode and onboarding, is bound by @SerializedName to a field whose
 * type is one of the nested static classes. Callers read the result through getters or, in some
 * nested classes, through public fields. No method here changes state after parsing, so an
 * instance is filled once by deserialization and then only read. A key missing from the JSON
 * leaves its field at the Java default: null for objects and lists, false for booleans and 0 for
 * ints.
 */
package com.tornerex.models.containers;

import com.google.gson.annotations.SerializedName;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class AssetsContainer {

    /**
     * Null when the payload has no "variants" key, so getVariants() then returns null, not an
     * object with every switch off.
     */
    @SerializedName(value = "variants")
    private Variants variants;

    @SerializedName(value = "payment_nag")
    private PaymentNag paymentNag;

    /**
     * Filled from the key "promocode", which is spelled as one word, unlike the field name.
     */
    @SerializedName(value = "promocode")
    private PromoCode promoCode;

    /**
     * The "tornerex_share" value is returned by getPathToShareImage(), not by a getter named
     * after the field.
     */
    @SerializedName(value = "tornerex_share")
    private String tornerexShare;

    @SerializedName(value = "onboarding")
    private Onboarding onboarding;

    @SerializedName(value = "catalog_banner")
    private CatalogBanner catalogBanner;

    /**
     * Typed as the shared ModalAsset, so its button label comes from the JSON key "continue".
     */
    @SerializedName(value = "bid_warning_modal")
    private ModalAsset bidWarningModal;

    @SerializedName(value = "invitations")
    private InvitationsCopy invitationsCopy;

    /**
     * Read as a JSON array of strings in array order; a missing key gives null rather than an
     * empty list.
     */
    @SerializedName(value = "bad_seller_reasons")
    private List<String> badSellerReasons;

    /**
     * A plain string, so a JSON object under "you_won" makes Gson throw instead of filling this
     * field.
     */
    @SerializedName(value = "you_won")
    private String youWon;

    @SerializedName(value = "impressions")
    private Impressions impressions;

    /**
     * Null when the key is absent, so getMultipleAccounts() callers must check before reading the
     * count.
     */
    @SerializedName(value = "multiple_accounts")
    private MultipleAccounts multipleAccounts;

    public Variants getVariants() {
        return variants;
    }

    public Onboarding getOnboarding() {
        return onboarding;
    }

    public PaymentNag getPaymentNag() {
        return paymentNag;
    }

    public CatalogBanner getCatalogBanner() {
        return catalogBanner;
    }

    public ModalAsset getBidWarningModal() {
        return bidWarningModal;
    }

    /**
     * Returns the parsed list itself, not a copy, so a change made by one caller is seen by every
     * other reader of this instance.
     */
    public List<String> getBadSellerReasons() {
        return badSellerReasons;
    }

    public InvitationsCopy getInvitationsCopy() {
        return invitationsCopy;
    }

    public String getYouWon() {
        return youWon;
    }

    public Impressions getImpressions() {
        return impressions;
    }

    public PromoCode getPromoCode() {
        return promoCode;
    }

    public MultipleAccounts getMultipleAccounts() {
        return multipleAccounts;
    }

    /**
     * The name differs from the JSON key. This returns the "tornerex_share" string.
     */
    public String getPathToShareImage() {
        return tornerexShare;
    }

    /**
     * Wraps one count; an absent key reads as 0, which cannot be told apart from an explicit 0 in
     * the JSON.
     */
    public static class MultipleAccounts {
        @SerializedName(value = "max_accounts_per_install")
        private int maxAccountsPerInstall;

        /**
         * The getter name is shorter than the key, but the value is returned unchanged from
         * "max_accounts_per_install".
         */
        public int getMaxAccounts() {
            return maxAccountsPerInstall;
        }
    }

    /**
     * Boolean switches read from the "variants" object. Each one is false unless the JSON sets it
     * to true, so an empty object turns every switch off. The string constants repeat the JSON
     * keys, so other code can name a switch without writing the literal.
     */
    public static class Variants {
        public static final String FREE_SHIPPING_BANNER = "free_shipping_banner";
        public static final String CRAFT_SUPPLIES_BADGE = "craft_supplies_badge";
        public static final String LOGIN_v2 = "login_v2";
        public static final String TWIN_PRIME = "twin_prime";
        public static final String SIMILAR_LOTS = "similar_lots";
        public static final String ACTIVITY_CATALOG = "activity_catalog";
        public static final String BANNER = "banner";
        public static final String SOCIABLE = "sociable";
        public static final String SIGN_IN_LIVE_NOW = "sign_in_live_now";
        public static final String TABS_V2 = "android_tabs_v2";
        public static final String DISMISS_PAY_NAG = "dismiss_pay_nag";
        public static final String GO_TO_AUCTION = "go_to_auction";
        public static final String QUICK_VIEW_INFO = "quick_view_info";
        public static final String UPDATED_RETURN_POLICY = "updated-return-policy";
        public static final String DAILY_DEAL = "daily_deal";
        public static final String ADVANCE_BIDDING = "advance_bidding";
        public static final String OUTBID_NOTIFICATION = "outbid_notification";
        public static final String LOT_TITLE = "lot_title";
        public static final String LOT_MATERIAL = "lot_material";
        public static final String LOT_CONDITION = "lot_condition";
        public static final String PIN_HEADER = "pin_header";
        public static final String SIZE_COLOR_CATALOGS = "size_color_catalogs";
        public static final String SHOW_PROMO_CODE = "show_promo_code";

        /**
         * With SOURCE retention the compiler discards this annotation, so it has no effect at
         * runtime or on Gson parsing.
         */
        @Retention(RetentionPolicy.SOURCE)
        public @interface VariantsObjects {

        }

        @SerializedName(value = "activity_catalog")
        protected boolean mActivityCatalog;

        @SerializedName(value = "banner")
        protected boolean mBanner;

        @SerializedName(value = "sociable")
        protected boolean mSociable;

        @SerializedName(value = "craft_supplies_badge")
        protected boolean mCraftSuppliesBadge;

        @SerializedName(value = "sign_in_live_now")
        protected boolean mSignInLiveNow;


        @SerializedName(value = "android_tabs_v2")
        protected boolean mTabsV2;

        /**
         * Read by isAndroidPay(); there is no string constant for the key "android_pay".
         */
        @SerializedName(value = "android_pay")
        protected boolean mAndroidPay;

        @SerializedName(value = "dismiss_pay_nag")
        protected boolean mDismissPayNag;

        @SerializedName(value = "go_to_auction")
        protected boolean mGoToAuction;

        @SerializedName(value = "quick_view_info")
        protected boolean mQuickViewInfo;

        /**
         * The only key in this class with hyphens instead of underscores; the field name cannot
         * hold them, so only the annotation carries the key.
         */
        @SerializedName(value = "updated-return-policy")
        protected boolean mUpdatedReturnPolicy;

        @SerializedName(value = "free_shipping_banner")
        protected boolean mFreeShippingBanner;

        @SerializedName(value = "size_color_catalogs")
        protected boolean mSizeColorCatalogs;

        @SerializedName(value = "login_v2")
        protected boolean mLoginV2;

        /**
         * The key "twin_prime" fills this field, and isVelsaRex() returns it, so trace it by the
         * key, not by the field or getter name.
         */
        @SerializedName(value = "twin_prime")
        protected boolean mVelsaRex;

        @SerializedName(value = "similar_lots")
        protected boolean mSimilarLots;

        @SerializedName(value = "pin_header")
        protected boolean mPinHeader;

        @SerializedName(value = "outbid_notification")
        protected boolean mOutbidNotification;

        @SerializedName(value = "lot_title")
        protected boolean mLotTitle;

        @SerializedName(value = "lot_material")
        protected boolean mLotMaterial;

        @SerializedName(value = "lot_condition")
        protected boolean mLotCondition;

        @SerializedName(value = "show_promo_code")
        protected boolean mShowPromoCode;

        public boolean isSimilarLots() {
            return mSimilarLots;
        }

        public boolean isBanner() {
            return mBanner;
        }

        public boolean isSociable() {
            return mSociable;
        }

        public boolean isActivityCatalog() {
            return mActivityCatalog;
        }

        public boolean isTabsV2() {
            return mTabsV2;
        }

        public boolean isDismissPayNag() {
            return mDismissPayNag;
        }

        public boolean isGoToAuction() {
            return mGoToAuction;
        }

        public boolean isSignInLiveNow() {
            return mSignInLiveNow;
        }

        public boolean isAndroidPay() {
            return mAndroidPay;
        }

        public boolean isFreeShippingBanner() {
            return mFreeShippingBanner;
        }

        public boolean isCraftSuppliesBadge() {
            return mCraftSuppliesBadge;
        }

        /**
         * True only when both "lot_title" and "quick_view_info" are true. With quick_view_info
         * true and lot_title false it returns false, so turning on quick view alone has no effect.
         * isLotTitle() still reports lot_title on its own.
         */
        public boolean isQuickViewInfo() {
            return mLotTitle && mQuickViewInfo;
        }

        public boolean isUpdatedReturnPolicy() {
            return mUpdatedReturnPolicy;
        }

        public boolean isSizeColorCatalogs() {
            return mSizeColorCatalogs;
        }

        public boolean isLoginV2() {
            return mLoginV2;
        }

        public boolean isVelsaRex() {
            return mVelsaRex;
        }

        public boolean isOutbidNotification() {
            return mOutbidNotification;
        }

        public boolean isLotTitle() {
            return mLotTitle;
        }

        public boolean isLotMaterial() {
            return mLotMaterial;
        }

        public boolean isLotCondition() {
            return mLotCondition;
        }

    }

    /**
     * Register is read through getRegister(), while invite is a public field read directly; each
     * is null if its key is missing.
     */
    public static class Onboarding {

        @SerializedName(value = "register")
        private Register register;

        @SerializedName(value = "invite")
        public Invite invite;

        public Register getRegister() {
            return register;
        }

        public static class Register {
            @SerializedName(value = "title")
            private String title;

            public String getTitle() {
                return title;
            }
        }

        /**
         * All five strings are public and independent; any of them is null when its key is absent.
         */
        public static class Invite {
            @SerializedName(value = "title")
            public String title;

            @SerializedName(value = "text")
            public String text;

            @SerializedName(value = "subtitle")
            public String subtitle;

            @SerializedName(value = "button")
            public String button;

            @SerializedName(value = "header")
            public String header;
        }
    }

    /**
     * Three display strings that are neither checked nor defaulted, so a missing key gives null
     * from its getter.
     */
    public static class PaymentNag {

        @SerializedName(value = "title")
        private String title;
        @SerializedName(value = "text")
        private String text;
        @SerializedName(value = "action")
        private String action;

        public String getTitle() {
            return title;
        }

        public String getText() {
            return text;
        }

        public String getAction() {
            return action;
        }
    }

    /**
     * For the two buttons the field names differ from the keys: "apply_button" and
     * "dismiss_button" fill the ...ButtonText fields.
     */
    public static class PromoCode {
        @SerializedName(value = "title")
        private String title;

        @SerializedName(value = "subtitle")
        private String subtitle;

        @SerializedName(value = "apply_button")
        private String applyButtonText;

        @SerializedName(value = "dismiss_button")
        private String dismissButtonText;

        public String getTitle() {
            return title;
        }

        /**
         * The getter is spelled getSubTitle with a capital T, while the key and the field are both
         * "subtitle".
         */
        public String getSubTitle() {
            return subtitle;
        }

        public String getApplyButtonText() {
            return applyButtonText;
        }

        public String getDismissButtonText() {
            return dismissButtonText;
        }
    }

    /**
     * A title and details pair under the keys "title" and "details"; both are null when their keys
     * are absent.
     */
    public static class TornerexRewards {
        @SerializedName(value = "title")
        private String title;

        @SerializedName(value = "details")
        private String details;

        public String getTitle() {
            return title;
        }

        public String getDetails() {
            return details;
        }
    }

    /**
     * Public fields with no getters. twitter_hook, view_title and the modal_ keys map to
     * camel-case names, and steps keeps the order of the JSON array.
     */
    public static class InvitationsCopy {
        @SerializedName(value = "title")
        public String title;

        @SerializedName(value = "hook")
        public String hook;

        @SerializedName(value = "description")
        public String description;

        @SerializedName(value = "twitter_hook")
        public String twitterHook;

        @SerializedName(value = "view_title")
        public String viewTitle;

        @SerializedName(value = "modal_title")
        public String modalTitle;

        @SerializedName(value = "modal_description")
        public String modalDescription;

        @SerializedName(value = "steps")
        public List<Step> steps;

        /**
         * One entry of steps; a JSON null element in the array becomes a null Step in the list.
         */
        public static class Step {

            @SerializedName(value = "header")
            public String header;

            @SerializedName(value = "body")
            public String body;

        }

    }

    /**
     * Three path strings from snake-case keys, stored as given without joining or checking.
     */
    public static class Metadata {
        @SerializedName(value = "cdn_path")
        public String cdnPath;
        @SerializedName(value = "s3_cdn_path")
        public String s3CdnPath;
        @SerializedName(value = "auction_house_path")
        public String auctionHousePath;
    }

    /**
     * A single "banner" string. It does not relate to the boolean banner switch in Variants,
     * because each is read from its own JSON object.
     */
    public static class DailyDeal {
        @SerializedName(value = "banner")
        public String banner;
    }

    /**
     * continue is a reserved word in Java, so the JSON key "continue" is mapped to buttonText.
     */
    public static class ModalAsset {
        @SerializedName(value = "title")
        public String title;
        @SerializedName(value = "text")
        public String text;
        @SerializedName(value = "continue")
        public String buttonText;
    }

    public static class CatalogBanner {
        @SerializedName(value = "text")
        public String mText;

        /**
         * Must be a JSON number that fits in an int. A string such as a hex colour code, or a
         * value above Integer.MAX_VALUE, makes Gson throw while parsing the whole payload.
         */
        @SerializedName(value = "color")
        public int mColor;

        /**
         * Read as a JSON object whose values must all be strings; its keys are kept as given.
         */
        @SerializedName(value = "images")
        public Map<String, String> mImages;

        /**
         * Gson turns the text into a Date with the date handling of the Gson instance in use, so
         * the JSON format must match that handling or parsing fails.
         */
        @SerializedName(value = "until")
        public Date mUntil;
    }

    /**
     * An absent key gives flushOnExit false and flushCount 0.
     */
    public static class Impressions {
        @SerializedName(value = "flush_on_exit")
        private boolean flushOnExit;
        @SerializedName(value = "flush_count")
        private int flushCount;

        public int getFlushCount() {
            return flushCount;
        }

        public boolean isFlushOnExit() {
            return flushOnExit;
        }
    }
}
