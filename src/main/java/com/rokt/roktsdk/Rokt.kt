package com.rokt.roktsdk

import android.app.Application
import com.rokt.roktsdk.internal.dagger.singleton.AppComponent
import com.rokt.roktsdk.internal.dagger.singleton.AppModule
import com.rokt.roktsdk.internal.dagger.singleton.DaggerAppComponent
import com.rokt.roktsdk.internal.dagger.singleton.RoktAppConfig
import com.rokt.roktsdk.internal.widget.RoktImplementation
import java.lang.ref.WeakReference

/**
 * Entry point of the SDK: init builds the object graph for a tag id and asks the server for its
 * settings; execute loads the placements of a view into the Widgets named by placeholder.
 */
object Rokt {

    /**
     * The SDK's API. The system property "roktsdk.baseUrl", where set, points it at another
     * server (tests and runs use the backend stand-in).
     */
    private const val BASE_URL = "https://sdk.rokt.example/"
    const val BASE_URL_PROPERTY = "roktsdk.baseUrl"

    lateinit var appComponent: AppComponent
        private set

    private var roktImplementation: RoktImplementation? = null

    /** Calls to the host: the placement was shown, or is gone (or never came) for a reason. */
    interface RoktEventCallback {
        fun onLoad()
        fun onUnload(reason: UnloadReason)
    }

    enum class UnloadReason { FINISHED, NO_OFFERS, INIT_FAILED, REQUEST_FAILED, NOT_INITIALIZED }

    /** Each call builds a new graph, so a later init (another tag id or server) replaces it. */
    fun init(roktTagId: String, appVersion: String, application: Application) {
        appComponent = DaggerAppComponent.builder()
            .appModule(
                AppModule(
                    System.getProperty(BASE_URL_PROPERTY) ?: BASE_URL,
                    RoktAppConfig(application, appVersion, roktTagId)
                )
            )
            .build()
        roktImplementation = RoktImplementation().also {
            appComponent.inject(it)
            it.init()
        }
    }

    /** Before init the callback hears NOT_INITIALIZED at once. */
    fun execute(
        viewName: String,
        attributes: Map<String, String>,
        placeholders: Map<String, WeakReference<Widget>>,
        callback: RoktEventCallback
    ) {
        roktImplementation?.execute(viewName, attributes, placeholders, callback)
            ?: callback.onUnload(UnloadReason.NOT_INITIALIZED)
    }
}
