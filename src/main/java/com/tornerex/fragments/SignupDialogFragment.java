/*
 * Drives a three-step login and signup dialog on top of SignupFragment: step 0 is the email-only
 * signup form, step 1 the login form with cached-account handling, and step 2 the forgot-password
 * form. currentStep holds the step. setMode stores it and updateViews rebuilds title and
 * visibility through showEmailOnly or showAccountPicker, and submit branches on the same value.
 * Accounts cached in SharedPreferencesUtil decide where a fresh dialog starts: with the LoginV2
 * variant, or with at least one cached account, onViewCreated toggles straight into login. With
 * several accounts a spinner replaces the email field, and its listener maps spinner positions
 * onto the cached array.
 */
package com.tornerex.fragments;

import android.content.Intent;
import android.os.Bundle;
import androidx.core.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.tornerex.Config;
import com.tornerex.R;
import com.tornerex.activities.SignupActivity;
import com.tornerex.assets.AssetManager;
import com.tornerex.features.webview.WebViewActivity;
import com.tornerex.fragments.dialog.AlertDialogFragment;
import com.tornerex.fragments.dialog.AlertDialogFragment$Builder;
import com.tornerex.utils.AnalyticsUtil;
import com.tornerex.utils.SharedPreferencesUtil;
import com.tornerex.widgets.UserCacheSpinnerAdapter;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

public class SignupDialogFragment extends SignupFragment {
    public static final String CLASS_NAME = SignupDialogFragment.class.getName();

    /**
     * 0 is signup, 1 login and 2 forgot password; any other value makes both updateViews and
     * submit do nothing.
     */
    private int currentStep = 0;
    private boolean mergeRequested = false;
    /**
     * Snapshot taken once in onViewCreated and used by showAccountPicker and the spinner listener,
     * while the learn-more link re-reads the cache each time it is clicked.
     */
    String[] cachedAccounts;

    Spinner accountSpinner;
    TextView forgotPasswordLink;

    ViewGroup requestMergeLayout;

    CheckBox requestMergeCheckBox;

    TextView requestMergeText;

    /**
     * Toggling between showing login and signup
     */
    TextView toggleText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Either layout must hold every view the injector requires; only the spinner may be
        // absent.
        if (AssetManager.getInstance().getVariants().isLoginV2()) {
            return inflater.inflate(R.layout.fragment_signup_dialog_login_v2, container, false);
        } else {
            return inflater.inflate(R.layout.fragment_signup_dialog, container, false);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Assigned only after super.onViewCreated returns, so anything the parent triggers before
        // this point sees a null toggleText.
        toggleText = (TextView) getView().findViewById(R.id.toggle_mode);

        toggleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleMode();
            }
        });

        cachedAccounts = SharedPreferencesUtil.getCachedAccounts();

        // Without LoginV2 the email-only form is drawn first and login is shown only if at least
        // one account is cached; with LoginV2 the spinner gets its adapter up front and login is
        // always shown. On a fresh fragment currentStep is 0, so toggleMode lands on step 1.
        if (!AssetManager.getInstance().getVariants().isLoginV2()) {
            showEmailOnly();
            if (cachedAccounts != null && cachedAccounts.length > 0) {
                toggleMode();
            }
        } else {
            if (cachedAccounts != null) {
                // createAccountAdapter returns null for an empty array, so an empty cache sets a
                // null adapter here.
                accountSpinner.setAdapter(createAccountAdapter(cachedAccounts));
            }
            toggleMode();
        }

        forgotPasswordLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Jumps straight to step 2; a later toggleMode from step 2 goes to signup step 0,
                // not back to login.
                setMode(2);
            }
        });

        // Add the link in the learn more
        String learnMoreText = getString(R.string.login_multiple_accounts_learn_more);
        SpannableString spannableString = new SpannableString(learnMoreText);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                StringBuilder urlBuilder = new StringBuilder(getString(R.string.FAQ_merge_url));

                String[] accounts = SharedPreferencesUtil.getCachedAccounts();
                if (accounts != null && accounts.length > 0) {
                    for (int i = 0; i < accounts.length; i++) {
                        try {
                            urlBuilder.append(String.format(Locale.getDefault(), "account%d=", i));
                            urlBuilder.append(URLEncoder.encode(accounts[i], "utf-8"));
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        if (i < accounts.length - 1) {
                            urlBuilder.append("&");
                        }
                    }
                } else {
                    // An empty cache opens the base URL unchanged and only logs.
                    AnalyticsUtil.log("We shouldn't show the merge accounts if the accounts cache is empty");
                }

                Intent intent = WebViewActivity.Companion.buildIntentForUrl(getContext(), urlBuilder.toString(),
                        getString(R.string.transaction_history_merged_accounts));
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setColor(ContextCompat.getColor(getContext(), R.color.gw_highlighted_text));
            }
        };
        // The clickable range runs from the first "Learn More" in the localized string to the end
        // of the string.
        spannableString.setSpan(clickableSpan, learnMoreText.indexOf("Learn More"), learnMoreText.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        requestMergeText.setText(spannableString);
        // LinkMovementMethod is what lets the ClickableSpan receive taps; the highlight color is
        // what a pressed link shows.
        requestMergeText.setMovementMethod(LinkMovementMethod.getInstance());
        requestMergeText.setHighlightColor(ContextCompat.getColor(getContext(), R.color.gw_highlighted_text));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The host activity must be a SignupActivity, or this cast throws.
        setSignupActivity((SignupActivity) getActivity());
    }

    @Override
    protected void showEmailOnly() {
        forgotPasswordLink.setVisibility(View.GONE);

        passwordField.setVisibility(View.VISIBLE);
        submitButton.setVisibility(View.VISIBLE);
        String loginSignupText = getString(R.string.dont_have_account);
        SpannableString spannableString = new SpannableString(loginSignupText);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                showSignupForm();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(ContextCompat.getColor(getContext(), R.color.gw_highlighted_text));
                ds.setUnderlineText(false);
            }
        }, loginSignupText.indexOf("Sign"), loginSignupText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Covers calls made before onViewCreated has assigned toggleText.
        if (toggleText != null) {
            toggleText.setText(spannableString);
        }

        accountSpinner.setVisibility(View.GONE);
        requestMergeLayout.setVisibility(View.GONE);

        emailField.setVisibility(View.VISIBLE);
    }

    @Override
    protected void showAccountPicker() {
        forgotPasswordLink.setVisibility(View.VISIBLE);
        passwordField.setVisibility(View.VISIBLE);
        submitButton.setVisibility(View.VISIBLE);

        String loginSignupText = getString(R.string.login_dont_have_account);
        SpannableString spannableString = new SpannableString(loginSignupText);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                showSignupForm();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(ContextCompat.getColor(getContext(), R.color.gw_highlighted_text));
                ds.setUnderlineText(false);
            }
        };

        spannableString.setSpan(clickableSpan, loginSignupText.indexOf("Sign"), loginSignupText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        toggleText.setText(spannableString);
        if (AssetManager.getInstance().getVariants() != null) {

            // When we have more than one email address let the user select otherwise just prefill the email and focus on the password
            if (cachedAccounts != null) {
                if (cachedAccounts.length == 1) {
                    // Set the email
                    emailField.setVisibility(View.VISIBLE);
                    emailField.setText(cachedAccounts[0]);
                    passwordField.setFocusable(true);
                    passwordField.requestFocus();
                } else if (cachedAccounts.length > 1) {
                    // Show the account picker
                    accountSpinner.setVisibility(View.VISIBLE);
                    requestMergeLayout.setVisibility(View.VISIBLE);

                    accountSpinner.setPromptId(R.string.select_account);

                    // Set the adapters to pick a previously used email
                    if (AssetManager.getInstance().getMultipleAccounts() != null) {
                        // Without the multiple-accounts asset the spinner keeps whatever adapter
                        // it already had, such as the one LoginV2 set in onViewCreated.
                        accountSpinner.setAdapter(createAccountAdapter(cachedAccounts));
                    } else if (Config.isDebug()) {
                        throw new RuntimeException("Assets shouldn't be null");
                    } else {
                        AnalyticsUtil.log("Assets shouldn't be null");
                    }

                    accountSpinner.setOnItemSelectedListener(itemSelectedListener);

                    emailField.setVisibility(View.GONE);

                    // The listener shows it again when the entry after the last account is picked.
                    toggleText.setVisibility(View.GONE);
                } else {
                    // Hide the account picker and the merge request
                    accountSpinner.setVisibility(View.GONE);
                    requestMergeLayout.setVisibility(View.GONE);
                }
            }
        } else if (Config.isDebug()) {
            throw new RuntimeException("Variants shouldn't be null");
        } else {
            AnalyticsUtil.log("Variants shouldn't be null");
        }
    }

    /**
     * Toggles between signing up and login in
     */
    final void toggleMode() {
        // Any step other than 0, including forgot-password step 2, goes to signup step 0; the
        // inherited loginMode is kept in line with the step.
        if (currentStep == 0) {
            setMode(1);
            loginMode = true;
        } else {
            setMode(0);
            loginMode = false;
        }
    }

    final void setMode(int step) {
        // updateViews reads currentStep, so the step must be stored first.
        currentStep = step;
        updateViews();
    }

    @Override
    public void submit() {
        // Steps 0 and 1 store the merge checkbox state before delegating to the parent submit;
        // step 2 sends a password-reset request instead.
        switch (currentStep) {
            case 0:
            case 1:
                SharedPreferencesUtil.setRequestMerge(requestMergeCheckBox.isChecked());
                super.submit();
                break;
            case 2:
                submitEmail();
                break;
        }
    }

    private void submitEmail() {
        // Only text matching Patterns.EMAIL_ADDRESS is sent; otherwise the field shows an error
        // and the dialog stays on step 2.
        if (Patterns.EMAIL_ADDRESS.matcher(emailField.getText().toString()).matches()) {
            onboardingController.onForgotPassword(emailField.getText().toString());

            AlertDialogFragment$Builder alertDialogFragmentBuilder = AlertDialogFragment.builderWithText(getString(R.string.signup_schedule_reset_password_confirmation_title),
                    getString(R.string.signup_reset_password_ok_description));
            alertDialogFragmentBuilder.setPositiveBtnTextResId(R.string.ok);
            AlertDialogFragment alertDialogFragment = alertDialogFragmentBuilder.show(getFragmentManager(), AlertDialogFragment.CLASS_NAME);
            // OK on the confirmation returns to login step 1; the other buttons do nothing.
            alertDialogFragment.setListener(new AlertDialogFragment.AlertDialogListener() {
                @Override
                public void onPositiveClick() {
                    setMode(1);
                }

                @Override
                public void onNegativeClick() {
                }

                @Override
                public void onNeutralClick() {

                }
            });
        } else {
            emailField.setError(getString(R.string.signup_reset_password_error_format));
        }
    }

    private void updateViews() {
        switch(currentStep) {
            case 0:
                // Only steps 0 and 1 change email_info; step 2 keeps what step 1 left, which is
                // hidden when reached through the forgot link.
                getView().findViewById(R.id.email_info).setVisibility(View.VISIBLE);
                titleText.setText(getString(R.string.signup_continue_signup));
                showEmailOnly();
                break;

            case 1:
                getView().findViewById(R.id.email_info).setVisibility(View.GONE);
                titleText.setText(getString(R.string.rebranding_login_welcome));
                showAccountPicker();
                break;

            case 2:
                // Reuses showAccountPicker for the toggle text and single-account prefill, then
                // overrides it so only the email field is left. With several cached accounts the
                // toggle text stays hidden from that call.
                showAccountPicker();

                emailField.setVisibility(View.VISIBLE);

                submitButton.setVisibility(View.GONE);
                passwordField.setVisibility(View.GONE);
                accountSpinner.setVisibility(View.GONE);
                requestMergeLayout.setVisibility(View.GONE);

                titleText.setText(R.string.forgot_password);

                forgotPasswordLink.setVisibility(View.GONE);

                break;
        }
    }

    /**
     * Wraps the accounts in an ArrayAdapter of spinner_item rows inside a UserCacheSpinnerAdapter
     * with its dropdown and spinner layouts; an empty array yields null.
     */
    private UserCacheSpinnerAdapter createAccountAdapter(String[] cachedAccounts) {
        UserCacheSpinnerAdapter userCacheSpinnerAdapter = null;

        if (cachedAccounts.length > 0) {
            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(getContext(), R.layout.spinner_item, cachedAccounts);
            userCacheSpinnerAdapter = new UserCacheSpinnerAdapter(arrayAdapter, R.layout.user_cache_list_dropdown, R.layout.user_cache_list_spinner, getContext());
        }

        return userCacheSpinnerAdapter;
    }

    private final AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Position 0 picks no account, positions 1 to n map to cachedAccounts[position-1], and
            // position n+1 switches to typing an email. With three accounts, position 2 picks
            // cachedAccounts[1] and position 4 restores the email field and toggle text; higher
            // positions do nothing.
            if (position > 0 && position - 1 < cachedAccounts.length) {
                selectedEmail = cachedAccounts[position-1];
                passwordField.requestFocus();
            } else if (position - 1 == cachedAccounts.length) {
                accountSpinner.setVisibility(View.GONE);
                requestMergeLayout.setVisibility(View.GONE);

                emailField.setVisibility(View.VISIBLE);

                toggleText.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };
}
