/*
 * Parcelable creator that rebuilds auction impressions through their Parcel constructor and makes
 * typed arrays of them.
 */
package com.tornerex.impressions;

import android.os.Parcel;
import android.os.Parcelable;

final class ImpressionObject$AuctionImpressionObject$ParcelCreator
  implements Parcelable.Creator<ImpressionObject$AuctionImpressionObject>
{
  @Override
  public ImpressionObject$AuctionImpressionObject createFromParcel(Parcel source)
  {
    return new ImpressionObject$AuctionImpressionObject(source);
  }

  @Override
  public ImpressionObject$AuctionImpressionObject[] newArray(int size) {
    return new ImpressionObject$AuctionImpressionObject[size];
  }
}
