/*
 * Hosts the shipping address screens, swapping the add fragment and the list-managing fragment in
 * one container and serving as their EXShippingAddressListener. Its state comes from saved state
 * or intent extras under "shippingAddress" and "paymentSummary". With no summary it opens the
 * list, and with one it opens the add form. Results go back to the caller through setResult:
 * either a picked address or, in the payment flow, the address list after an add. The progress
 * view is shown when addresses are requested and hidden when an address is picked, when an error
 * arrives or when hideLoading is called.
 */
package com.tornerex.experiment.checkout.address

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import androidx.appcompat.widget.Toolbar
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.widget.RelativeLayout
import com.tornerex.R
import com.tornerex.analytics.THAnalytics
import com.tornerex.analytics.THInsightsManager
import com.tornerex.analytics.UserEventBuilder
import com.tornerex.domain.repository.UserManager
import com.tornerex.base.BaseActivity
import com.tornerex.base.dialog.AlertDialogFragment
import com.tornerex.features.payflow.model.MailingAddress
import com.tornerex.features.payflow.model.PaymentSummary
import com.tornerex.services.rest.objects.ErrorResponse
import com.tornerex.utils.AnalyticsUtil

/**
 * Add/View/ManageShipping address screen.
 * This activity holds two modes:
 * 1. EXAddShippingAddressFragment
 * 2. EXManageShippingAddressFragment
 */
class EXManageShippingAddressActivity : BaseActivity(), EXShippingAddressListener {

    /**
     * A non-null value marks a launch from the payment flow. That decides which screen opens first
     * and whether showAddresses finishes with a result.
     */
    override var paymentSummary: PaymentSummary? = null
    private var shippingAddress: MailingAddress? = null
    /**
     * Set from the address passed to goToAddShippingAddressView and reported by hasAddresses. It
     * is not saved in onSaveInstanceState, so it starts as false after recreation.
     */
    private var hasShippingAddress: Boolean = false
    /**
     * Kept so showManageFragment can reload the existing list fragment instead of replacing it. It
     * is not restored after recreation.
     */
    private var addressFragment: EXManageShippingAddressFragment? = null

    override fun onSaveInstanceState(outState: Bundle) {
        // These keys match the ones read in restoreState and written in startForResult.
        outState.putParcelable("shippingAddress", shippingAddress)
        outState.putParcelable("paymentSummary", paymentSummary)
        super.onSaveInstanceState(outState)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // super.onCreate is called inside initialize, ahead of setContentView.
        initialize(savedInstanceState)
    }

    private fun initialize(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ex_manage_shipping_address)
        val toolbar = findViewById<Toolbar>(R.id.action_toolbar)
        setSupportActionBar(toolbar)
        restoreState(savedInstanceState)
        // Only on first creation. After recreation, the fragment manager brings back whichever
        // fragment was showing.
        if (savedInstanceState == null) {
            if (paymentSummary == null) {
                showManageFragment()
            } else if (paymentSummary != null || shippingAddress != null) {
                // Reached only with a non-null summary. It opens the add form, off the back stack,
                // with any address passed in.
                goToAddShippingAddressView(false, shippingAddress)
            }

        }
    }

    private fun restoreState(savedInstanceState: Bundle?) {
        val intent = intent
        // Saved state takes priority over the launch extras. When both are absent, both fields
        // stay null.
        val bundle = savedInstanceState ?: intent.extras
        shippingAddress = bundle?.getParcelable("shippingAddress")
        paymentSummary = bundle?.getParcelable<PaymentSummary>("paymentSummary")
    }

    override fun setupToolbar() {
        configureActionBar()
    }

    private fun configureActionBar() {
        supportActionBar?.run {
            // Clears the title. The fragments set their own through setToolbarTitle.
            this@EXManageShippingAddressActivity.setTitle(null)
            setHomeButtonEnabled(true)
            setDisplayHomeAsUpEnabled(true)
        }
    }

    /**
     * A list fragment restored after recreation asks from inside super.onCreate, before the layout
     * is set, so the progress view may not exist yet.
     */
    override fun onAddressesRequested() {
        findViewById<RelativeLayout>(R.id.progressView)?.visibility = View.VISIBLE
    }

    override fun hideLoading() {
        // Unlike onAddressesRequested, this expects the layout to be set already.
        findViewById<RelativeLayout>(R.id.progressView).visibility = View.GONE
    }

    override fun goToAddShippingAddressView(addCurrentAsDefault: Boolean, mailingAddress: MailingAddress?) {
        // Stores the address that the add fragment reads back through getSelectedAddress and
        // hasAddresses.
        shippingAddress = mailingAddress
        hasShippingAddress = shippingAddress != null
        supportFragmentManager
                .beginTransaction()
                .replace(R.id.fragmentContainer, EXAddShippingAddressFragment(),
                        EXAddShippingAddressFragment::class.java.name).apply {
                   // Only with addCurrentAsDefault does Back return to the previous screen. At
                   // startup in the payment flow, false is passed, so the form replaces the
                   // container with nothing to pop.
                   if (addCurrentAsDefault) this.addToBackStack(null)
                }.commit()
    }

    private fun showManageFragment() {
        if (addressFragment != null) {
            // Reloads the existing list fragment instead of committing a new one.
            addressFragment?.loadAddresses()
        } else {
            val fr = EXManageShippingAddressFragment()
            this.addressFragment = fr
            supportFragmentManager.beginTransaction()
                    .replace(R.id.fragmentContainer, fr, EXAddShippingAddressFragment::class.java.name)
                    .commit()
        }
    }

    override fun onAddressPicked(mailingAddress: MailingAddress?) {
        hideLoading()
        // A null pick leaves whatever result was set before unchanged.
        if (mailingAddress != null) {
            val intent = Intent().apply { putExtra("shippingAddress", mailingAddress) }
            setResult(Activity.RESULT_OK, intent)
        }
        // Back pops the add form off the back stack, or finishes the activity when nothing is on
        // the stack. The list is then shown or reloaded.
        onBackPressed()
        showManageFragment()
    }

    override fun showAddresses(mailingAddressList: List<MailingAddress>?) {

        // Analytics
        paymentSummary?.let { payment ->
            THAnalytics.track(UserEventBuilder.create("user_new_shipping_address_success")
                    .withLotId(payment.lotId)
                    .withProperty("invoice_id", payment.invoiceId)
                    .build())
        }
        THInsightsManager.trackShippingAddressAdded()

        // putParcelableArrayListExtra needs an ArrayList, so the list passed in must be a
        // java.util.ArrayList at runtime.
        val intent = Intent().apply {
            if (mailingAddressList != null) {
                putParcelableArrayListExtra("shippingAddressList",
                        mailingAddressList as java.util.ArrayList<out Parcelable>?)
            }
        }
        // needs to handle case coming from the payment summary flow vs. just managing the list of addresses
        paymentSummary?.let {
            // In the payment flow the caller gets the list and this screen closes. Otherwise the
            // activity goes back and shows or reloads the list.
            setResult(Activity.RESULT_OK, intent)
            finish()
        } ?: onBackPressed().apply { showManageFragment() }
    }

    override fun showError(error: ErrorResponse?) {
        hideLoading()

        paymentSummary?.let { payment ->
            THAnalytics.track(UserEventBuilder.create("user_new_shipping_address_th_error")
                    .withLotId(payment.lotId)
                    .withProperty("invoice_id", payment.invoiceId)
                    .withProperty("error_code", error?.httpStatus)
                    .withProperty("is_network_error", error?.isNetworkError)
                    .build())
        }
        THInsightsManager.trackShippingAddressError(error?.error)

        // The exception is logged only when there is no current user or the user has an empty
        // firstLotPaidAt.
        if (TextUtils.isEmpty(UserManager.getCurrentUser()?.firstLotPaidAt)) {
            AnalyticsUtil.logException(RuntimeException(error?.message))
        }

        // Shows a dialog with no title and the server's error text as its message.
        AlertDialogFragment.newBuilder(null as String?, error?.error)
                .setPositiveTextResId(R.string.ok)
                .setNegativeText(getString(R.string.oops))
                .show(supportFragmentManager, AlertDialogFragment::class.java.name)
    }

    override fun hasAddresses(): Boolean {
        return hasShippingAddress
    }

    override fun setToolbarTitle(title: String) {
        supportActionBar?.title = title
    }

    override fun getSelectedAddress() = shippingAddress

    companion object {

        @JvmStatic
        fun start(activity: Activity) {
            with(Intent(activity, EXManageShippingAddressActivity::class.java)) {
                activity.startActivity(this)
            }
        }

        fun startForResult(activity: Activity, requestCode: Int, mailingAddress: MailingAddress? = null, paymentSummary: PaymentSummary? = null) {
            with(Intent(activity, EXManageShippingAddressActivity::class.java)) {
                // Null defaults put empty extras, which restoreState reads back as null.
                this.putExtra("shippingAddress", mailingAddress)
                this.putExtra("paymentSummary", paymentSummary)
                activity.startActivityForResult(this, requestCode)
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val consumed: Boolean
        when (item.itemId) {
            android.R.id.home -> {
                // The Up button reports a cancel before going back, so the caller gets no address.
                setResult(Activity.RESULT_CANCELED)
                onBackPressed()
                consumed = true
            }
            else -> consumed = super.onOptionsItemSelected(item)
        }
        return consumed
    }
}
