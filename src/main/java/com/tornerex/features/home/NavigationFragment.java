/*
 * Declares navigation queries for visibility and active state, and a method that attaches another
 * NavigationFragment.
 */
package com.tornerex.features.home;

public interface NavigationFragment {

  boolean isNavigationVisible();

  void attachNavigation(NavigationFragment fragment);

  boolean isNavigationActive();
}
