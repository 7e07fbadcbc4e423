package com.tornerex.base

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import androidx.appcompat.widget.Toolbar
import com.facebook.react.bridge.WritableNativeMap
import android.view.Menu
import androidx.drawerlayout.widget.DrawerLayout
import com.tornerex.R
import com.tornerex.domain.model.user.User
import com.tornerex.domain.repository.UserManager
import com.tornerex.features.payflow.InvoiceCache
import com.tornerex.domain.model.notifications.InAppNotification
import com.tornerex.features.home.asynctasks.LogoutTask
import com.tornerex.features.home.asynctasks.LogoutTaskListener
import com.tornerex.features.registration.RegistrationActivity
import com.tornerex.managers.ThNotificationManager
import com.tornerex.push.PushNotificationHandler
import com.tornerex.receivers.LogoutReceiver
import com.tornerex.services.rest.RestServiceManager
import com.tornerex.services.rest.objects.ErrorResponse
import com.tornerex.utils.ErrorHandlingUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import java.util.UUID

/**
 * Base of the screens a signed-in user reaches. While in the foreground it takes the in-app
 * notifications and opened pushes meant for the app, and a logout broadcast ends the session and
 * opens registration. It also hears the RestService results (serviceManager's requests) and the
 * EventBus events its subclass subscribes to; a failed request the subclass leaves to it shows the
 * error.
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
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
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
        EventBus.getDefault().unregister(this)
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

    /**
     * The notification has been shown: the queue moves on to the next one.
     */
    open fun onInAppNotification(inAppNotification: InAppNotification) = ThNotificationManager.scheduleToast(0)

    /**
     * Sends an event to JavaScript; the React host overrides it.
     */
    open fun emitEvent(eventName: String, payload: WritableNativeMap) = Unit

    open fun emitSurveyEvent(eventName: String, survey: WritableNativeMap) =
        emitEvent(eventName, survey)

    fun sendEvent(eventName: String, data: WritableNativeMap) = emitEvent(eventName, data)

    /**
     * Loaded invoices change what the invoice menu shows.
     */
    override fun onServiceResponseSuccess(requestId: UUID?, action: String?, response: Parcelable?) {
        if (action == "get_invoices") {
            refreshInvoices()
        }
    }

    override fun onServiceResponseError(requestId: UUID?, action: String?, response: Parcelable?) {
        ErrorHandlingUtil.handleError(response as? ErrorResponse, this)
    }

    /**
     * Redraws the menu, which shows whether invoices are unpaid.
     */
    open fun refreshInvoices() = invalidateOptionsMenu()

    /**
     * EventBus needs one subscriber method in the class it registers; errors also reach
     * onServiceResponseError, so this one does nothing.
     */
    @Subscribe
    open fun onErrorEvent(errorResponse: ErrorResponse) = Unit

    /**
     * Whether the screen is for a signed-in user: the drawer screens then load the stored user,
     * re-authenticate them and fetch their unpaid invoices on each resume, and add the user's menu
     * items.
     */
    protected open fun isUserRequired(): Boolean = true

    protected open fun loadUser() = UserManager.restoreUser(this)

    /**
     * The refreshed user arrives as an event, the invoices as a result that redraws the menu.
     */
    protected open fun refreshUser() {
        if (UserManager.isLoggedIn) {
            serviceManager.refreshUser()
            serviceManager.getInvoices()
        }
    }

    /**
     * The unpaid-invoice item of the screen's menu shows how many there are.
     */
    protected open fun addUserMenuItems(menu: Menu) {
        menu.findItem(R.id.action_cancellable_purchase_count_down)?.title =
            resources.getQuantityString(R.plurals.unpaid_invoices_count, getUnpaidInvoicesCount(), getUnpaidInvoicesCount())
    }

    open fun getUnpaidInvoicesCount(): Int = InvoiceCache.getInstance().size()

    protected open fun canShowInvoices(): Boolean = UserManager.isLoggedIn

    protected open fun hasUnpaidInvoices(): Boolean = canShowInvoices() && getUnpaidInvoicesCount() > 0

    /**
     * Locks the screen's drawer (if it has one) closed, or frees it.
     */
    fun getDrawerLockController(): DrawerLockController = object : DrawerLockController {
        override fun lock() = setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)

        override fun unlock() = setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)

        private fun setDrawerLockMode(mode: Int) {
            findViewById<DrawerLayout>(R.id.drawer_layout)?.setDrawerLockMode(mode)
        }
    }

    interface DrawerLockController {
        fun lock()

        fun unlock()
    }

    /**
     * The signed-in user changed; subclasses subscribe to it.
     */
    open fun onUserChanged(user: User?) = Unit

    protected open fun isUpButtonEnabled(): Boolean = true

    fun updateUpButton() {
        supportActionBar?.setDisplayHomeAsUpEnabled(isUpButtonEnabled())
    }

    /**
     * A search typed in the screen's search field went off: the menu is rebuilt, so the field is
     * closed when the user comes back.
     */
    protected open fun onSearchSubmitted() = invalidateOptionsMenu()
}
