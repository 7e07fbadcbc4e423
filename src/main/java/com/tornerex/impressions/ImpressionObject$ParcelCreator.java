/*
 * Parcelable creator for plain impressions, rebuilding one through the protected Parcel
 * constructor and making typed arrays.
 */
package com.tornerex.impressions;

import android.os.Parcel;
import android.os.Parcelable;

final class ImpressionObject$ParcelCreator
  implements Parcelable.Creator<ImpressionObject>
{
  @Override
  public ImpressionObject createFromParcel(Parcel source)
  {
    return new ImpressionObject(source);
  }

  @Override
  public ImpressionObject[] newArray(int size) {
    return new ImpressionObject[size];
  }
}
