/*
 * Onboarding screen where the user types a promo code and applies it, skips ahead, or opens the
 * invite-friends screen. The host activity serves as the OnboardingController, set in onAttach and
 * cleared in onDetach. The host also receives a reference to this fragment, so it can turn the
 * apply button back on through setApplyEnabled. Once views are bound in onViewCreated, the
 * fragment watches its own input so apply is enabled only while text is present. Invite copy comes
 * from the onboarding assets after the activity is created.
 */
package com.tornerex.fragments;

import android.app.Activity;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.tornerex.R;
import com.tornerex.features.share.InviteFriendsVariableActivity;
import com.tornerex.activities.OnboardingActivity;
import com.tornerex.assets.AssetManager;
import com.tornerex.controls.OnboardingController;
import com.tornerex.models.containers.AssetsContainer;
import com.tornerex.widgets.tophatterfontviews.TornerexButton;
import com.tornerex.widgets.tophatterfontviews.TornerexEditText;
import com.tornerex.widgets.tophatterfontviews.TornerexTextView;

@Deprecated
public class PromoCodeEntryFragment extends Fragment implements TextWatcher {

    /**
     * The host activity; null before onAttach and after onDetach, which onApplyClicked checks for.
     */
    private OnboardingController controller;

    // Views and click handlers are bound by PromoCodeEntryFragment$$ViewInjector
    TornerexEditText promoCodeInput;
    TornerexButton applyButton;

    TornerexTextView promoTitle;
    TornerexTextView promoSubtitle;
    TornerexButton inviteButton;
    TornerexTextView promoHeader;
    TornerexTextView promoText;

    public static PromoCodeEntryFragment newInstance() {
        return new PromoCodeEntryFragment();
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Returns the layout unattached to the container; the binding waits for onViewCreated.
        return inflater.inflate(R.layout.fragment_promo_code, container, false);
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.inject(this, view);
        // Starts disabled; from the next line on, onTextChanged keeps it in step with the input.
        applyButton.setEnabled(false);
        // Added after binding, so promoCodeInput is non-null here.
        promoCodeInput.addTextChangedListener(this);
    }

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        AssetsContainer.Onboarding onboarding = AssetManager.getInstance().getOnboarding();

        // Without onboarding assets the five texts keep whatever the layout gives them.
        if (onboarding != null) {
            promoText.setText(onboarding.invite.text);
            promoTitle.setText(onboarding.invite.title);
            inviteButton.setText(onboarding.invite.button);
            promoHeader.setText(onboarding.invite.header);
            promoSubtitle.setText(onboarding.invite.subtitle);
        }
    }

    @Override public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException unless the host implements OnboardingController; the
        // next line likewise requires an OnboardingActivity.
        setController((OnboardingController) activity);
        ((OnboardingActivity) activity).setPromoCodeFragment(this);
    }

    @Override public void onDetach() {

        setController(null);
        super.onDetach();
    }

    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
        // For example, typing one character gives length 1 and enables the button; deleting it
        // gives length 0 and disables it again.
        applyButton.setEnabled(s != null && s.length() > 0);
    }

    @Override public void afterTextChanged(Editable s) {

    }

    public void onDoneClicked(View view) {
        controller.onSkip();
    }

    public void onApplyClicked(View view) {
        String promoCode = promoCodeInput.getText().toString();
        // An empty input or a detached fragment makes the tap do nothing.
        if (!TextUtils.isEmpty(promoCode) && controller != null) {
            // Disabled while the code is handed off; further typing or a call to setApplyEnabled
            // turns it back on.
            applyButton.setEnabled(false);
            controller.onApplyPromoCode(promoCode);
        }
    }

    public void onInviteClicked(View view) {
        startActivity(InviteFriendsVariableActivity.newIntent(getActivity()));
    }

    public void setApplyEnabled(boolean enabled) {
        // The null check covers calls that arrive before onViewCreated has bound the views.
        if (applyButton != null) applyButton.setEnabled(enabled);
    }

    private void setController(OnboardingController controller) {
        this.controller = controller;
    }
}
