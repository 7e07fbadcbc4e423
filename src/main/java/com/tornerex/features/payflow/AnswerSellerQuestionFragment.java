/*
 * Shows the seller's question for a lot and collects the buyer's answer, beside a child lot
 * summary and a size chart when the summary carries a product. The PaymentSummary and any earlier
 * note arrive as arguments from newInstance and are read in onCreate before the view is built. The
 * answer is passed on through PaymentNoteEnteredReceiver.sendPaymentNote, from either the Next
 * menu item or the keyboard's Done action. Next is enabled only while the field has text, kept in
 * step by a text watcher and by onPrepareOptionsMenu. The soft keyboard is requested when the view
 * is created and hidden in onPause.
 */
package com.tornerex.features.payflow;

import android.content.Context;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.tornerex.R;
import com.tornerex.analytics.THAnalytics;
import com.tornerex.analytics.UserEventBuilder;
import com.tornerex.base.BaseFragment;
import com.tornerex.features.lots.widget.ProductSizeChartView;
import com.tornerex.features.payflow.model.PaymentSummary;
import com.tornerex.receivers.PaymentNoteEnteredReceiver;

/**
 * Fragment that lets the buyer answer the seller's question for a lot
 */
public class AnswerSellerQuestionFragment extends BaseFragment {
    private PaymentSummary paymentSummary;

    private static final String paymentSummaryArg = AnswerSellerQuestionFragment.class.getName() + ".param.payment_summary";
    private static final String savedNoteArg = AnswerSellerQuestionFragment.class.getName() + ".param.saved_note";

    private EditText answerField;

    private MenuItem nextMenuItem;

    private String savedNote;

    /**
     * The note is an earlier answer to put back in the field; when it is null or empty the field
     * starts blank.
     */
    public static AnswerSellerQuestionFragment newInstance(PaymentSummary paymentSummary,
                                                           String note) {
        AnswerSellerQuestionFragment answerSellerQuestionFragment = new AnswerSellerQuestionFragment();

        Bundle args = new Bundle();
        args.putParcelable(paymentSummaryArg, paymentSummary);
        args.putString(savedNoteArg, note);
        answerSellerQuestionFragment.setArguments(args);

        return answerSellerQuestionFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        if (getArguments() != null) {
            this.paymentSummary = getArguments().getParcelable(paymentSummaryArg);
            savedNote = getArguments().getString(savedNoteArg);
        }
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        return inflater.inflate(R.layout.fragment_answer_seller_question, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Child fragments are restored on recreation, so the lot box is added only when none with
        // its tag exists yet.
        if (getChildFragmentManager().findFragmentByTag(LotBoxFragment.CLASS_NAME) == null) {
            getChildFragmentManager().beginTransaction()
                    .add(com.tornerex.R.id.fragment_lot_details_box, LotBoxFragment.newInstance(paymentSummary, false, true), LotBoxFragment.CLASS_NAME)
                    .commit();
        }

        answerField = (EditText) getView().findViewById(R.id.edit_answer);

        if (!TextUtils.isEmpty(savedNote)) {
            answerField.setText(savedNote);
        }

        answerField.setFocusable(true);
        answerField.setFocusableInTouchMode(true);

        // The keyboard is requested only while attached to an activity, since the
        // InputMethodManager is fetched from it.
        if (getActivity() != null) {
            answerField.requestFocus();
            InputMethodManager imm = (InputMethodManager)
                    getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(answerField, InputMethodManager.SHOW_IMPLICIT);
        }

        answerField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps Next in step with the text; nextMenuItem is assigned in
                // onPrepareOptionsMenu.
                nextMenuItem.setEnabled(answerField.getText().length() > 0);
            }
        });


        ((TextView) view.findViewById(R.id.txt_seller_question)).setText(paymentSummary.getPrompt());

        answerField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // Done sends the current text straight away, without the analytics event that the
                // Next item tracks.
                if (id == EditorInfo.IME_ACTION_DONE) {
                    PaymentNoteEnteredReceiver.sendPaymentNote(getContext(),
                            answerField.getText().toString());

                    return true;
                }

                return false;
            }
        });

        ProductSizeChartView sizeChartView = (ProductSizeChartView) view.findViewById(R.id.sizing_chart);

        // Without a product there are no sizing ratings to show, so the chart is hidden.
        if (paymentSummary.getProduct() != null) {
            sizeChartView.setSizingRatings(paymentSummary.getProduct().getSizingRatings());
        } else {
            sizeChartView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Tracked only on first creation, not after the fragment is restored from saved state.
        if (savedInstanceState == null) {
            THAnalytics.INSTANCE.track(UserEventBuilder.create("user_seller_question")
                    .withLotId(paymentSummary.getLotId())
                    .withProperty("invoice_id", paymentSummary.getInvoiceId())
                    .build());
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Inflated once, since onPrepareOptionsMenu can run repeatedly on the same menu.
        if (menu.findItem(R.id.action_next) == null) {
            getActivity().getMenuInflater().inflate(R.menu.menu_seller_question, menu);
        }
        nextMenuItem = menu.findItem(R.id.action_next);

        if (nextMenuItem != null) {
            nextMenuItem.setVisible(true);
            // Enabled only when the answer has content; the text watcher keeps it updated.
            nextMenuItem.setEnabled(answerField != null && answerField.getText().length() > 0);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_next:
                THAnalytics.INSTANCE.track(UserEventBuilder.create("user_seller_question_click")
                        .withLotId(paymentSummary.getLotId())
                        .withProperty("invoice_id", paymentSummary.getInvoiceId())
                        .build());
                PaymentNoteEnteredReceiver.sendPaymentNote(getContext(), answerField.getText()
                        .toString());

                return true;
            case android.R.id.home:
                getActivity().onBackPressed();
                return true;

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Hides the keyboard opened in onViewCreated whenever the fragment leaves the foreground.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService
                (Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(answerField.getWindowToken(), 0);
    }
}
