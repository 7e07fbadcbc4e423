/*
 * Supplies per-placement objects in widget scope from an Activity and an execute id given at
 * construction. The execute id looks up a PlacementStateBag in ApplicationStateRepository. The
 * view data, view callback and event callback all come from that bag, and the session id and
 * footer data come from the view data. A missing bag or missing view data therefore fails every
 * binding built on it.
 */
package com.rokt.roktsdk.internal.dagger.widget

import android.app.Activity
import com.rokt.roktsdk.Rokt
import com.rokt.roktsdk.internal.requestutils.PlacementViewCallBack
import com.rokt.roktsdk.internal.util.PreferenceUtil
import com.rokt.roktsdk.internal.viewdata.FooterViewData
import com.rokt.roktsdk.internal.viewdata.PlacementViewData
import com.rokt.roktsdk.internal.widget.ApplicationStateRepository
import com.rokt.roktsdk.internal.widget.PlacementStateBag
import dagger.Module
import dagger.Provides

@Module
open class WidgetModule(
    private val activity: Activity,
    private val executeId: String
) {

    @Provides
    @WidgetScope
    fun provideActivity(): Activity {
        return activity
    }

    @Provides
    @WidgetScope
    fun provideExecuteId(): String {
        return executeId
    }

    @Provides
    @WidgetScope
    fun provideExecuteStateBag(
        applicationStateRepository: ApplicationStateRepository
    ): PlacementStateBag {

        // Throws when no bag is registered for this execute id, so the bag must be stored before
        // injection happens.
        return applicationStateRepository.getPlacementStateBag(executeId)
            ?: throw IllegalArgumentException("Required value was null.")
    }

    @Provides
    @WidgetScope
    fun provideWidgetData(
        placementStateBag: PlacementStateBag
    ): PlacementViewData {
        // Throws when the bag does not yet hold view data.
        return placementStateBag.placementViewData
            ?: throw IllegalArgumentException("Required value was null.")
    }

    @Provides
    @WidgetScope
    fun providePlacementViewCallback(
        placementStateBag: PlacementStateBag
    ): PlacementViewCallBack {
        return placementStateBag.viewCallback
    }

    @Provides
    @WidgetScope
    fun provideRoktEventCallback(
        placementStateBag: PlacementStateBag
    ): Rokt.RoktEventCallback {
        return placementStateBag.roktEventCallback
    }

    @Provides
    fun provideRequestTimeoutMillis(preferenceUtil: PreferenceUtil): Long {
        // Unscoped, so the stored client timeout is read again on each injection, with 9000 ms
        // used when none is saved.
        return preferenceUtil.getLong(
            "clientTimeoutMilliseconds",
            9000L
        )
    }

    @Provides
    @WidgetScope
    fun provideSessionId(
        placementViewData: PlacementViewData
    ): String {
        return placementViewData.sessionId
    }

    @Provides
    @WidgetScope
    fun provideFooterViewData(
        placementViewData: PlacementViewData
    ): FooterViewData {
        return placementViewData.footerViewData
    }
}
