/*
 * Pages through onboarding steps with one fragment per step, kept in a mutable list that starts
 * with only SIGN_UP. getItem maps each step to its fragment type: INTRODUCTION gets its layout,
 * and steps without a dedicated fragment fall through to the generic step fragment. Because
 * getItemPosition answers POSITION_NONE, each notifyDataSetChanged makes the pager recreate its
 * pages. That is how addSelectCountryStep and addPromoStep change the visible sequence, and the
 * caller must notify after calling them. The index and isX helpers let callers find steps or test
 * a position.
 */
package com.tornerex.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.tornerex.R;
import com.tornerex.assets.AssetManager;
import com.tornerex.fragments.OnBoardingStepFragment;
import com.tornerex.fragments.PromoCodeEntryFragment;
import com.tornerex.fragments.SelectCountryFragment;
import com.tornerex.fragments.SignupFragment;

import java.util.ArrayList;
import java.util.List;

public class OnboardingAdapter extends FragmentStatePagerAdapter {

    private List<OnBoardingStep> steps;

    public OnboardingAdapter(FragmentManager fm, boolean tutorial) {
        super(fm);
        // getShortOnboardingSteps returns a new ArrayList, so each adapter can add steps without
        // affecting another.
        this.steps = OnBoardingStep.getShortOnboardingSteps();
    }

    @Override
    public Fragment getItem(int position) {
        final OnBoardingStep step = steps.get(position);
        Fragment currentFragment;
        switch (step) {
            case INTRODUCTION:
                currentFragment = OnBoardingStepFragment.newInstance(step, step.getLayoutResId());
                break;
            case SIGN_UP:
                AssetManager.getInstance().getVariants();
                currentFragment = SignupFragment.newInstance();
                break;
            case SELECT_COUNTRY:
                currentFragment = SelectCountryFragment.newInstance();
                break;
            case PROMO:
                currentFragment = PromoCodeEntryFragment.newInstance();
                break;
            default:
                // Steps without a dedicated fragment, such as AUCTION or BIDS, get the generic
                // step fragment built from the step alone.
                currentFragment = OnBoardingStepFragment.newInstance(step);
                break;
        }
        return currentFragment;
    }

    @Override
    public int getItemPosition(Object object) {
        // Marks every page stale on each notifyDataSetChanged, so inserted steps show at their new
        // positions instead of the old fragments being reused in place.
        return FragmentStatePagerAdapter.POSITION_NONE;
    }

    @Override
    public int getCount() {
        return steps.size();
    }

    /**
     * Returns -1 when the step list holds no SIGN_UP.
     */
    public int getSignUpIndex() {
        return steps.indexOf(OnBoardingStep.SIGN_UP);
    }

    public int getPromoIndex() {
        return steps.indexOf(OnBoardingStep.PROMO);
    }

    public boolean isIntroduction(int position) {
        // steps.get throws for a position outside the list; the same holds for the other isX
        // checks.
        return OnBoardingStep.INTRODUCTION.equals(steps.get(position));
    }

    public boolean isSignUp(int position) {
        return OnBoardingStep.SIGN_UP.equals(steps.get(position));
    }

    public boolean isSelectCountry(int position) {
        return OnBoardingStep.SELECT_COUNTRY.equals(steps.get(position));
    }

    public boolean isPromo(int position) {
        return OnBoardingStep.PROMO.equals(steps.get(position));
    }

    public void addSelectCountryStep() {
        // Inserts at index 1, which needs at least one step present. On the initial list of
        // SIGN_UP alone, the result is SIGN_UP, SELECT_COUNTRY.
        steps.add(1, OnBoardingStep.SELECT_COUNTRY);
    }

    public void addPromoStep() {
        // Appends at the end. Calling it twice adds PROMO twice, and getPromoIndex then finds the
        // first.
        steps.add(OnBoardingStep.PROMO);
    }

    /**
     * A step carries either a layout id, or title, message and background ids. Ids that are not
     * set stay 0, as with SIGN_UP, SELECT_COUNTRY and PROMO, which take no resources.
     */
    public enum OnBoardingStep {
        INTRODUCTION(R.layout.fragment_onboarding_intro),
        AUCTION(R.string.onboarding_auctions_title, R.string.onboarding_auctions_text, R.drawable.img_onboarding_auctions_40),
        BIDS(R.string.onboarding_bids_title, R.string.onboarding_bids_text, R.drawable.img_onboarding_bids_40),
        BUY_NOW(R.string.onboarding_buynow_title, R.string.onboarding_buynow_text, R.drawable.img_onboarding_buynow_40),
        REMINDERS(R.string.onboarding_reminders_title, R.string.onboarding_reminders_text, R.drawable.img_onboarding_reminders_40),
        SIGN_UP,
        SELECT_COUNTRY,
        PROMO,
        GOD_MODE_AUCTION(R.string.onboarding_auctions_title, R.string.onboarding_auctions_text, R.drawable.img_onboarding_auctions),
        GOD_MODE_BIDS(R.string.onboarding_bids_title, R.string.onboarding_bids_text, R.drawable.img_onboarding_bids);

        private int mTitleResId;
        private int mMessageResId;
        private int mBackgroundDrawableResId;
        private int mLayoutResId;

        OnBoardingStep() {
        }

        OnBoardingStep(int titleResId, int messageResId, int backgroundDrawableResId) {
            mTitleResId = titleResId;
            mMessageResId = messageResId;
            mBackgroundDrawableResId = backgroundDrawableResId;
        }

        OnBoardingStep(int layoutResId) {
            mLayoutResId = layoutResId;
        }

        public int getTitleResId() {
            return mTitleResId;
        }

        public int getLayoutResId() {
            return mLayoutResId;
        }

        public int getMessageResId() {
            return mMessageResId;
        }

        public int getBackgroundDrawableResId() {
            return mBackgroundDrawableResId;
        }

        private List<OnBoardingStep> sFullOnboarding;

        private List<OnBoardingStep> sShortOnboarding;

        private List<OnBoardingStep> sTutorial;

        private List<OnBoardingStep> sQuickOnboarding;

        /**
         * Builds a new list on each call, containing only SIGN_UP.
         */
        public static List<OnBoardingStep> getShortOnboardingSteps() {
            List<OnBoardingStep> shortOnboardingSteps = new ArrayList<>();
            shortOnboardingSteps.add(SIGN_UP);
            return shortOnboardingSteps;
        }
    }

}
