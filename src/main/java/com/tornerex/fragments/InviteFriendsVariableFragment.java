/*
 * Shows an invite screen with two share routes: a system share sheet carrying hook text, an invite
 * url and an image, and a Facebook link share. Both routes build their invite url from the source
 * argument plus a channel code. Facebook results come back through onActivityResult into
 * callbackManager. An access token tracker created in onResume retries the Facebook share once the
 * user is logged in, and taps and outcomes are reported to analytics.
 */
package com.tornerex.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.tornerex.R;
import com.tornerex.assets.AssetManager;
import com.tornerex.models.User;
import com.tornerex.models.containers.AssetsContainer;
import com.tornerex.providers.ShareImageProvider;
import com.tornerex.utils.AnalyticsUtil;
import com.tornerex.utils.FacebookUtil;
import com.tornerex.utils.GeneralUtils;
import com.tornerex.utils.Logger;
import com.tornerex.utils.LoggedInUtils;
import com.tornerex.widgets.InviteFriendsVariableView;

import java.util.ArrayList;
import java.util.List;

/**
 * A fragment that allows the user to start the process of sharing the app with other people.
 */
public class InviteFriendsVariableFragment extends BaseFragment {
   public static final String TAG = InviteFriendsVariableFragment.class.getName();

   private static final String ARG_SOURCE = TAG + ".arg.source";

   /**
    * Instantiate the fragment.
    *
    * @param source The location where the user reached this page, used for analytics.
    */
   public static final InviteFriendsVariableFragment newInstance(String source) {
      InviteFriendsVariableFragment fragment = new InviteFriendsVariableFragment();
      Bundle args = new Bundle();
      args.putString(ARG_SOURCE, source);
      fragment.setArguments(args);
      return fragment;
   }

   /**
    * Source read from the arguments in onCreate without a null check, so the fragment has to be
    * built through newInstance.
    */
   private String source;
   private boolean facebookSharePending = false;
   private CallbackManager callbackManager;
   private AccessTokenTracker accessTokenTracker;

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      // Track the view only when the fragment is first created
      if (savedInstanceState == null) {
         AnalyticsUtil.trackInviteView("view");
      }

      source = getArguments().getString(ARG_SOURCE);
      callbackManager = CallbackManager.Factory.create();
   }

   @Override
   public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      return inflater.inflate(R.layout.fragment_invite_friends_variable, container, false);
   }

   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);

      InviteFriendsVariableView vwInviteFriendsVariable = (InviteFriendsVariableView) view.findViewById(R.id.vw_invite_friends_variable);
      // Each button records its tap before starting its share.
      vwInviteFriendsVariable.setFacebookOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            AnalyticsUtil.trackInviteEvent("tap", "facebook");
            shareToFacebook();
         }
      });

      vwInviteFriendsVariable.setShareOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            AnalyticsUtil.trackInviteEvent("tap", "other");
            shareViaIntent();
         }
      });
   }

   /**
    * The read-uri grant lets the chosen app open the image stream. The text is the hook copy, or
    * an empty string when no copy is loaded, then a newline and the url tagged "ot".
    */
   final void shareViaIntent() {
      AssetsContainer.InvitationsCopy instructions = AssetManager.getInstance().getInvitationsCopy();
      Intent intent = new Intent(Intent.ACTION_SEND);
      intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
      intent.setType("image/png");
      String subjectTitle;
      User user = LoggedInUtils.getUser();
      // Logged-out users get a generic subject, and others get one that names them.
      if (user == null) {
         subjectTitle = "Check out Bidhaven";
      } else {
         subjectTitle = user.getName() + " thinks you'll like Bidhaven";
      }
      intent.putExtra(Intent.EXTRA_SUBJECT, subjectTitle);
      intent.putExtra(Intent.EXTRA_TITLE, subjectTitle);
      String body = (instructions != null) ? instructions.hook : "";
      String url = GeneralUtils.getInviteUrl(source, "ot");
      intent.putExtra(Intent.EXTRA_TEXT, body + "\n" + url);
      intent.putExtra(Intent.EXTRA_STREAM, ShareImageProvider.getInviteImageUri());
      Activity activity = getActivity();
      activity.startActivity(Intent.createChooser(intent, "How do you want to share?"));
   }

   @Override
   public void onResume() {
      super.onResume();
      // One tracker is kept until onDestroy, so a token change made on another screen, for example
      // by login, still retries the share.
      if (accessTokenTracker == null) {
         accessTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
               retryFacebookShare();
            }
         };
      }
   }

   @Override
   public void onDestroy() {
      super.onDestroy();
      if (accessTokenTracker != null) {
         accessTokenTracker.stopTracking();
         accessTokenTracker = null;
      }
   }

   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
      // Passes results into callbackManager, which shareLink received, so the share callback below
      // can run.
      super.onActivityResult(requestCode, resultCode, data);
      callbackManager.onActivityResult(requestCode, resultCode, data);
   }

   /**
    * Shares again only when logged in; a token change that leaves the user logged out is ignored.
    */
   final void retryFacebookShare() {
      if (FacebookUtil.isLoggedIn()) {
         facebookSharePending = false;
         shareToFacebook();
      }
   }

   final void shareToFacebook() {
      // The tracker can fire while this fragment is not resumed, and such calls are dropped.
      if (!isResumed()) {
         return;
      }

      List<String> permissionNeeds = new ArrayList<>();
      permissionNeeds.add("publish_actions");

      AssetsContainer.InvitationsCopy instructions = AssetManager.getInstance().getInvitationsCopy();
      // Without invitation copy there is no message, so nothing is shared.
      if (instructions == null) {
         return;
      }
      String title = getString(R.string.share_on_facebook_swipe_message);
      String webUrl = GeneralUtils.getInviteUrl(source, "fb");
      String message = instructions.hook;
      String imageUri = AssetManager.getInstance().getPathToShareImage();
      // A missing image path is reported, but the share still goes ahead.
      if (TextUtils.isEmpty(imageUri)) {
         logShareError("Failed to get pathToShareImage: tornerex_share");
      }
      FacebookUtil.shareLink(this, title, webUrl, message, imageUri, callbackManager, new FacebookCallback() {
         @Override
         public void onSuccess(Object result) {
            handleShareResult((Sharer.Result) result);
         }

         public void handleShareResult(Sharer.Result result) {
            // Only a result with a post id counts as a completed share.
            if (!TextUtils.isEmpty(result.getPostId())) {
               logFacebookShare();
            }
         }

         @Override
         public void onCancel() {
            Logger.d("Cancel");
         }

         @Override
         public void onError(FacebookException e) {
            logShareError(e.getMessage());
         }
      });
   }

   final void logFacebookShare() {
      AnalyticsUtil.trackInviteEvent("share", "facebook");
   }

   /**
    * Wraps the message in an exception so it can be reported as an error.
    */
   final void logShareError(String error) {
      AnalyticsUtil.reportError(new RuntimeException(error));
   }
}
