/*
 * Impression of a lot from a source, with an optional list position and total. It can be written
 * to the impressions table, rebuilt from a cursor row, or passed in a parcel, and fromCursor picks
 * the plain, auction or catalog type from the id columns. viewedAt is always derived from
 * createdAt.
 */
package com.tornerex.impressions;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.concurrent.TimeUnit;

public class ImpressionObject implements Parcelable {
  public static final Creator<ImpressionObject> CREATOR = new ImpressionObject$ParcelCreator();
  /**
   * Millisecond timestamp as passed in; it is stored in created_at and parcelled, while viewedAt
   * is recomputed from it.
   */
  private long createdAt;

  @SerializedName("viewed_at") private long viewedAt;

  @SerializedName("lot_id") private long lotId;

  @SerializedName("source") private String source;

  @SerializedName("position") private int position;

  @SerializedName("total") private int total;

  public ImpressionObject(long viewedAt, long lotId, String source) {
    this.createdAt = viewedAt;
    // Truncates to whole seconds, so 1700 ms becomes 1.
    this.viewedAt = TimeUnit.MILLISECONDS.toSeconds(viewedAt);
    this.lotId = lotId;
    this.source = source;
  }

  /**
   * With the three-argument constructor, position and total stay 0.
   */
  public ImpressionObject(long viewedAt, long lotId, String source, int position, int total) {
    this(viewedAt, lotId, source);
    this.position = position;
    this.total = total;
  }

  public long getLotId() {
    return this.lotId;
  }

  public int getPosition() {
    return this.position;
  }

  /**
   * The base writes no auction or catalog id, which leaves those columns unset; subclasses add
   * their own id to these values.
   */
  public ContentValues toContentValues() {
    ContentValues values = new ContentValues();
    values.put("created_at", this.createdAt);
    values.put("lot_id", this.lotId);
    values.put("source", this.source);
    values.put("impression_position", this.position);
    values.put("total", this.total);
    return values;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if ((o == null) || (getClass() != o.getClass())) {
      return false;
    }

    ImpressionObject that = (ImpressionObject)o;

    // viewedAt is not compared, since it follows from createdAt.
    if ((this.createdAt != that.createdAt) || (this.lotId != that.lotId) || (this.position != that.position) || (this.total != that.total)) {
      return false;
    }
    return this.source != null ? this.source.equals(that.source) : that.source == null;
  }

  @Override
  public int hashCode()
  {
    // Each long is folded to an int by XOR of its high and low halves, then the fields are mixed
    // with 31. For createdAt 1, lotId 2, a null source, position 3 and total 4, the steps give 1,
    // 33, 1023, 31716 and then 983200.
    int result = (int)(this.createdAt ^ this.createdAt >>> 32);
    result = 31 * result + (int)(this.lotId ^ this.lotId >>> 32);
    result = 31 * result + (this.source != null ? this.source.hashCode() : 0);
    result = 31 * result + this.position;
    result = 31 * result + this.total;
    return result;
  }

  @Override
  public String toString()
  {
    return "ImpressionObject{mCreatedAt=" + this.createdAt + ", mLotId=" + this.lotId + ", mSource='" + this.source + '\'' + '}';
  }

  public static ImpressionObject fromCursor(Cursor cursor)
  {
    // Expects every named column in the cursor, including both id columns, as SELECT * on the
    // impressions table gives.
    long createdAt = cursor.getLong(cursor.getColumnIndex("created_at"));
    long lotId = cursor.getLong(cursor.getColumnIndex("lot_id"));
    String source = cursor.getString(cursor.getColumnIndex("source"));
    int position = cursor.getInt(cursor.getColumnIndex("impression_position"));
    int total = cursor.getInt(cursor.getColumnIndex("total"));

    long auctionId = cursor.getLong(cursor.getColumnIndex("auction_id"));
    long catalogId = cursor.getLong(cursor.getColumnIndex("catalog_id"));

    // Only a positive auction id without a catalog id makes an auction impression;
    // any other row with an id set is treated as a catalog impression
    if ((auctionId == 0L) && (catalogId == 0L))
      return new ImpressionObject(createdAt, lotId, source, position, total);
    // For example, auctionId 7 with catalogId 0 gives an auction impression, auctionId 7 with
    // catalogId 3 gives a catalog impression with id 3, and auctionId -1 with catalogId 0 gives a
    // catalog impression with id 0.
    if ((auctionId > 0L) && (catalogId == 0L))
      return new ImpressionObject$AuctionImpressionObject(createdAt, lotId, source, auctionId, position, total);
    return new ImpressionObject$CatalogImpressionObject(createdAt, lotId, source, catalogId, position, total);
  }

  @Override
  public int describeContents()
  {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags)
  {
    dest.writeLong(this.createdAt);
    dest.writeLong(this.lotId);
    dest.writeString(this.source);
    dest.writeInt(this.position);
    dest.writeInt(this.total);
  }

  protected ImpressionObject(Parcel in) {
    // Reads in the order writeToParcel writes; subclasses read their own id after this.
    this.createdAt = in.readLong();
    this.viewedAt = TimeUnit.MILLISECONDS.toSeconds(this.createdAt);
    this.lotId = in.readLong();
    this.source = in.readString();
    this.position = in.readInt();
    this.total = in.readInt();
  }
}
