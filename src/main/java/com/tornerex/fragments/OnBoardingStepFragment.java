/*
 * Shows one onboarding step: newInstance stores the step and an optional layout in the arguments
 * bundle, onCreate reads them back with a fallback to the default step layout, and onCreateView
 * inflates that layout. ButterKnife injects the optional views once the view exists, and only for
 * the default layout does onActivityCreated fill the title, message and a background image scaled
 * to the screen width through Picasso.
 */
package com.tornerex.fragments;

import android.graphics.Point;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;
import com.tornerex.R;
import com.tornerex.adapters.OnboardingAdapter;
import com.tornerex.utils.GeneralUtils;
import com.tornerex.widgets.tophatterfontviews.TornerexTextView;

/**
 * Displays a single onboarding step.
 */
public class OnBoardingStepFragment extends Fragment {

    private final static String TAG = OnBoardingStepFragment.class.getName();
    /**
     * The keys carry the class name as a prefix, which keeps them distinct from other entries in
     * the bundle.
     */
    private final static String ARG_LAYOUT = TAG + ".arg.layout";
    private final static String ARG_STEP = TAG + ".arg.step";

    ImageView backgroundImage;
    TornerexTextView titleText;
    TornerexTextView messageText;

    OnboardingAdapter.OnBoardingStep step;
    private int layoutRes;

    /**
     * View.NO_ID means no custom layout, so onCreate picks the default one.
     */
    public static OnBoardingStepFragment newInstance(final OnboardingAdapter.OnBoardingStep step) {
        return newInstance(step, View.NO_ID);
    }

    public static OnBoardingStepFragment newInstance(final OnboardingAdapter.OnBoardingStep step, final int layoutRes) {
        final OnBoardingStepFragment stepFragment = new OnBoardingStepFragment();
        final Bundle args = new Bundle();
        // The layout key is left out rather than stored as NO_ID, which is what onCreate's
        // containsKey check relies on.
        if(layoutRes != View.NO_ID) {
            args.putSerializable(ARG_LAYOUT, layoutRes);
        }
        args.putSerializable(ARG_STEP, step);
        stepFragment.setArguments(args);
        return stepFragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle args = getArguments();
        // Without arguments, layoutRes stays 0 and step stays null, so instances are meant to come
        // from newInstance.
        if (args != null) {
            if (args.containsKey(ARG_LAYOUT)) {
                layoutRes = args.getInt(ARG_LAYOUT);
            } else {
                layoutRes = R.layout.layout_onboarding_step;
            }
            step = (OnboardingAdapter.OnBoardingStep) args.getSerializable(ARG_STEP);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(layoutRes, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.inject(this, view);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Custom layouts get no text or image binding here; only the default layout is filled.
        if (R.layout.layout_onboarding_step == layoutRes) {
            titleText.setText(step.getTitleResId());
            messageText.setText(step.getMessageResId());

            final Point screenSize = GeneralUtils.getScreenSize(getActivity());
            // Picasso loads the drawable asynchronously and applies the width scaling before
            // setting the result on the image view.
            Picasso.get()
                    .load(step.getBackgroundDrawableResId())
                    .transform(new OnBoardingStepFragment$ScaleToScreenWidth(this, screenSize))
                    .into(backgroundImage);
        }
    }
}
