/*
 * Abstract binding for the main navigation layout, exposing 21 views and two nested layout
 * bindings as public final fields. The generated subclass pulls each one from its slot array and
 * passes them in this constructor's parameter order. The constructor stores every reference and
 * calls b with each nested binding, navigationBar and welcomeLine, right after that binding's
 * field is set; no plain view is passed to b.
 */
package com.tornerex.databinding;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.annotation.NonNull;
import com.google.android.material.tabs.TabLayout;
import androidx.viewpager.widget.ViewPager;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.cardview.widget.CardView;
import androidx.appcompat.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tornerex.features.home.widget.SwipeControlledViewPager;

public abstract class ActivityNavigationBinding extends ViewDataBinding {
  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final ImageView arc1;

  @NonNull
  public final ImageView arc2;

  /**
   * Binding of an included layout rather than a plain view; the subclass calls c and d on it along
   * with handling its own flags.
   */
  @NonNull
  public final NavigationBarBinding navigationBar;

  @NonNull
  public final LinearLayout catalogFilters;

  @NonNull
  public final TextView catalogGroup;

  @NonNull
  public final ImageButton closeButton;

  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final RelativeLayout fireworks;

  @NonNull
  public final ImageView heart1;

  @NonNull
  public final LinearLayout pageIndicator;

  /**
   * There are two pagers, this swipe-controlled one and viewPager below; the subclass fills them
   * from different slots, 9 and 11.
   */
  @NonNull
  public final SwipeControlledViewPager pager;

  /**
   * Second nested binding, handled the same way as navigationBar.
   */
  @NonNull
  public final WelcomeLineBinding welcomeLine;

  @NonNull
  public final TabLayout slotFiltersTabLayout;

  @NonNull
  public final ImageView spark1;

  @NonNull
  public final ImageView spark2;

  @NonNull
  public final ImageView spark3;

  @NonNull
  public final ImageView star1;

  @NonNull
  public final ImageView star2;

  @NonNull
  public final CardView topBannerCardView;

  @NonNull
  public final ViewPager viewPager;

  @NonNull
  public final RelativeLayout welcomeBox;

  @NonNull
  public final ImageView welcomeHat;

  /**
   * Callers must pass arguments in exactly this order; swapping two arguments of the same type,
   * such as arc1 and arc2, would still compile but bind the wrong views.
   */
  protected ActivityNavigationBinding(DataBindingComponent _bindingComponent, View _root,
      int _localFieldCount, Toolbar toolbar, ImageView arc1, ImageView arc2,
      NavigationBarBinding navigationBar, LinearLayout catalogFilters, TextView catalogGroup,
      ImageButton closeButton, DrawerLayout drawerLayout, RelativeLayout fireworks,
      ImageView heart1, LinearLayout pageIndicator, SwipeControlledViewPager pager,
      WelcomeLineBinding welcomeLine, TabLayout slotFiltersTabLayout, ImageView spark1,
      ImageView spark2, ImageView spark3, ImageView star1, ImageView star2,
      CardView topBannerCardView, ViewPager viewPager, RelativeLayout welcomeBox,
      ImageView welcomeHat) {
    // The base class is set up before any nested binding is handed to b.
    super(_bindingComponent, _root, _localFieldCount);
    this.toolbar = toolbar;
    this.arc1 = arc1;
    this.arc2 = arc2;
    this.navigationBar = navigationBar;
    b(this.navigationBar);
    this.catalogFilters = catalogFilters;
    this.catalogGroup = catalogGroup;
    this.closeButton = closeButton;
    this.drawerLayout = drawerLayout;
    this.fireworks = fireworks;
    this.heart1 = heart1;
    this.pageIndicator = pageIndicator;
    this.pager = pager;
    this.welcomeLine = welcomeLine;
    b(this.welcomeLine);
    this.slotFiltersTabLayout = slotFiltersTabLayout;
    this.spark1 = spark1;
    this.spark2 = spark2;
    this.spark3 = spark3;
    this.star1 = star1;
    this.star2 = star2;
    this.topBannerCardView = topBannerCardView;
    this.viewPager = viewPager;
    this.welcomeBox = welcomeBox;
    this.welcomeHat = welcomeHat;
  }
}
