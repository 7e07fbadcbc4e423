/*
 * Generated binding for the navigation layout, which has no variables but includes two layouts,
 * navigation_bar and welcome_line. The constructor maps 26 slots, passes 23 of them to the
 * superclass, keeps three containers privately, clears their tags and calls c. c, d and b each
 * handle this binding's own dirty flags and then both nested bindings. c sets the flags to 0x4 and
 * calls c on each nested binding before f; d is true if its own flags or either nested d is true;
 * b clears its flags and passes each nested binding to a.
 */
package com.tornerex.databinding;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.view.View;

import com.tornerex.R;

public class ActivityNavigationBindingImpl extends ActivityNavigationBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Sized to the same 26 slots as the mapBindings call in the constructor.
        sIncludes = new ViewDataBinding.IncludedLayouts(26);
        // These slot numbers line up with the constructor: 5 is read as the WelcomeLineBinding,
        // and 3 is the RelativeLayout kept as mboundView3.
        sIncludes.a(
            3, new String[] {"welcome_line"},
            new int[] {5},
            new int[] {R.layout.welcome_line});
        // Likewise, 4 is read as the NavigationBarBinding, and 2 is the CoordinatorLayout kept as
        // mboundView2.
        sIncludes.a(
            2, new String[] {"navigation_bar"},
            new int[] {4},
            new int[] {R.layout.navigation_bar});
        sViewsWithIds = new android.util.SparseIntArray();
        // Ids fill slots 6 through 25; slots 0 to 3 (root, DrawerLayout and the two containers)
        // and 4 and 5 (the nested bindings) are not in this table.
        sViewsWithIds.put(R.id.toolbar, 6);
        sViewsWithIds.put(R.id.top_banner_card_view, 7);
        sViewsWithIds.put(R.id.slot_filters_tab_layout, 8);
        sViewsWithIds.put(R.id.pager, 9);
        sViewsWithIds.put(R.id.welcome_box, 10);
        sViewsWithIds.put(R.id.view_pager, 11);
        sViewsWithIds.put(R.id.close_btn, 12);
        sViewsWithIds.put(R.id.page_indicator, 13);
        sViewsWithIds.put(R.id.welcome_hat, 14);
        sViewsWithIds.put(R.id.fireworks, 15);
        sViewsWithIds.put(R.id.spark_1, 16);
        sViewsWithIds.put(R.id.star_1, 17);
        sViewsWithIds.put(R.id.arc_1, 18);
        sViewsWithIds.put(R.id.spark_2, 19);
        sViewsWithIds.put(R.id.heart_1, 20);
        sViewsWithIds.put(R.id.arc_2, 21);
        sViewsWithIds.put(R.id.star_2, 22);
        sViewsWithIds.put(R.id.spark_3, 23);
        sViewsWithIds.put(R.id.catalog_group, 24);
        sViewsWithIds.put(R.id.catalog_filters, 25);
    }
    @NonNull
    private final android.widget.FrameLayout mboundView0;
    @NonNull
    private final androidx.coordinatorlayout.widget.CoordinatorLayout mboundView2;
    @NonNull
    private final android.widget.RelativeLayout mboundView3;

    public ActivityNavigationBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 26 covers slots 0 to 25.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 26, sIncludes, sViewsWithIds));
    }
    private ActivityNavigationBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The local field count is 2 here, where the bindings in this package without includes
        // pass 0.
        super(bindingComponent, root, 2
            , (androidx.appcompat.widget.Toolbar) bindings[6]
            , (android.widget.ImageView) bindings[18]
            , (android.widget.ImageView) bindings[21]
            , (com.tornerex.databinding.NavigationBarBinding) bindings[4]
            , (android.widget.LinearLayout) bindings[25]
            , (android.widget.TextView) bindings[24]
            , (android.widget.ImageButton) bindings[12]
            , (androidx.drawerlayout.widget.DrawerLayout) bindings[1]
            , (android.widget.RelativeLayout) bindings[15]
            , (android.widget.ImageView) bindings[20]
            , (android.widget.LinearLayout) bindings[13]
            , (com.tornerex.features.home.widget.SwipeControlledViewPager) bindings[9]
            , (com.tornerex.databinding.WelcomeLineBinding) bindings[5]
            , (com.google.android.material.tabs.TabLayout) bindings[8]
            , (android.widget.ImageView) bindings[16]
            , (android.widget.ImageView) bindings[19]
            , (android.widget.ImageView) bindings[23]
            , (android.widget.ImageView) bindings[17]
            , (android.widget.ImageView) bindings[22]
            , (androidx.cardview.widget.CardView) bindings[7]
            , (androidx.viewpager.widget.ViewPager) bindings[11]
            , (android.widget.RelativeLayout) bindings[10]
            , (android.widget.ImageView) bindings[14]
            );
        // drawerLayout is slot 1, which has no id entry; its tag is cleared like those of the
        // three private containers.
        this.drawerLayout.setTag(null);
        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView2 = (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (android.widget.RelativeLayout) bindings[3];
        this.mboundView3.setTag(null);
        setRootTag(root);
        c();
    }

    @Override
    public void c() {
        synchronized(this) {
            // Sets only bit 0x4 of this binding's own flags; the nested bindings keep separate
            // flags, set by the c calls below.
            mDirtyFlags = 0x4L;
        }
        this.navigationBar.c();
        this.welcomeLine.c();
        f();
    }

    @Override
    public boolean d() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Checks in order, stopping at the first true: own flags, then navigationBar, then
        // welcomeLine; any one of them being dirty makes the whole binding report true.
        if (navigationBar.d()) {
            return true;
        }
        if (welcomeLine.d()) {
            return true;
        }
        return false;
    }

    @Override
    protected void b() {
        synchronized(this) {
            long dirtyFlags = mDirtyFlags;
            // Own flags are reset before the nested bindings are passed to a, in the same order d
            // checks them.
            mDirtyFlags = 0;
        }
        a(navigationBar);
        a(welcomeLine);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
