/*
 * Parcelable creator that rebuilds catalog impressions through their Parcel constructor and makes
 * typed arrays of them.
 */
package com.tornerex.impressions;

import android.os.Parcel;
import android.os.Parcelable;

final class ImpressionObject$CatalogImpressionObject$ParcelCreator
  implements Parcelable.Creator<ImpressionObject$CatalogImpressionObject>
{
  @Override
  public ImpressionObject$CatalogImpressionObject createFromParcel(Parcel source)
  {
    return new ImpressionObject$CatalogImpressionObject(source);
  }

  @Override
  public ImpressionObject$CatalogImpressionObject[] newArray(int size) {
    return new ImpressionObject$CatalogImpressionObject[size];
  }
}
