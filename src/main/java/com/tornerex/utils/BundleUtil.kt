package com.tornerex.utils

import android.os.Bundle
import com.tornerex.analytics.THInsightsManager
import org.json.JSONArray
import org.json.JSONObject

object BundleUtil {

    /**
     * Any parse failure is logged and yields null instead of throwing.
     */
    fun parseJsonToBundle(json: String?): Bundle? {
        try {
            return jsonObjectToBundle(JSONObject(json))
        } catch (exception: Exception) {
            THInsightsManager.logError("BundleUtil: unable to parse JSON string", exception = exception)
            return null
        }
    }

    private fun jsonObjectToBundle(jsonObject: JSONObject?): Bundle? {
        if (jsonObject == null) {
            return null
        }

        val bundle = Bundle()

        val keys: Iterator<*> = jsonObject.keys()

        while (keys.hasNext()) {
            val key = keys.next() as String
            // JSON nulls become null string entries, so the key still exists in the Bundle.
            if (jsonObject.isNull(key)) {
                bundle.putString(key, null)
                continue
            }
            val value = jsonObject[key]

            if (value is JSONObject) {
                bundle.putBundle(key, jsonObjectToBundle(value))
            } else if (value is JSONArray) {
                // Arrays are stored as a Serializable ArrayList whose nested objects are Bundles.
                bundle.putSerializable(key, jsonArrayToList(value))
            } else if (value is Boolean) {
                bundle.putBoolean(key, value)
            } else if (value is Number) {
                // Every number becomes a Double, so 3 is read back as 3.0 and longs above 2^53 can
                // lose precision.
                bundle.putDouble(key, value.toDouble())
            } else if (value is String) {
                bundle.putString(key, value)
            } else {
                // Shouldn't happen, but in the unlikely event it does... logs for that.
                bundle.putString(key, value.toString())
                THInsightsManager.logError(
                        "BundleUtil: unexpected JSON value type",
                        exception = BundleUtilException("Unexpected type: key: $key, value: $value in $jsonObject")
                )
            }
        }

        return bundle
    }

    private fun jsonArrayToList(jsonArray: JSONArray?): ArrayList<Any?>? {
        if (jsonArray == null) {
            return null
        }

        val arrayList = ArrayList<Any?>()

        val length: Int = jsonArray.length()

        for (n in 0 until length) {
            // Nulls are kept as elements so later indices stay aligned with the JSON array.
            if (jsonArray.isNull(n)) {
                arrayList.add(null)
                continue
            }

            val value = jsonArray[n]

            if (value is JSONObject) {
                arrayList.add(jsonObjectToBundle(value))
            } else if (value is JSONArray) {
                arrayList.add(jsonArrayToList(value))
            } else if (value is Boolean) {
                arrayList.add(value)
            } else if (value is Number) {
                // Numbers become Doubles here too, matching the object case.
                arrayList.add(value.toDouble())
            } else if (value is String) {
                arrayList.add(value)
            } else {
                // Shouldn't happen, but in the unlikely event it does... logs for that.
                arrayList.add(value.toString())
                THInsightsManager.logError(
                        "BundleUtil: unexpected JSON value type",
                        exception = BundleUtilException("Unexpected type: index: $n, value: $value in $jsonArray")
                )
            }
        }

        return arrayList
    }
}
