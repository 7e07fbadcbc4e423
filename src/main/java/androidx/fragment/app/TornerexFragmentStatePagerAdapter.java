package androidx.fragment.app;

import android.os.Bundle;
import android.view.ViewGroup;

/**
 * Placed in the support library's package so it can read the package-private field
 * mSavedFragmentState.
 */
public abstract class TornerexFragmentStatePagerAdapter extends FragmentStatePagerAdapter {
    
    public TornerexFragmentStatePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Sets the saved state bundle's class loader to the class loader of the fragment's class.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        Bundle fragmentState = fragment.mSavedFragmentState;

        // A newly created fragment has no saved state, so only restored fragments are touched.
        if (fragmentState != null) {
            fragmentState.setClassLoader(fragment.getClass().getClassLoader());
        }

        return fragment;
    }
}
