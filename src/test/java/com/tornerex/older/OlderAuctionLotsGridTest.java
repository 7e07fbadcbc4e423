/*
 * Starts AuctionLotsGridActivity for auction 77 and checks that its action bar shows the auction's
 * name and that finishing it leaves RESULT_OK with a non-null result intent.
 */
package com.tornerex.older;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import com.tornerex.Backend;
import com.tornerex.TornerexTestRunner;
import com.tornerex.activities.AuctionLotsGridActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

/**
 * An auction's lot grid, started by its intent: titled with the auction's name; leaving it always
 * answers RESULT_OK with an intent (the caller's data is never null).
 */
@RunWith(TornerexTestRunner.class)
public class OlderAuctionLotsGridTest {
  @Rule public final Backend backend = new Backend();

  @Test
  public void theGridIsTitledWithTheAuctionAndLeavingAnswersOk() {
    OlderGeneration.signIn(backend, "demo@shop.example");
    ActivityController<AuctionLotsGridActivity> controller = Robolectric.buildActivity(AuctionLotsGridActivity.class,
        AuctionLotsGridActivity.createIntent(RuntimeEnvironment.getApplication(), "77", "Evening Jewellery")).setup();
    AuctionLotsGridActivity grid = controller.get();

    assertEquals("Evening Jewellery", grid.getSupportActionBar().getTitle().toString());
    // The result code and intent are read through the shadow after finish(), which is when a
    // caller would receive them.
    grid.finish();
    assertEquals(Activity.RESULT_OK, Shadows.shadowOf(grid).getResultCode());
    assertNotNull(Shadows.shadowOf(grid).getResultIntent());
  }
}
