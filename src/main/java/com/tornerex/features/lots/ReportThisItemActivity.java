/*
 * Lets a user report a lot by picking one of the server-supplied reasons and adding optional text.
 * onCreate asks the service manager for reasons and shows a spinner. The EventBus handler
 * onReportReasonsReceived then hides the spinner and builds one radio button per reason, in list
 * order. Checking any button enables the report button. Its click runs submitReport, which maps
 * the checked button's child index back to a reason key and posts it with the lot id from the
 * launching intent. A successful reply to that post closes the screen and shows a toast.
 */
package com.tornerex.features.lots;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Toast;

import com.tornerex.R;
import com.tornerex.base.BaseActivity;
import com.tornerex.exceptions.lot.ReportItemException;
import com.tornerex.models.lots.ReportReasons;
import com.tornerex.utils.AnalyticsUtil;

import java.util.AbstractMap;
import java.util.Locale;
import java.util.UUID;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ReportThisItemActivity extends BaseActivity {

    /**
     * Intent extra key: createIntent writes the id under it, and submitReport reads it back,
     * defaulting to 0 when absent.
     */
    public static String lotIdExtra = "lot_id";

    private RadioGroup reasonsGroup;
    private ProgressBar progressBar;
    private ScrollView itemContainer;
    private EditText reasonsTextBox;
    private Button reportButton;
    /**
     * The last reasons received; their list order matches the radio buttons' child order, which
     * submitReport depends on.
     */
    private ReportReasons reportReasons;

    public static Intent createIntent(Context context, long slotId) {
        Intent intent = new Intent(context, ReportThisItemActivity.class);
        intent.putExtra(lotIdExtra, slotId);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_this_item);

        reasonsGroup = (RadioGroup) findViewById(R.id.report_this_item_reasons);
        progressBar = (ProgressBar) findViewById(R.id.progress_circle);
        itemContainer = (ScrollView) findViewById(R.id.report_item_container);
        reasonsTextBox = (EditText) findViewById(R.id.reasons_text_box);
        reportButton = (Button) findViewById(R.id.report_item_button);

        findViewById(R.id.report_item_button).setOnClickListener(this::onReportButtonClick);

        // Reasons arrive asynchronously through onReportReasonsReceived
        getServiceManager().fetchReportReasons();
        showLoading();

        // Any checked reason enables the report button; nothing here disables it again.
        reasonsGroup.setOnCheckedChangeListener(this::onReasonChecked);
    }

    private void onReportButtonClick(View v) {
        submitReport();
    }

    private void onReasonChecked(RadioGroup radioGroup, int i) {
        reportButton.setEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReportReasonsReceived(ReportReasons reasons) {

        hideLoading();

        // A null event leaves the existing buttons untouched, with the loading view already
        // hidden.
        reportReasons = reasons;
        if (reportReasons != null) {
            // Cleared first so that a repeated delivery rebuilds the buttons rather than
            // appending, keeping each button's index equal to its reason's index.
            reasonsGroup.removeAllViews();
            for (AbstractMap.SimpleEntry<String, String> reason : reportReasons.getReasons()) {
                RadioButton button = new RadioButton(this);
                button.setText(reason.getValue());
                reasonsGroup.addView(button);
            }
        }
    }

    @Override
    public void onServiceResponseSuccess(UUID reportUuid, String path, Parcelable extras) {
        switch (path) {
            // Only the reply to the report post is handled; replies for any other path are ignored
            // here.
            case "post_report_this_item":
                finish();
                hideLoading();
                Toast.makeText(this, getString(R.string.report_this_item_received_text), Toast.LENGTH_SHORT).show();
                break;
        }
    }

    public void submitReport() {

        int selectId = reasonsGroup.getCheckedRadioButtonId();
        View selectedRadioButton = reasonsGroup.findViewById(selectId);
        // With nothing checked this gives -1, which falls to the else branch. Example: with three
        // reasons and the third one checked, the index is 2 and the key of reason 2 is sent.
        int selectPosition = reasonsGroup.indexOfChild(selectedRadioButton);

        if (selectPosition >= 0 && selectPosition < reportReasons.getReasons().size()) {
            showLoading();
            this.getServiceManager().reportItem(
                    getIntent().getLongExtra(lotIdExtra, 0),
                    reportReasons.getReasons().get(selectPosition).getKey(),
                    reasonsTextBox.getText().toString());
        } else {
            // An out-of-range index sends nothing and only logs the index and the reasons for
            // analytics; the form stays as it is.
            AnalyticsUtil.logException(ReportItemException.fromMessage(
                    String.format(Locale.US,
                            "Invalid reason selected. Index: %d - Reasons: %s",
                            selectPosition,
                            reportReasons)));
        }
    }

    private void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
        itemContainer.setVisibility(View.GONE);
    }

    private void hideLoading() {
        progressBar.setVisibility(View.GONE);
        itemContainer.setVisibility(View.VISIBLE);
    }
}
