/*
 * Impression tied to a catalog. It adds a catalog id to the base fields, writes it to the
 * catalog_id column, and appends it after the base fields when parcelled.
 */
package com.tornerex.impressions;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ImpressionObject$CatalogImpressionObject extends ImpressionObject
{
  /**
   * Its own CREATOR lets a parcel written from this class come back as this subclass and not as
   * the base type.
   */
  public static final Parcelable.Creator<ImpressionObject$CatalogImpressionObject> CREATOR = new ImpressionObject$CatalogImpressionObject$ParcelCreator();

  @SerializedName("catalog_id")
  private long catalogId;

  public ImpressionObject$CatalogImpressionObject(long createdAt, long lotId, String source, long catalogId, int position, int total)
  {
    super(createdAt, lotId, source, position, total);
    this.catalogId = catalogId;
  }

  @Override
  public ContentValues toContentValues()
  {
    ContentValues values = super.toContentValues();
    values.put("catalog_id", this.catalogId);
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
    dest.writeLong(this.catalogId);
  }

  protected ImpressionObject$CatalogImpressionObject(Parcel in) {
    super(in);
    // Read after super(in) because writeToParcel writes it after the base fields, and the two
    // orders must match.
    this.catalogId = in.readLong();
  }
}
