// Stand-in for androidx emoji (EmojiCompat), which no registry serves: init keeps the config; with no
// emoji font here, process returns the text as it is (the platform draws the emoji it knows).
package androidx.emoji.text;

public class EmojiCompat {
  private static volatile EmojiCompat sInstance;

  private final Config mConfig;

  private EmojiCompat(Config config) {
    mConfig = config;
  }

  /** The first call creates the instance; later calls return it unchanged. */
  public static EmojiCompat init(Config config) {
    synchronized (EmojiCompat.class) {
      if (sInstance == null) {
        sInstance = new EmojiCompat(config);
      }
      return sInstance;
    }
  }

  public static EmojiCompat get() {
    EmojiCompat instance = sInstance;
    if (instance == null) {
      throw new IllegalStateException("EmojiCompat is not initialized. Please call EmojiCompat.init() first");
    }
    return instance;
  }

  public CharSequence process(CharSequence charSequence) {
    return charSequence;
  }

  public abstract static class Config {
    protected Config() {}
  }
}
