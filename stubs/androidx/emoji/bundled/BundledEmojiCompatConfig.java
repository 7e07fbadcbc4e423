// Stand-in for androidx emoji-bundled, which no registry serves: the config of the bundled emoji
// font (no font ships here).
package androidx.emoji.bundled;

import android.content.Context;
import androidx.emoji.text.EmojiCompat;

public class BundledEmojiCompatConfig extends EmojiCompat.Config {
  public BundledEmojiCompatConfig(Context context) {}
}
