/*
 * Holds the server-supplied asset configuration. load parses a JSON object into an
 * AssetsContainer, keeps the raw JSON for image lookups and rebuilds a display-ready list of
 * bad-seller reasons. The plain getters read the parsed container and return null until a load has
 * succeeded. getVariants picks feature flags in a fixed order: first a debug or beta override
 * fixed at construction, then the variants from the loaded assets, then built-in defaults. It is
 * the one getter that first loads the assets cached in shared preferences when nothing has been
 * loaded yet.
 */
package com.tornerex.assets;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.tornerex.Config;
import com.tornerex.models.containers.AssetsContainer;
import com.tornerex.models.containers.AssetsContainer.CatalogBanner;
import com.tornerex.models.containers.AssetsContainer.Impressions;
import com.tornerex.models.containers.AssetsContainer.InvitationsCopy;
import com.tornerex.models.containers.AssetsContainer.MultipleAccounts;
import com.tornerex.models.containers.AssetsContainer.Onboarding;
import com.tornerex.models.containers.AssetsContainer.PaymentNag;
import com.tornerex.models.containers.AssetsContainer.PromoCode;
import com.tornerex.models.containers.AssetsContainer.Variants;
import com.tornerex.utils.AnalyticsUtil;
import com.tornerex.utils.DateTimeUtil;
import com.tornerex.utils.GsonUtil;
import com.tornerex.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AssetManager {

    /**
     * Created lazily by getInstance; every caller of getInstance shares this manager and its
     * loaded state.
     */
    private static AssetManager instance;

    @Nullable
    private AssetsContainer container;
    /**
     * Raw JSON from the last successful load, kept so getImages can read its "images" objects
     * directly.
     */
    @Nullable
    private JsonObject json;

    private List<String> badSellerReasons = new ArrayList<>();

    /**
     * Set only in the constructor, for debug or beta builds; when non-null it takes precedence
     * over any loaded variants.
     */
    @Nullable
    private AssetsContainer.Variants variantsOverride = null;
    private AssetsContainer.Variants defaultVariants = new AssetManager$DefaultVariants();

    /**
     * Beta is checked second, so a build that is both debug and beta gets the beta flags.
     */
    private AssetManager() {
        if (Config.isDebug()) {
            variantsOverride = new AssetManager$DebugVariants();
        }
        if (Config.isBeta()) {
            variantsOverride = new AssetManager$BetaVariants();
        }
    }

    @NonNull
    public static AssetManager getInstance() {
        if (instance == null) {
            instance = new AssetManager();
        }

        return instance;
    }


    /**
     * The container of the last successful load, or null.
     */
    @Nullable
    public AssetsContainer getAssetData() {
        return container;
    }

    /**
     * A JsonSyntaxException from parsing is logged and leaves container and json as they were, so
     * a bad payload does not replace a previous good one. json is stored only after the reasons
     * have been rebuilt.
     */
    public void load(JsonObject json) {
        try {
            container = GsonUtil.getGson().fromJson(json, AssetsContainer.class);
            formatBadSellerReasons(container.getBadSellerReasons());
            this.json = json;
        } catch (JsonSyntaxException e) {
            AnalyticsUtil.logException(e);
        }
    }

    /**
     * Returns json[key].images, or null when nothing is loaded or the key is absent.
     */
    @Nullable
    public JsonObject getImages(@NonNull String key) {
        JsonObject images = null;
        if (json != null && json.has(key)) {
            images = json.getAsJsonObject(key).getAsJsonObject("images");
        }

        if (images == null) {
            images = null;
        }

        return images;
    }

    /**
     * The override wins outright; otherwise the cached assets may be loaded here before their
     * variants are checked, with the defaults as the last resort.
     */
    public AssetsContainer.Variants getVariants() {
        if (variantsOverride != null) return variantsOverride;
        AssetsContainer loaded = ensureContainer();
        if (loaded != null && loaded.getVariants() != null) return loaded.getVariants();
        return defaultVariants;
    }

    /**
     * Loads the assets saved in shared preferences on first need. When nothing is saved, it
     * installs an empty container so that later calls do not read preferences again.
     */
    @Nullable
    private AssetsContainer ensureContainer() {
        if (container == null) {
            String newJson = SharedPreferencesUtil.INSTANCE.getAssets();
            if (newJson != null) {
                JsonElement el = new JsonParser().parse(newJson);
                JsonObject jsonObject = el.getAsJsonObject();

                AssetManager.getInstance().load(jsonObject);
            } else {
                container = new AssetsContainer();
            }
        }

        return container;
    }

    @Nullable
    public AssetsContainer.Onboarding getOnboarding() {
        return container != null ? container.getOnboarding() : null;
    }

    /**
     * True only while the banner's mUntil lies in the future; false when there is no container or
     * no banner.
     */
    public boolean isCatalogBannerActive() {
        boolean active = false;
        if (container != null) {
            AssetsContainer.CatalogBanner catalogBanner = container.getCatalogBanner();
            active = catalogBanner != null && DateTimeUtil.now().before(catalogBanner.mUntil);
        }

        return active;
    }

    /**
     * Needs a catalog banner in the container. NavigationBarController calls this and the next two
     * getters only after isCatalogBannerActive has returned true.
     */
    @Nullable
    public String getCatalogBannerText() {
        return container != null ? container.getCatalogBanner().mText : null;
    }

    @Nullable
    public Integer getCatalogBannerColor() {
        return container != null ? container.getCatalogBanner().mColor : null;
    }

    @Nullable
    public Map<String, String> getCatalogBannerImages() {
        return container != null ? container.getCatalogBanner().mImages : null;
    }

    @Nullable
    public AssetsContainer.InvitationsCopy getInvitationsCopy() {
        return container != null ?  container.getInvitationsCopy() : null;
    }

    @Nullable
    public AssetsContainer.PaymentNag getPaymentNag() {
        return container != null ?  container.getPaymentNag() : null;
    }

    @Nullable
    public String getYouWon() {
        return container != null ? container.getYouWon() : null;
    }

    @Nullable
    public AssetsContainer.Impressions getImpressions() {
        return container != null ? container.getImpressions() : null;
    }

    @Nullable
    public AssetsContainer.PromoCode getPromoCode() {
        return container != null ? container.getPromoCode() : null;
    }

    @Nullable
    public AssetsContainer.MultipleAccounts getMultipleAccounts() {
        return container != null ? container.getMultipleAccounts() : null;
    }

    @Nullable
    public String getPathToShareImage() {
        return container != null ? container.getPathToShareImage() : null;
    }

    /**
     * Rebuilds the list from scratch. Underscores become spaces and the first letter is
     * upper-cased, so "not_as_described" becomes "Not as described". Each reason needs at least
     * one character for charAt(0).
     */
    private void formatBadSellerReasons(final List<String> rawReasons) {
        badSellerReasons.clear();
        for(final String reason : rawReasons) {
            final String replaced = reason.replace("_", " ");
            final String formatted = Character.toUpperCase(replaced.charAt(0)) + replaced.substring(1) ;
            badSellerReasons.add(formatted);
        }
    }

}
