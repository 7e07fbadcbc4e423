package com.tornerex.features.share;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.tornerex.R;
import com.tornerex.base.BaseActivity;
import com.tornerex.domain.model.user.User;
import com.tornerex.domain.repository.UserManager;
import com.tornerex.features.share.widget.InviteFriendsVariableView;
import com.tornerex.managers.AssetManager;
import com.tornerex.managers.InvitationsCopy;
import com.tornerex.utils.GeneralUtils;

/**
 * The invite screen, started by the drawer's invite entry and the invite nag: share buttons
 * (Facebook, or any app through the chooser), the user's unique link to copy, and the
 * how-it-works steps from the assets.
 */
public class InviteFriendsVariableActivity extends BaseActivity {

    public static Intent newIntent(Context context) {
        return new Intent(context, InviteFriendsVariableActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_friends_variable);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        InviteFriendsVariableView inviteView = findViewById(R.id.vw_invite_friends_variable);
        inviteView.setFacebookOnClickListener(v -> shareToFacebook());
        inviteView.setShareOnClickListener(v -> shareViaIntent());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up leaves the screen like Back.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The hook text and the link, to any app that takes text; the subject names the user.
     */
    final void shareViaIntent() {
        User user = UserManager.INSTANCE.getCurrentUser();
        String subject = user == null || user.getName() == null
                ? getString(R.string.invite_share_subject)
                : getString(R.string.invite_share_subject_from, user.getName());
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TITLE, subject);
        intent.putExtra(Intent.EXTRA_TEXT, getHook() + "\n" + GeneralUtils.getInviteLink(this, "inv", "ot"));
        startActivity(Intent.createChooser(intent, getString(R.string.invite_share_chooser)));
    }

    final void shareToFacebook() {
        ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(GeneralUtils.getInviteLink(this, "inv", "fb")))
                .setQuote(getHook())
                .build();
        ShareDialog.show(this, content);
    }

    private String getHook() {
        InvitationsCopy copy = AssetManager.getInvitationsCopy();
        return copy != null && copy.getHook() != null ? copy.getHook() : "";
    }
}
