/*
 * Impression tied to an auction. It adds an auction id to the base fields, writes it to the
 * auction_id column, and appends it after the base fields when parcelled.
 */
package com.tornerex.impressions;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ImpressionObject$AuctionImpressionObject extends ImpressionObject
{
  /**
   * Its own CREATOR lets a parcel written from this class come back as this subclass and not as
   * the base type.
   */
  public static final Parcelable.Creator<ImpressionObject$AuctionImpressionObject> CREATOR = new ImpressionObject$AuctionImpressionObject$ParcelCreator();

  @SerializedName("auction_id")
  private long auctionId;

  public ImpressionObject$AuctionImpressionObject(long createdAt, long lotId, String source, long auctionId, int position, int total)
  {
    super(createdAt, lotId, source, position, total);
    this.auctionId = auctionId;
  }

  @Override
  public ContentValues toContentValues()
  {
    ContentValues values = super.toContentValues();
    values.put("auction_id", this.auctionId);
    return values;
  }

  @Override
  public int describeContents()
  {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags)
  {
    super.writeToParcel(dest, flags);
    dest.writeLong(this.auctionId);
  }

  protected ImpressionObject$AuctionImpressionObject(Parcel in) {
    super(in);
    // Read after super(in) because writeToParcel writes it after the base fields, and the two
    // orders must match.
    this.auctionId = in.readLong();
  }
}
