package com.rokt.roktsdk.internal.util

import android.content.Context
import com.rokt.roktsdk.internal.api.RoktAPI
import com.rokt.roktsdk.internal.requestutils.DiagnosticsRequestHandler
import com.rokt.roktsdk.internal.requestutils.InitStatus
import com.rokt.roktsdk.internal.requestutils.SchedulerProvider
import javax.inject.Inject

/**
 * Built with init's graph. No caller asks it for a font: placements are drawn in the system
 * fonts, in the sizes and weights their text styles give.
 */
class FontManager @Inject constructor(
    api: RoktAPI,
    diagnosticsRequestHandler: DiagnosticsRequestHandler,
    schedulers: SchedulerProvider,
    context: Context,
    assetUtil: AssetUtil,
    preferenceUtil: PreferenceUtil,
    timeProvider: TimeProvider,
    logger: Logger,
    initStatus: InitStatus
)
