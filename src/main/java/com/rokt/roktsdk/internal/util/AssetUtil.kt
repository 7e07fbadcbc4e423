package com.rokt.roktsdk.internal.util

import android.content.Context
import javax.inject.Inject

/** The application's assets, for FontManager. */
class AssetUtil @Inject constructor(context: Context)
