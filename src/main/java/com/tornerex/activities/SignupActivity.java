/*
 * Abstract base for onboarding screens. It turns OnboardingController callbacks into REST sign-up,
 * sign-in and profile requests and reacts to their replies. Each request's id is kept in a field,
 * and onServiceError shows a dialog only for the email login or registration request. After a
 * sign-up or sign-in reply arrives, the progress dialog is hidden and any saved pending request is
 * sent. Google sign-up permission and activity results are passed to an optional
 * GoogleSignupHandler, which delivers them as messages on its own looper.
 */
package com.tornerex.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.android.gms.common.api.GoogleApiClient;
import com.tornerex.R;
import com.tornerex.controls.OnboardingController;
import com.tornerex.features.registration.model.RegistrationInfo;
import com.tornerex.services.rest.objects.ErrorResponse;
import com.tornerex.utils.SharedPreferencesUtil;

import java.util.UUID;

public abstract class SignupActivity extends PubNubBoundActivity implements OnboardingController {

    protected GoogleApiClient googleApiClient;
    /**
     * Holds the id of the updateProfile request made in onCountrySelected.
     */
    protected UUID facebookRequestId;
    /**
     * Id of the Google sign-in request; its errors are not matched in onServiceError, so they show
     * no dialog here.
     */
    protected UUID socialLoginRequestId;

    /**
     * Id of the email and password sign-in made in onLogin.
     */
    private UUID loginRequestId;
    /**
     * Id of the latest sign-up request, whether from onRegistered or onEmailLogin.
     */
    protected UUID registerRequestId;

    private GoogleSignupHandler googleSignupHandler;

    /**
     * Set only by onLogin and cleared by the email sign-up and Google flows; on a login or
     * registration error, a non-empty value is saved as the last login email.
     */
    private String pendingEmail;

    public void showProgress() {
        super.showProgressDialog(getString(R.string.progress_logging_in));
    }

    public void hideProgress() {
        super.dismissProgressDialog();
    }

    /**
     * Implemented by subclasses; nothing in this class calls it.
     */
    protected abstract void onSignupReady();

    @Override
    public void onServiceResult(UUID requestId, String requestName, Parcelable result) {
        super.onServiceResult(requestId, requestName, result);
        // The four sign-up and sign-in names share one branch by falling through. Replies are
        // matched by name only, not by id, and all other names are ignored here.
        switch (requestName) {
            case "post_sign_up_email":
            case "post_sign_in_email":
            case "post_sign_in_google":
            case "post_sign_in_facebook":
                hideProgress();
                // Sends a request stored earlier in shared preferences now that a sign-up or
                // sign-in reply has arrived.
                if (SharedPreferencesUtil.hasPendingRequest()) {
                    restServiceManager.sendPendingRequest(SharedPreferencesUtil.getPendingRequest());
                }
        }
    }

    @Override
    public void onServiceError(UUID requestId, String requestName, Parcelable result) {
        super.onServiceError(requestId, requestName, result);

        // Only errors for the email login or registration request get a dialog; null ids are
        // checked first so a request that was never made does not match.
        if ((loginRequestId != null && loginRequestId.equals(requestId)) || (registerRequestId != null && registerRequestId.equals(requestId))) {
            if (!TextUtils.isEmpty(pendingEmail)) {
                SharedPreferencesUtil.setLastLoginEmail(pendingEmail);
            }

            // The progress dialog is dismissed before either error dialog is shown.
            dismissProgressDialog();
            // A non-null result is cast to ErrorResponse and its message is shown, while a null
            // result means no response and shows a fixed message. Both dialogs are skipped once
            // the activity is finishing.
            if (result != null) {
                if (!isFinishing()) {
                    ErrorResponse error = (ErrorResponse) result;
                    new AlertDialog.Builder(this)
                            .setTitle(R.string.error_title)
                            .setMessage(error.getErrorMessage())
                            .setPositiveButton(getResources().getString(R.string.error_button_ok), null)
                            .show();
                }
            } else {
                if (!isFinishing()) {
                    new AlertDialog.Builder(this)
                            .setTitle(getResources().getString(R.string.error_title))
                            .setMessage(getResources().getString(R.string.error_no_response))
                            .setPositiveButton(getResources().getString(R.string.error_button_ok), null)
                            .show();
                }
            }
        }
    }

    @Override
    public void onSkip() {

    }

    @Override
    public void onRegistered(RegistrationInfo info) {
        // Stays visible until the sign-up reply or error hides it.
        showProgressDialog(getString(R.string.progress_account_creation));

        Intent intent = getIntent();
        // If the screen was opened from a push with a non-empty invite_code, the registration is
        // rebuilt with that code. For example, code "abc" is added to otherwise unchanged info.
        if (intent.hasExtra("push_bundle")) {
            Bundle pushBundle = intent.getBundleExtra("push_bundle");
            String refCode = pushBundle.getString("invite_code", null);
            if (!TextUtils.isEmpty(refCode)) {
                info = new RegistrationInfo.RegistrationInfoBuilder().from(info).inviteCode(refCode).build();
            }
        }

        registerRequestId = getRestServiceManager().signUp(info);
    }

    @Override
    public void onLogin(String emailAddress, String password) {
        showProgress();

        pendingEmail = emailAddress;
        // The pending email is stored before the request so that an error for loginRequestId can
        // save it.
        loginRequestId = getRestServiceManager().signInWithEmail(emailAddress, password, "onboarding_flow");
    }

    @Override
    public void onApplyPromoCode(String promoCode) {
    }

    @Override
    public void onEmailLogin(String emailAddress) {
        showProgress();

        pendingEmail = null;
        // Stored as registerRequestId so that errors for this email-only sign-up also reach the
        // error dialog.
        registerRequestId = getRestServiceManager().signUpWithEmail(emailAddress, "onboarding_flow");
    }

    @Override
    public void onGoogleLogin(GoogleApiClient apiClient, String googleToken) {
        pendingEmail = null;
        googleApiClient = apiClient;
        // Unlike the email flows, no progress dialog is shown here.
        socialLoginRequestId = restServiceManager.signInWithGoogle(googleToken, "onboarding_flow");
    }

    @Override
    public void onCountrySelected(String country) {
        // Sends a profile update in which only the country is set and every other field is null.
        RegistrationInfo info = new RegistrationInfo(null, null, null, country, null, null, null);
        facebookRequestId = getRestServiceManager().updateProfile(info);
    }

    @Override
    public void onForgotPassword(String email) {
        // The request id is not kept, so no reply or error for this request is matched here.
        restServiceManager.resetPassword(email);
    }

    public void setGoogleSignupHandler(GoogleSignupHandler googleSignupHandler) {
        this.googleSignupHandler = googleSignupHandler;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // If request is cancelled, the result arrays are empty.
        if (googleSignupHandler != null && grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_DENIED) {
            switch (requestCode) {
                case 1:
                    // Scans the granted permissions for GET_ACCOUNTS and signals the handler at
                    // most once; the inner break leaves only the loop.
                    for (int i = 0; i < grantResults.length; i++) {
                        if (Manifest.permission.GET_ACCOUNTS.equals(permissions[i])) {
                            googleSignupHandler.sendPermissionGranted();
                            break;
                        }
                    }
                    break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (googleSignupHandler != null) {
            // Only request code 0 is forwarded, with its result code.
            switch (requestCode) {
                case 0:
                    googleSignupHandler.onActivityResultCode(resultCode);
                    break;
            }
        }
    }

    /**
     * Turns calls into queued messages, so onResult and onPermissionGranted run later on the
     * looper of the thread that created the handler, not inside the calling callback. Subclasses
     * supply the two abstract methods.
     */
    public static abstract class GoogleSignupHandler extends Handler {

        static final private int MSG_ACTIVITY_RESULT = 0;
        static final private int MSG_PERMISSION_GRANTED = 1;

        public void onActivityResultCode(Integer resultCode) {
            // The result code is boxed into msg.obj and unboxed again in handleMessage.
            sendMessage(obtainMessage(MSG_ACTIVITY_RESULT, resultCode));
        }

        public void sendPermissionGranted() {
            sendMessage(obtainMessage(MSG_PERMISSION_GRANTED));
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_ACTIVITY_RESULT:
                    onResult((Integer) msg.obj);
                    break;
                case MSG_PERMISSION_GRANTED:
                    onPermissionGranted();
                    break;
                // Message codes other than the two defined here fall through to Handler's default
                // handling.
                default:
                    super.handleMessage(msg);
            }
        }

        public abstract void onResult(int resultCode);
        public abstract void onPermissionGranted();
    }
}
