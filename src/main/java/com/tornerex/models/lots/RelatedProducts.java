/*
 * Holds the related lots parsed from the related JSON key, plus a lot id that callers can set
 * after parsing through setLotId.
 */
package com.tornerex.models.lots;

import android.os.Parcel;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RelatedProducts {
  @SerializedName("related") private List<Lot> lots;
  private long lotId;

  protected RelatedProducts(Parcel parcel) {
    lots = parcel.createTypedArrayList(Lot.CREATOR);
  }

  public List<Lot> getLots() {
    return lots;
  }

  public long getLotId() {
    return lotId;
  }

  public void setLotId(long lotId) {
    this.lotId = lotId;
  }
}
