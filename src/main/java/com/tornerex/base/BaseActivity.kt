package com.tornerex.base

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import androidx.appcompat.widget.Toolbar
import com.facebook.react.bridge.WritableNativeMap
import com.tornerex.R
import com.tornerex.domain.model.notifications.InAppNotification
import com.tornerex.features.home.asynctasks.LogoutTask
import com.tornerex.features.home.asynctasks.LogoutTaskListener
import com.tornerex.features.registration.RegistrationActivity
import com.tornerex.managers.ThNotificationManager
import com.tornerex.push.PushNotificationHandler
import com.tornerex.receivers.LogoutReceiver
import com.tornerex.services.rest.RestServiceManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.UUID

/**
 * Base of the screens a signed-in user reaches. While in the foreground it takes the in-app
 * notifications and opened pushes meant for the app, and a logout broadcast ends the session and
 * opens registration.
 */
open class BaseActivity : THBaseActivity(), RestServiceManager.ServiceResponseHandler {

    protected var toolbar: Toolbar? = null
    lateinit var serviceManager: RestServiceManager
    private var notifications: Disposable? = null

    private val logoutReceiver = object : LogoutReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            LogoutTask.logout(this@BaseActivity, object : LogoutTaskListener {
                override fun onLogoutFinished() {
                    startActivity(RegistrationActivity.createIntent(this@BaseActivity))
                    finish()
                }
            })
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        serviceManager = RestServiceManager(this)
    }

    override fun onPostCreate(savedInstanceState: android.os.Bundle?) {
        super.onPostCreate(savedInstanceState)
        setupToolbar()
        setupActionBar()
    }

    override fun onResume() {
        super.onResume()
        LogoutReceiver.register(this, logoutReceiver)
        serviceManager.addResponseHandler(this)
        notifications = ThNotificationManager.notificationSubject
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { onInAppNotification(it) }
        ThNotificationManager.publishCurrent()
        val pushHandler = PushNotificationHandler.getInstance()
        pushHandler.pendingExtras?.let {
            pushHandler.pendingExtras = null
            sendPush(it)
        }
    }

    override fun onPause() {
        super.onPause()
        LogoutReceiver.unregister(this, logoutReceiver)
        serviceManager.removeResponseHandler(this)
        notifications?.dispose()
    }

    open fun setupToolbar() {
        toolbar = findViewById(R.id.toolbar)
        toolbar?.let { setSupportActionBar(it) }
    }

    open fun setupActionBar() = Unit

    open fun setToolbarTitle(title: String) {
        supportActionBar?.title = title
    }

    open fun onInAppNotification(inAppNotification: InAppNotification) = Unit

    /**
     * Sends an event to JavaScript; the React host overrides it.
     */
    open fun emitEvent(eventName: String, payload: WritableNativeMap) = Unit

    open fun emitSurveyEvent(emit_survey_available: String, survey: WritableNativeMap) =
        emitEvent(emit_survey_available, survey)

    fun sendEvent(eventName: String, data: WritableNativeMap) = emitEvent(eventName, data)

    // What the drawer screens (features.home.BaseNavDrawerActivity and its subclasses) build on.

    /**
     * The screen's EventBus subscribers (such as onUserChanged) hear their events while it is
     * started.
     */
    override fun onStart() {
        super.onStart()
        if (!org.greenrobot.eventbus.EventBus.getDefault().isRegistered(this)) {
            org.greenrobot.eventbus.EventBus.getDefault().register(this)
        }
    }

    override fun onStop() {
        super.onStop()
        if (org.greenrobot.eventbus.EventBus.getDefault().isRegistered(this)) {
            org.greenrobot.eventbus.EventBus.getDefault().unregister(this)
        }
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = org.greenrobot.eventbus.ThreadMode.MAIN)
    open fun onUserChanged(user: com.tornerex.domain.model.user.User?) = Unit

    /**
     * Whether the screen is for a signed-in user, whose data it then loads and refreshes.
     */
    protected open fun isUserRequired(): Boolean = true

    protected open fun loadUser() = com.tornerex.domain.repository.UserManager.restoreUser(this)

    /**
     * The signed-in user is authenticated again and their unpaid invoices fetched.
     */
    protected open fun refreshUser() {
        if (com.tornerex.domain.repository.UserManager.isLoggedIn) {
            com.tornerex.services.rest.RestServiceManager(this).refreshUser()
            com.tornerex.services.rest.RestServiceManager(this).getInvoices()
        }
    }

    protected open fun canShowInvoices(): Boolean = com.tornerex.domain.repository.UserManager.isLoggedIn

    protected open fun getUnpaidInvoicesCount(): Int = com.tornerex.features.payflow.InvoiceCache.getInstance().size()

    protected open fun hasUnpaidInvoices(): Boolean = canShowInvoices() && getUnpaidInvoicesCount() > 0

    /**
     * The unpaid-invoice item of the screen's menu shows how many there are.
     */
    protected open fun addUserMenuItems(menu: android.view.Menu) {
        menu.findItem(R.id.action_cancellable_purchase_count_down)?.title =
            resources.getQuantityString(R.plurals.unpaid_invoices_count, getUnpaidInvoicesCount(), getUnpaidInvoicesCount())
    }

    /**
     * Locks the screen's drawer closed (lock) or lets the user open it (unlock).
     */
    protected open fun getDrawerLockController(): DrawerLockController = object : DrawerLockController {
        override fun lock() {
            findViewById<androidx.drawerlayout.widget.DrawerLayout>(R.id.drawer_layout)
                ?.setDrawerLockMode(androidx.drawerlayout.widget.DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        }

        override fun unlock() {
            findViewById<androidx.drawerlayout.widget.DrawerLayout>(R.id.drawer_layout)
                ?.setDrawerLockMode(androidx.drawerlayout.widget.DrawerLayout.LOCK_MODE_UNLOCKED)
        }
    }

    interface DrawerLockController {
        fun lock()

        fun unlock()
    }

    /**
     * A search typed in the screen's search field went off: the menu is rebuilt, so the field is
     * closed when the user comes back.
     */
    protected open fun onSearchSubmitted() = invalidateOptionsMenu()

    /**
     * Results of serviceManager's requests while the screen is resumed: fetched invoices redraw
     * the menu, which shows how many are unpaid.
     */
    override fun onServiceResponseSuccess(requestId: UUID?, action: String?, response: Parcelable?) {
        if (action == "get_invoices") {
            invalidateOptionsMenu()
        }
    }

    override fun onServiceResponseError(requestId: UUID?, action: String?, response: Parcelable?) = Unit
}
