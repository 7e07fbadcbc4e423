/*
 * Deprecated enum of app fonts; each constant holds up to four typefaces, created from asset files
 * when the enum is first used. Constants override only the location getters for the styles they
 * ship, so the shared constructor builds those styles and leaves the others null. getTypeface
 * picks a style by Typeface style constant, and getDefaultTypeface gives the normal one unless a
 * constant overrides it.
 */
package com.tornerex.utils;

import android.content.res.AssetManager;
import android.graphics.Typeface;

import com.tornerex.THApplication;

@Deprecated
public enum  TornerexFont {

    COOP_LIGHT {
        protected String getNormalFontFileLocation() {
            return "fonts/CoopLight.ttf";
        }
    },
    LATO_BLACK {
        protected String getNormalFontFileLocation() {
            return "fonts/Lato-Bla.ttf";
        }
    },
    LATO {
        protected String getBoldFontFileLocation() {
            return "fonts/Lato-Bol.ttf";
        }
        public Typeface getDefaultTypeface() {
            return TornerexFont.LATO.mBoldTypeface;
        }
    };

    private Typeface mNormalTypeface;
    private Typeface mBoldTypeface;
    private Typeface mItalicTypeface;
    private Typeface mBoldItalicTypeface;

    /**
     * The location getters called here dispatch to each constant's overrides. Those return
     * literals and read no fields, so calling them before construction finishes works. All three
     * constants are built together, so every listed font file is loaded on first access.
     */
    private TornerexFont() {
        AssetManager assetManager = THApplication.getAppContext().getResources().getAssets();
        mBoldTypeface = createTypeface(assetManager, getBoldFontFileLocation());
        mBoldItalicTypeface = createTypeface(assetManager, getBoldItalicFontFileLocation());
        mItalicTypeface = createTypeface(assetManager, getItalicFontFileLocation());
        mNormalTypeface = createTypeface(assetManager, getNormalFontFileLocation());

    }

    private static Typeface createTypeface(AssetManager assetManager, String fontFileLocation) {
        Typeface typeface = null;
        // A null location means the style is absent, so no asset is opened and the field stays
        // null.
        if (null != fontFileLocation) {
            typeface = Typeface.createFromAsset(assetManager, fontFileLocation);
        }
        return typeface;
    }

    protected String getNormalFontFileLocation() {
        return null;
    }

    protected String getBoldFontFileLocation() {
        return null;
    }

    protected String getItalicFontFileLocation() {
        return null;
    }

    protected String getBoldItalicFontFileLocation() {
        return null;
    }

    /**
     * In general, unless an enum value overrides this method, this just returns the normal typeface.
     * However, some enum values such as LATO are bold, in which case this
     * returns the bold typeface.
     *
     * @return the normal typeface.
     */
    public Typeface getDefaultTypeface() {
        return mNormalTypeface;
    }

    /**
     * Styles a constant does not ship return null; for example, LATO only has bold, so
     * getTypeface(Typeface.NORMAL) on LATO gives null. Unknown style values also give null.
     */
    public Typeface getTypeface(final int textTypeface) {
        Typeface typeface = null;
        switch (textTypeface) {
            case Typeface.NORMAL:
                typeface = mNormalTypeface;
                break;
            case Typeface.BOLD:
                typeface = mBoldTypeface;
                break;
            case Typeface.ITALIC:
                typeface = mItalicTypeface;
                break;
            case Typeface.BOLD_ITALIC:
                typeface = mBoldItalicTypeface;
                break;
            default:
            break;
        }
        return typeface;
    }

}
