/*
 * Callbacks through which the onboarding screens report an email or password login, email-only
 * login, Google sign-in, registration, country choice, skipping, a password reset and a promo-code
 * entry to their implementer.
 */
package com.tornerex.controls;

import com.google.android.gms.common.api.GoogleApiClient;
import com.tornerex.features.registration.model.RegistrationInfo;

public interface OnboardingController {
    public void onLogin(String email, String password);
    public void onCountrySelected(String country);
    public void onSkip();
    public void onRegistered(RegistrationInfo info);
    public void onForgotPassword(String email);
    public void onGoogleLogin(GoogleApiClient apiClient, String idToken);
    public void onApplyPromoCode(String promoCode);
    void onEmailLogin(String email);
}
