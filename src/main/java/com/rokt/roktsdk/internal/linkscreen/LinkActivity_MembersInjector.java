/*
 * Fills the linkViewModel field of an already constructed LinkActivity from a Dagger provider, so
 * the activity gets its view model by field assignment rather than through its constructor.
 */
package com.rokt.roktsdk.internal.linkscreen;

import com.rokt.roktsdk.internal.viewmodel.LinkViewModel;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LinkActivity_MembersInjector implements MembersInjector<LinkActivity> {
  private final Provider<LinkViewModel> linkViewModelProvider;

  public LinkActivity_MembersInjector(Provider<LinkViewModel> linkViewModelProvider) {
    this.linkViewModelProvider = linkViewModelProvider;
  }

  public static MembersInjector<LinkActivity> create(
      Provider<LinkViewModel> linkViewModelProvider) {
    return new LinkActivity_MembersInjector(linkViewModelProvider);
  }

  @Override
  public void injectMembers(LinkActivity instance) {
    // The provider is asked on every call, so injecting the same activity twice replaces the field
    // with whatever the provider returns at that time.
    injectLinkViewModel(instance, linkViewModelProvider.get());
  }

  public static void injectLinkViewModel(LinkActivity instance, LinkViewModel linkViewModel) {
    instance.linkViewModel = linkViewModel;
  }
}
