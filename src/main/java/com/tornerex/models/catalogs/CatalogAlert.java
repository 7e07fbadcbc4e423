/*
 * Plain Gson model that links an alert id to one lot id and one user id.
 */
package com.tornerex.models.catalogs;

import com.google.gson.annotations.SerializedName;

public class CatalogAlert {
  @SerializedName("id") public String id;
  @SerializedName("lot_id") public String lotId;
  @SerializedName("user_id") public String userId;
}
