/*
 * Fallback flags that AssetManager returns when there is no override and the loaded assets carry
 * no variants. Only the pin header is on; every other flag assigned here is off.
 */
package com.tornerex.assets;

import com.tornerex.models.containers.AssetsContainer.Variants;

class AssetManager$DefaultVariants extends Variants {

    public AssetManager$DefaultVariants() {
        mPinHeader = true;
        mActivityCatalog = false;
        mTabsV2 = false;
        mSignInLiveNow = false;
        mShowPromoCode = false;
        mAndroidPay = false;
        mQuickViewInfo = false;
        mSizeColorCatalogs = false;
        mFreeShippingBanner = false;
        mCraftSuppliesBadge = false;
        mUpdatedReturnPolicy = false;
        mLoginV2 = false;
        mVelsaRex = false;
    }
}
