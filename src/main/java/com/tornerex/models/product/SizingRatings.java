/*
 * Gson-mapped sizing feedback that holds counts and percentages for small, right and large fit,
 * with Android Parcel support. getTotalCount adds the three counts on each call instead of storing
 * a total. The percent fields come straight from JSON and are not derived from the counts here.
 * writeToParcel writes the three ints and then the three floats, and the protected constructor
 * reads them back in that same order.
 */
package com.tornerex.models.product;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class SizingRatings implements Parcelable {
  @SerializedName(value = "small_count") private int smallCount;
  @SerializedName(value = "right_count")
  private int rightCount;
  @SerializedName(value = "large_count")
  private int largeCount;
  @SerializedName(value = "small_percent")
  private float smallPercent;
  @SerializedName(value = "right_percent")
  private float rightPercent;
  @SerializedName(value = "large_percent")
  private float largePercent;

  public static final Creator<SizingRatings> CREATOR = new Creator<SizingRatings>() {
    @Override
    public SizingRatings createFromParcel(final Parcel in) {
      return new SizingRatings(in);
    }

    @Override
    public SizingRatings[] newArray(final int size) {
      return new SizingRatings[size];
    }
  };

  /**
   * Leaves every count and percentage at zero until Gson fills them in.
   */
  public SizingRatings() {
  }

  public int getSmallCount() {
    return smallCount;
  }

  public int getRightCount() {
    return rightCount;
  }

  public int getLargeCount() {
    return largeCount;
  }

  public float getSmallPercent() {
    return smallPercent;
  }

  public float getRightPercent() {
    return rightPercent;
  }

  public float getLargePercent() {
    return largePercent;
  }

  public int getTotalCount() {
    // For example, 2 small, 5 right and 1 large give 8, and an unfilled instance gives 0.
    return smallCount + rightCount + largeCount;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(final Parcel dest, final int flags) {
    dest.writeInt(smallCount);
    dest.writeInt(rightCount);
    dest.writeInt(largeCount);
    // The floats follow all three ints, so reading them before the ints would mix up the values.
    dest.writeFloat(smallPercent);
    dest.writeFloat(rightPercent);
    dest.writeFloat(largePercent);
  }

  protected SizingRatings(final Parcel in) {
    smallCount = in.readInt();
    rightCount = in.readInt();
    largeCount = in.readInt();
    smallPercent = in.readFloat();
    rightPercent = in.readFloat();
    largePercent = in.readFloat();
  }
}
