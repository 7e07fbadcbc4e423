/*
 * Lists unpaid invoices: on first creation it fills the fragment from InvoiceCache or, if the
 * cache is empty, asks the service for them. A successful "get_invoices" response refills the list
 * from the cache, or closes the screen when still empty. finish always reports RESULT_OK. The
 * lifecycle overrides call Activity hook methods around super when $_getClassId() equals CLASS_ID.
 */
package com.tornerex.features.payflow;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.MenuItem;

import com.tornerex.R;
import com.tornerex.analytics.THAnalytics;
import com.tornerex.analytics.UserEventBuilder;
import com.tornerex.base.UpButtonAsBackActivity;
import com.tornerex.features.payflow.model.Invoice;

import io.embrace.android.embracesdk.swazzle.callback.android.app.Activity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import timber.log.Timber;

public class UnpaidInvoicesActivity extends UpButtonAsBackActivity {

  public static Intent createIntent(Context context) {
    return new Intent(context, UnpaidInvoicesActivity.class);
  }

  /**
   * Does the real onCreate work and calls super.onCreate itself, so onCreate must not call it
   * again.
   */
  private void initContent(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_unpaid_invoices);

    List<Invoice> invoices = new ArrayList<>();
    InvoiceCache.getInstance().copyInvoicesTo(invoices);

    // Skipped on recreation, so a restore neither fetches nor tracks the list again.
    if(savedInstanceState == null ) {
      if(invoices.size() > 0) {
        UnpaidInvoicesFragment fragment = (UnpaidInvoicesFragment)getSupportFragmentManager().findFragmentById(R.id.fragment_unpaid_invoices);
        fragment.updateInvoices(invoices);
      }
      else {
        Timber.d("No invoices in the cache, trying to pull");
        serviceManager.getInvoices();
      }

      THAnalytics.INSTANCE.track(UserEventBuilder.create("user_invoice_list")
          .withProperty("invoice_count", invoices.size())
          .build());
    }
  }

  @Override
  public void onServiceResponseSuccess(UUID requestId, String action, Parcelable resultData) {
    // Only "get_invoices" is handled; other successful actions are ignored.
    switch(action) {
      case "get_invoices":
        List<Invoice> invoices = new ArrayList<>();
        InvoiceCache.getInstance().copyInvoicesTo(invoices);
        // Read from the cache again instead of resultData; zero invoices after the pull closes the
        // screen.
        if(invoices.size() > 0) {
          // we got invoices. Update the list.
          UnpaidInvoicesFragment fragment = (UnpaidInvoicesFragment)getSupportFragmentManager().findFragmentById(R.id.fragment_unpaid_invoices);
          fragment.updateInvoices(invoices);
        }
        else {
          Timber.d("No invoices were pulled, leaving activity");
          finish();
        }
        break;
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        onBackPressed();
        break;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void finish() {
    // The result is RESULT_OK with an empty intent whether the list was emptied, or the user went
    // back.
    setResult(RESULT_OK, new Intent());
    super.finish();
  }

  @Override
  protected boolean isUpButtonEnabled() {
    return false;
  }

  @Override
  protected boolean hasUnpaidInvoices() {
    return false;
  }

  static long CLASS_ID = 235056075L;
  /**
   * Returns the static CLASS_ID unless a subclass overrides it; the lifecycle methods compare the
   * two to choose their branch.
   */
  public long $_getClassId() {
    return this.CLASS_ID;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // When equal, _preOnCreate runs before initContent; otherwise initContent runs alone.
    if (this.$_getClassId() != CLASS_ID) {
      this.initContent(savedInstanceState);
    } else {
    Activity._preOnCreate(this, savedInstanceState);
    initContent(savedInstanceState);
    }
  }

  @Override
  public void onDestroy() {
    // Both branches call super; only the matching branch adds the post hook, after super.
    if (this.$_getClassId() != CLASS_ID) {
      super.onDestroy();
    } else {
    super.onDestroy();
    Activity._postOnDestroy(this);
    }
  }

  @Override
  public void onResume() {
    if (this.$_getClassId() != CLASS_ID) {
      super.onResume();
    } else {
    super.onResume();
    Activity._postOnResume(this);
    }
  }

  @Override
  public void onStart() {
    // Here the hook runs before super, unlike the stop, resume and destroy hooks, which run after
    // it.
    if (this.$_getClassId() != CLASS_ID) {
      super.onStart();
    } else {
    Activity._preOnStart(this);
    super.onStart();
    }
  }

  @Override
  public void onStop() {
    if (this.$_getClassId() != CLASS_ID) {
      super.onStop();
    } else {
    super.onStop();
    Activity._postOnStop(this);
    }
  }
}
