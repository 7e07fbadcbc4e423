/*
 * Signs in a user and saves the assets the API returns, then opens the invite screen. It checks
 * the title, the three steps and the unique link, then the clipboard copy with its toast, then the
 * share chooser that wraps an ACTION_SEND intent. The copied link and the shared link differ only
 * in their channel parameter.
 */
package com.tornerex.features.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.tornerex.Backend;
import com.tornerex.R;
import com.tornerex.TornerexTestRunner;
import com.tornerex.api.TornerexAPI;
import com.tornerex.domain.model.user.User;
import com.tornerex.domain.repository.UserManager;
import com.tornerex.managers.AssetManager;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The invite screen: its copy and steps from the assets, the user's unique link to copy, and
 * sharing it through another app.
 */
@RunWith(TornerexTestRunner.class)
public class InviteFriendsTest {
  @Rule public Backend backend = new Backend();

  /**
   * Runs before the test, so the screen finds a stored user and saved assets when it is created.
   * blockingGet makes setup wait for the assets request to finish.
   */
  @Before
  public void signedInWithAssets() {
    User user = new User();
    user.setId("1001");
    user.setName("Dana Demo");
    user.setSecret("demo-secret-0001");
    UserManager.storeUser(user, true);
    AssetManager.saveAssets(TornerexAPI.getUserApiService().getAssets().blockingGet(), true);
  }

  @Test
  public void inviteScreenCopiesTheUniqueLinkAndSharesIt() {
    Intent intent = InviteFriendsVariableActivity.newIntent(RuntimeEnvironment.getApplication());
    Activity screen = Robolectric.buildActivity(InviteFriendsVariableActivity.class, intent).setup().get();

    // text idles the looper before reading, so values the screen fills in after setup are in
    // place.
    assertEquals("Give $10, get $10", text(screen, R.id.invite_friend_title));
    LinearLayout steps = screen.findViewById(R.id.invite_friend_steps);
    assertEquals(3, steps.getChildCount());
    assertEquals("Share your link", ((TextView) steps.getChildAt(0).findViewById(R.id.step_header)).getText().toString());
    // code=1001 is the stored user's id; the shown and copied link ends with channel=copy, while
    // the shared text ends with channel=ot.
    String link = "https://shop.example/invite?code=1001&source=inv&channel=copy";
    assertEquals(link, text(screen, R.id.invite_friend_unique_link));

    screen.findViewById(R.id.invite_friend_unique_link_copy).performClick();
    ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
    // The copy button puts the same link on the system clipboard as the first item of the primary
    // clip.
    assertEquals(link, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    assertEquals("Link copied to clipboard.", ShadowToast.getTextOfLatestToast());

    screen.findViewById(R.id.invite_friend_share).findViewById(R.id.invite_friend_share_button).performClick();
    // The share button starts a chooser whose EXTRA_INTENT holds the real ACTION_SEND intent, so
    // the test unwraps it. The subject carries the stored user's name.
    Intent chooser = shadowOf(screen).getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SEND, share.getAction());
    assertEquals("Dana Demo thinks you'll like Tornerex", share.getStringExtra(Intent.EXTRA_SUBJECT));
    String text = share.getStringExtra(Intent.EXTRA_TEXT);
    assertTrue(text, text.startsWith("I shop live auctions on Tornerex."));
    assertTrue(text, text.endsWith("\nhttps://shop.example/invite?code=1001&source=inv&channel=ot"));
  }

  /**
   * Idles the main looper before reading; id must name a TextView, or the cast fails.
   */
  private static String text(Activity activity, int id) {
    shadowOf(Looper.getMainLooper()).idle();
    return ((TextView) activity.findViewById(id)).getText().toString();
  }
}
