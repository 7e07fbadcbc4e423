/*
 * Shows a lot's title, image and seller name in a header, and opens the lot screen when the
 * details view is tapped. createView fills the injected views from the private title, image url
 * and seller fields, so their values at view creation are what appears.
 */
package com.tornerex.fragments;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;
import com.tornerex.R;
import com.tornerex.activities.LotActivity;
import com.tornerex.models.Lot;
import com.tornerex.utils.ImageUtils;

public class LotHeaderFragment extends BaseFragment {
   private String lotTitle;

   private String lotImageUrl;

   private String sellerName;

   private Lot lot;

   ImageView lotImageView;

   TextView lotTitleView;

   TextView sellerView;

   TextView viewDetailsView;

   @Override
   public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View rootView = inflater.inflate(R.layout.fragment_lot_header, container, false);
      ButterKnife.a(this, rootView);

      lotTitleView.setText(lotTitle);
      // The image load is skipped when there is no url, leaving the image view as the layout has
      // it.
      if (lotImageUrl != null) {
         Picasso.a(getActivity())
                .a(ImageUtils.getImageUrl(lotImageUrl))
                .a(ImageUtils.getTransformation())
                .b()
                .d()
                .a(R.drawable.placeholder)
                .a(lotImageView);
      }
      // The seller line is written only for a non-empty name, and the formatted string is parsed
      // as HTML so its markup shows as styling.
      if (sellerName != null && !sellerName.equals("")) {
         String seller = getString(R.string.sold_by, sellerName);
         sellerView.setText(Html.fromHtml(seller));
      }

      return rootView;
   }

   /**
    * Needs lot to be set before the details view is tapped; it passes the lot's auction id and id
    * to LotActivity.
    */
   void openLotActivity() {
      startActivity(LotActivity.createIntent(getActivity(), lot.getAuctionId(),
            lot.getId(), getString(R.string.action_store), "order", 0));
   }
}
