/*
 * Hosts the credit card screens in one fragment container, switching between the manage-cards list
 * and the add-card form, and is the EXCreditCardListener those fragments call back. An optional
 * PaymentSummary, read from saved state or the launch intent, decides the flow. With one, the
 * activity opens the add-card form directly and finishes once onPaymentMethodAdded runs, returning
 * the card as the result. Without one, it starts on the list and goes back there after a card is
 * added. Progress is a view in the activity layout that the fragments show and hide through the
 * listener.
 */
package com.tornerex.experiment.checkout.payment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import android.view.MenuItem
import android.view.View
import android.widget.RelativeLayout
import com.tornerex.R
import com.tornerex.analytics.THAnalytics
import com.tornerex.analytics.THInsightsManager
import com.tornerex.analytics.UserEventBuilder
import com.tornerex.base.BaseActivity
import com.tornerex.base.dialog.ProgressDialogFragment
import com.tornerex.features.payflow.model.PaymentMethod
import com.tornerex.features.payflow.model.PaymentSummary
import com.tornerex.utils.DialogUtils

class EXCreditCardActivity : BaseActivity(), EXCreditCardListener {
  private var manageCardFragment: EXManageCreditCardFragment? = null
  private var paymentSummary: PaymentSummary? = null

  override fun setupActionBar() {
    configureActionBar()
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    initContent(savedInstanceState)
  }

  /**
   * super.onCreate runs here, before the layout is inflated; fragments are added only on a fresh
   * start, because the fragment manager restores them itself after recreation.
   */
  private fun initContent(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.ex_activity_checkout_credit_card)

    setSupportActionBar(findViewById<View>(R.id.action_toolbar) as Toolbar)

    readPaymentSummary(savedInstanceState)

    if (savedInstanceState == null) {
      // Without a payment summary, show the manage credit cards view
      if (paymentSummary == null) {
        showManageCardsView()
      } else {
        // The form is the first screen here, so it is not put on the back stack and back leaves
        // the activity.
        goToCreditCardView(false)
      }
    }
  }

  override fun onSaveInstanceState(outState: Bundle) {
    outState.putParcelable("paymentSummary", paymentSummary)
    super.onSaveInstanceState(outState)
  }

  private fun readPaymentSummary(savedInstanceState: Bundle?) {
    val calleeIntent = intent
    val extras = calleeIntent.extras

    // Saved state wins over the intent extras; if both are null or lack the key, paymentSummary
    // stays null.
    paymentSummary = (savedInstanceState ?: extras)?.getParcelable<PaymentSummary>("paymentSummary")
  }

  override fun getPaymentSummary(): PaymentSummary? = paymentSummary

  /**
   * A null paymentMethod sets no result and records nothing, but the progress dialog is still
   * dismissed and the navigation below still happens.
   */
  override fun onPaymentMethodAdded(paymentMethod: PaymentMethod?) {
    if (paymentMethod != null) {
      val resultIntent = Intent()
      resultIntent.putExtra("paymentMethod", paymentMethod)

      setResult(Activity.RESULT_OK, resultIntent)

      if (paymentSummary != null) {
        THAnalytics.track(UserEventBuilder.create("user_new_credit_card_success")
            .withLotId(paymentSummary!!.lotId)
            .withProperty("invoice_id", paymentSummary!!.invoiceId)
            .build())
      }

      THInsightsManager.recordCreditCardAdded()
    }

    DialogUtils.dismissDialog(supportFragmentManager, ProgressDialogFragment.TAG)

    if (paymentSummary != null) {
      // Started with a payment summary, so return to the caller
      finish()
    } else {
      // Otherwise go back to the manage cards view
      onBackPressed()
      // onBackPressed pops the form that the list pushed with addToBackstack true;
      // showManageCardsView then reloads the existing list or creates a new one.
      showManageCardsView()
    }

  }

  private fun configureActionBar() {
    val actionBar = supportActionBar

    if (actionBar != null) {
      title = null
      actionBar.setHomeButtonEnabled(true)
      actionBar.setDisplayHomeAsUpEnabled(true)
    }
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    val handled: Boolean

    // Up sets RESULT_CANCELED before going back, replacing any result set earlier.
    if (item.itemId == android.R.id.home) {
      setResult(Activity.RESULT_CANCELED)
      onBackPressed()
      handled = true
    } else {
      handled = super.onOptionsItemSelected(item)
    }

    return handled
  }

  override fun showProgress() {
    findViewById<RelativeLayout>(R.id.progressView).visibility = View.VISIBLE
  }

  override fun hideProgress() {
    findViewById<RelativeLayout>(R.id.progressView).visibility = View.GONE
  }

  /**
   * The addToBackstack flag decides whether back returns to the previous fragment or leaves the
   * activity.
   */
  override fun goToCreditCardView(addToBackstack: Boolean) {
    val transaction = supportFragmentManager.beginTransaction()
        .replace(R.id.fragmentContainer, EXAddCreditCardFragment(), EXAddCreditCardFragment::class.java.name)

    if (addToBackstack) {
      transaction.addToBackStack(null)
    }

    transaction.commit()
  }

  private fun showManageCardsView() {
    hideProgress()

    // manageCardFragment is only assigned below, so after recreation it is null and a new list
    // fragment replaces whatever the container holds.
    if (manageCardFragment != null) {
      manageCardFragment!!.loadCards()
    } else {
      manageCardFragment = EXManageCreditCardFragment()

      supportFragmentManager.beginTransaction()
          .replace(R.id.fragmentContainer, manageCardFragment!!, EXManageCreditCardFragment::class.java.name)
          .commit()
    }
  }

  override fun setToolbarTitle(title: String) {
    val actionBar = supportActionBar
    actionBar?.title = title
  }

  companion object {

    /**
     * Opens without a payment summary, so the activity starts on the manage-cards list.
     */
    @JvmStatic
    fun start(activity: Activity) {
      val intent = Intent(activity, EXCreditCardActivity::class.java)
      activity.startActivity(intent)
    }

    /**
     * A null paymentSummary gives the list-first flow; otherwise the caller gets RESULT_OK with a
     * "paymentMethod" extra when a card is added, or RESULT_CANCELED from the up button.
     */
    fun startForResult(activity: Activity, requestCode: Int, paymentSummary: PaymentSummary?) {
      val intent = Intent(activity, EXCreditCardActivity::class.java)
      intent.putExtra("paymentSummary", paymentSummary)
      activity.startActivityForResult(intent, requestCode)
    }
  }
}
