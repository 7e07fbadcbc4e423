package com.rokt.roktsdk.internal.widget

import javax.inject.Inject

/** Built with the SDK's graph and kept by RoktImplementation; no caller asks anything of it. */
class ActivityObserver @Inject constructor(applicationStateRepository: ApplicationStateRepository)
