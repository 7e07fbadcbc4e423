/*
 * Hosts ManageCreditCardsFragment in main_frame and hands it the launch intent's extras as its
 * arguments. The create, start, resume, stop and destroy callbacks wrap the superclass calls in
 * Embrace SDK hooks: pre-hooks for create and start, post-hooks for resume, stop and destroy. The
 * hooks run only when $_getClassId() returns CLASS_ID, so a subclass that returns another id gets
 * just the plain superclass behaviour.
 */
package com.tornerex.features.payflow;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.tornerex.R;
import com.tornerex.base.UpButtonAsBackActivity;

import io.embrace.android.embracesdk.swazzle.callback.android.app.Activity;

public class ManageCreditCardsActivity extends UpButtonAsBackActivity {
  static final String FRAGMENT_TAG = "com.tornerex.features.payflow.ManageCreditCardsActivity";
  static long CLASS_ID = 3756620610L;

  /**
   * The flag is stored under "com.tornerex.should_finish" and reaches the fragment through the
   * extras that initContent forwards.
   */
  public static Intent createIntent(Context context, boolean shouldRefreshOnFinish) {
    final Intent intent = new Intent(context, ManageCreditCardsActivity.class);
    intent.putExtra("com.tornerex.should_finish", shouldRefreshOnFinish);
    return intent;
  }

  private void initContent(Bundle savedInstanceState) {
    // Calls super.onCreate, so it must be reached only from onCreate.
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_manage_credit_cards);

    // getExtras() may be null; the fragment's newInstance then builds empty arguments.
    ManageCreditCardsFragment fragment = ManageCreditCardsFragment.newInstance(getIntent().getExtras());
    getSupportFragmentManager()
      .beginTransaction()
      .add(R.id.main_frame, fragment, FRAGMENT_TAG)
      .commit();
  }

  private void refreshOnResume() {
    // Only forwards to super.onResume; it exists so onResume can wrap it with the post-hook.
    super.onResume();
  }

  @Override
  protected void onPause() {
    super.onPause();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    return super.onOptionsItemSelected(item);
  }

  @Override
  public long $_getClassId() {
    return CLASS_ID;
  }

  // Lifecycle hooks for the instrumentation; skipped when the class id differs.
  @Override
  public void onCreate(Bundle savedInstanceState) {
    if ($_getClassId() != CLASS_ID) {
      initContent(savedInstanceState);
      return;
    }
    // The pre-hook runs before super.onCreate and the content setup inside initContent.
    Activity._preOnCreate(this, savedInstanceState);
    initContent(savedInstanceState);
  }

  @Override
  public void onDestroy() {
    if ($_getClassId() != CLASS_ID) {
      super.onDestroy();
      return;
    }
    super.onDestroy();
    Activity._postOnDestroy(this);
  }

  @Override
  public void onResume() {
    if ($_getClassId() != CLASS_ID) {
      refreshOnResume();
      return;
    }
    refreshOnResume();
    Activity._postOnResume(this);
  }

  @Override
  public void onStart() {
    if ($_getClassId() != CLASS_ID) {
      super.onStart();
      return;
    }
    Activity._preOnStart(this);
    super.onStart();
  }

  @Override
  public void onStop() {
    if ($_getClassId() != CLASS_ID) {
      super.onStop();
      return;
    }
    super.onStop();
    Activity._postOnStop(this);
  }
}
