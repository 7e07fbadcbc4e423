/*
 * Holds a push dialog's content as Gson reads it: title, description, a square image URL and a
 * list of actions, each with its own title, action and event strings, a primary flag and metadata
 * that can carry a deep link and lot ids. All nested types are read-only holders; fields absent
 * from the JSON stay null, zero or false.
 */
package com.tornerex.models.slots;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

/**
 * The content of a push shown as a dialog: texts, an image and its action buttons.
 */
public class PushModal {
    @SerializedName("title") private String title;
    @SerializedName("description") private String description;
    @SerializedName("images") private Images images;
    /**
     * Null when the JSON has no actions key, so code that loops over it needs a null check.
     */
    @SerializedName("actions") private List<Action> actions;
    @SerializedName("event_properties") private EventProperties eventProperties;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public Images getImages() {
        return images;
    }

    public List<Action> getActions() {
        return actions;
    }

    public EventProperties getEventProperties() {
        return eventProperties;
    }

    public static class Images {
        @SerializedName("square") private String square;

        public String getSquare() {
            return square;
        }
    }

    public static class Action {
        @SerializedName("action") private String action;
        @SerializedName("event") private String event;
        @SerializedName("title") private String title;
        /**
         * False when the key is absent.
         */
        @SerializedName("primary") private boolean primary;
        @SerializedName("metadata") private Metadata metadata;

        public String getAction() {
            return action;
        }

        public String getEvent() {
            return event;
        }

        public String getTitle() {
            return title;
        }

        public boolean isPrimary() {
            return primary;
        }

        public Metadata getMetadata() {
            return metadata;
        }
    }

    public static class Metadata {
        @SerializedName("deep_link") private String deepLink;
        /**
         * lot_id and product_parent_id read as 0 when absent.
         */
        @SerializedName("lot_id") private long lotId;
        @SerializedName("product_parent_id") private long productParentId;

        public String getDeepLink() {
            return deepLink;
        }

        public long getLotId() {
            return lotId;
        }

        public long getProductParentId() {
            return productParentId;
        }
    }

    /**
     * Analytics properties added to the events the dialog's buttons send.
     */
    public static class EventProperties {
        /**
         * The values are typed Object, so Gson fills them with its default types for JSON values,
         * such as Double for numbers and String for text.
         */
        @SerializedName("properties") private Map<String, Object> eventPropertiesMap;

        public Map<String, Object> getEventPropertiesMap() {
            return eventPropertiesMap;
        }
    }
}
