package com.tornerex.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.tornerex.R;
import com.tornerex.activities.SignupActivity;
import com.tornerex.controls.OnboardingController;

import butterknife.ButterKnife;

/**
 * The older onboarding's sign-up page, used by the onboarding adapter and SignupDialogFragment: an
 * email field, a password field for signing in, a title and the submit button. Mode 0 signs up with
 * the email (the host's onEmailLogin), mode 1 signs in with email and password (onLogin). The host
 * activity is the OnboardingController. SignupDialogFragment keeps its own steps: it sets loginMode
 * (true while the form logs in) and selectedEmail (an account picked instead of typed).
 */
public class SignupFragment extends Fragment {

    EditText emailField;
    EditText passwordField;
    TextView titleText;
    TextView loginSignupText;
    TextView learnMoreText;
    Button submitButton;

    OnboardingController onboardingController;
    int mode;
    boolean loginMode = false;
    String selectedEmail;

    public static SignupFragment newInstance() {
        return new SignupFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        onboardingController = (OnboardingController) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_signup_onboarding, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.inject(this, view);
        setMode(mode);
    }

    public void setSignupActivity(SignupActivity activity) {
        onboardingController = activity;
    }

    void setMode(int mode) {
        this.mode = mode;
        loginMode = mode == 1;
        if (mode == 1) {
            showAccountPicker();
        } else {
            showEmailOnly();
        }
        titleText.setText(mode == 1 ? R.string.log_in : R.string.sign_up);
        submitButton.setText(mode == 1 ? R.string.log_in : R.string.sign_up);
        loginSignupText.setText(mode == 1 ? R.string.login_dont_have_account : R.string.log_in);
    }

    protected void showEmailOnly() {
        passwordField.setVisibility(View.GONE);
    }

    protected void showAccountPicker() {
        passwordField.setVisibility(View.VISIBLE);
    }

    protected void showSignupForm() {
        setMode(0);
        loginMode = false;
    }

    public void submit() {
        String email = emailField.getVisibility() != View.VISIBLE && selectedEmail != null
                ? selectedEmail : emailField.getText().toString();
        if (loginMode) {
            onboardingController.onLogin(email, passwordField.getText().toString());
        } else {
            onboardingController.onEmailLogin(email);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.reset(this);
    }
}
