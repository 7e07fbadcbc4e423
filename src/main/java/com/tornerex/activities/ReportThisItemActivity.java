/*
 * Lets the user report a lot by choosing a reason and adding free text. onCreate requests the
 * reason list through the rest service manager and shows the spinner. onResult dispatches on the
 * string in resultData: it either fills the radio group from the returned keys, or closes the
 * screen with a toast after a report is posted. reportThitItem, wired to the button, sends the lot
 * id, the checked reason's key and the text box contents. showProgress and hideProgress swap the
 * spinner and the form.
 */
package com.tornerex.activities;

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

import butterknife.ButterKnife;

import com.tornerex.R;

import java.util.ArrayList;
import java.util.UUID;

public class ReportThisItemActivity extends BaseActivity {

    public static String lotIdExtra = "lot_id";

    /**
     * Reason keys in the order the radio buttons were added, so a button's child index picks its
     * key.
     */
    private ArrayList<String> reportReasons;

    RadioGroup reportReasonGroup;
    ProgressBar progressCircle;
    ScrollView reportItemContainer;
    EditText reasonsTextBox;
    Button reportItemButton;

    public static Intent createIntent(Context context, String lotId) {

        Intent intent = new Intent(context, ReportThisItemActivity.class);
        intent.putExtra(lotIdExtra, lotId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_this_item);
        ButterKnife.inject(this);

        // Get the list of report reasons
        getRestServiceManager().getReportReasons();
        showProgress();

        reportReasonGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                reportItemButton.setEnabled(true);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    @Override
    public void onResult(UUID requestId, String resultData, Parcelable resultReceiver) {

        // resultData names the finished request; any other name matches no case and is ignored.
        switch (resultData) {
            case "get_report_reasons":
                hideProgress();
                Bundle responseBundle = (Bundle) resultReceiver;
                reportReasons = responseBundle.getStringArrayList("report_reasons");
                if (reportReasons != null) {
                    for (String reason : reportReasons) {
                        String reasonString = "";
                        // Turn the underscore-separated key into capitalized, space-separated words
                        String[] words = reason.split("_");
                        for (int i=0; i < words.length; i++) {
                            reasonString += words[i].substring(0, 1).toUpperCase() + words[i].substring(1) + " ";
                        }
                        // reportThitItem maps the checked button back by child position, so the
                        // group must hold only these buttons, in this order.
                        RadioButton button = new RadioButton(this);
                        button.setText(reasonString);
                        reportReasonGroup.addView(button);
                    }
                }
                break;

            case "post_report_this_item":
                finish();
                hideProgress();
                Toast.makeText(ReportThisItemActivity.this, getString(R.string.report_submitted), Toast.LENGTH_SHORT).show();
                break;
        }
    }

    public void reportThitItem() {

        // The checked id is resolved to its view and then to its child index, which is the
        // position of its key in reportReasons.
        int radioButtonID = reportReasonGroup.getCheckedRadioButtonId();
        View radioButton = reportReasonGroup.findViewById(radioButtonID);
        int index = reportReasonGroup.indexOfChild(radioButton);
        showProgress();
        // The lot id comes from the launch extra set by createIntent, and the reply arrives in
        // onResult as post_report_this_item.
        getRestServiceManager().reportItem(getIntent().getStringExtra(lotIdExtra), reportReasons.get(index), reasonsTextBox.getText().toString());
    }

    private void showProgress() {

        progressCircle.setVisibility(View.VISIBLE);
        reportItemContainer.setVisibility(View.GONE);
    }

    private void hideProgress() {

        progressCircle.setVisibility(View.GONE);
        reportItemContainer.setVisibility(View.VISIBLE);
    }

}
