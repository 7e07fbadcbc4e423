/*
 * Beta-build feature flags that AssetManager installs as its override. Compared with the defaults,
 * they turn on Android Pay, size/color catalogs, the free-shipping banner, the craft-supplies
 * badge and the updated return policy.
 */
package com.tornerex.assets;

import com.tornerex.models.containers.AssetsContainer.Variants;

class AssetManager$BetaVariants extends Variants {

    public AssetManager$BetaVariants() {
        mPinHeader = true;
        mActivityCatalog = false;
        mTabsV2 = false;
        mSignInLiveNow = false;
        mShowPromoCode = false;
        mAndroidPay = true;
        mQuickViewInfo = false;
        mSizeColorCatalogs = true;
        mFreeShippingBanner = true;
        mCraftSuppliesBadge = true;
        mUpdatedReturnPolicy = true;
        mLoginV2 = false;
    }
}
