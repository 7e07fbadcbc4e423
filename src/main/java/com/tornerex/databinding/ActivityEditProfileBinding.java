/*
 * Holds one typed reference per view of the edit profile layout, so callers reach the views
 * without findViewById. A subclass calls the protected constructor, which hands the root and the
 * local field count to ViewDataBinding and then stores each view.
 */
package com.tornerex.databinding;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * Views of the edit profile layout, each assigned once in the constructor.
 */
public abstract class ActivityEditProfileBinding extends ViewDataBinding {
  /**
   * There are two Spinners, countrySpinner and timezoneSpinner. The constructor takes both by
   * position, so their argument order decides which field gets which view.
   */
  @NonNull
  public final Spinner countrySpinner;

  @NonNull
  public final TextView countryText;

  /**
   * The five TextView parameters share a type, so swapping any two still compiles but binds the
   * wrong text.
   */
  @NonNull
  public final TextView emailText;

  @NonNull
  public final TextView nameText;

  @NonNull
  public final TextView timezoneText;

  /**
   * editButton and saveButton are both FloatingActionButton, so their constructor slots must also
   * stay in this order.
   */
  @NonNull
  public final FloatingActionButton editButton;

  /**
   * The three EditText parameters and the three Button parameters follow the same rule: only their
   * position in the call tells them apart.
   */
  @NonNull
  public final EditText newEmailInput;

  @NonNull
  public final EditText reenterEmailInput;

  @NonNull
  public final EditText nameInput;

  @NonNull
  public final ImageView emailMismatchError;

  @NonNull
  public final Button addressesButton;

  @NonNull
  public final Button creditCardsButton;

  /**
   * accountOptions, accountContainer and timezoneRow are all LinearLayouts and are matched to
   * views by position only.
   */
  @NonNull
  public final LinearLayout accountOptions;

  @NonNull
  public final LinearLayout accountContainer;

  @NonNull
  public final ScrollView profileContent;

  @NonNull
  public final Button confirmEmailButton;

  @NonNull
  public final FloatingActionButton saveButton;

  @NonNull
  public final Spinner timezoneSpinner;

  @NonNull
  public final TextView timezoneLabel;

  @NonNull
  public final LinearLayout timezoneRow;

  /**
   * The parameter list mirrors the field order. Adding a view means adding a field, a parameter
   * and an assignment here.
   */
  protected ActivityEditProfileBinding(DataBindingComponent _bindingComponent, View _root,
      int _localFieldCount, Spinner countrySpinner, TextView countryText, TextView emailText,
      TextView nameText, TextView timezoneText, FloatingActionButton editButton,
      EditText newEmailInput, EditText reenterEmailInput, EditText nameInput,
      ImageView emailMismatchError, Button addressesButton, Button creditCardsButton,
      LinearLayout accountOptions, LinearLayout accountContainer, ScrollView profileContent,
      Button confirmEmailButton, FloatingActionButton saveButton, Spinner timezoneSpinner,
      TextView timezoneLabel, LinearLayout timezoneRow) {
    super(_bindingComponent, _root, _localFieldCount);
    this.countrySpinner = countrySpinner;
    this.countryText = countryText;
    this.emailText = emailText;
    this.nameText = nameText;
    this.timezoneText = timezoneText;
    this.editButton = editButton;
    this.newEmailInput = newEmailInput;
    this.reenterEmailInput = reenterEmailInput;
    this.nameInput = nameInput;
    this.emailMismatchError = emailMismatchError;
    this.addressesButton = addressesButton;
    this.creditCardsButton = creditCardsButton;
    this.accountOptions = accountOptions;
    this.accountContainer = accountContainer;
    this.profileContent = profileContent;
    this.confirmEmailButton = confirmEmailButton;
    this.saveButton = saveButton;
    this.timezoneSpinner = timezoneSpinner;
    this.timezoneLabel = timezoneLabel;
    this.timezoneRow = timezoneRow;
  }
}
