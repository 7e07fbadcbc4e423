/*
 * JSON key names used by ShipmentStatus's SerializedName annotations.
 */
package com.tornerex.models;

public interface ShipmentStatus$Fields {
    String STATUS = "status";
    String STATUS_DATE = "status_date";
    String SHOW_SHIPMENT_ESTIMATE = "show_shipment_estimate";
}
