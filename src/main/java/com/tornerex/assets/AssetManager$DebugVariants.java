/*
 * Debug-build feature flags that AssetManager installs as its override, unless the build is also
 * beta. They enable the promo code, sign-in live now, the lot title, material and condition
 * fields, quick view info and outbid notifications. The activity catalog, tabs v2 and login v2
 * stay off.
 */
package com.tornerex.assets;

import com.tornerex.models.containers.AssetsContainer.Variants;

class AssetManager$DebugVariants extends Variants {

    public AssetManager$DebugVariants() {
        mPinHeader = true;
        mActivityCatalog = false;
        mTabsV2 = false;
        mSignInLiveNow = true;
        mShowPromoCode = true;
        mAndroidPay = true;
        mSignInLiveNow = true;
        mAndroidPay = true;
        mLoginV2 = false;
        mLotTitle = true;
        mLotMaterial = true;
        mLotCondition = true;
        mQuickViewInfo = true;
        mSizeColorCatalogs = true;
        mCraftSuppliesBadge = true;
        mFreeShippingBanner = true;
        mUpdatedReturnPolicy = true;
        mLoginV2 = false;
        mVelsaRex = true;
        mOutbidNotification = true;
    }
}
