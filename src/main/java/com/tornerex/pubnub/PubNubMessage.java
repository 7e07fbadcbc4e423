/*
 * Wraps one real-time message received on a channel. Its JSON names a controller and an action,
 * and the controller turns the message's "data" field into a model object such as a bid, attendee,
 * chat message, lot or auction. Unknown or empty keys map to fallback enum values and are logged
 * instead of throwing, and malformed data leaves the parsed object null. The message can be passed
 * through a Parcel, where the enums travel as ordinals and the JSON travels as text.
 */
package com.tornerex.pubnub;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonSyntaxException;
import com.tornerex.models.Attendee;
import com.tornerex.models.Auction;
import com.tornerex.models.Bid;
import com.tornerex.models.ChatMessage;
import com.tornerex.models.Lot;
import com.tornerex.utils.AnalyticsUtil;
import com.tornerex.utils.GsonUtil;
import com.xtreme.commons.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class PubNubMessage implements Parcelable {

    public static final Parcelable.Creator<PubNubMessage> CREATOR = new Parcelable.Creator<PubNubMessage>() {
        @Override
        public PubNubMessage createFromParcel(Parcel in) {
            return new PubNubMessage(in);
        }

        @Override
        public PubNubMessage[] newArray(int size) {
            return new PubNubMessage[size];
        }
    };

    private final Controller controller;
    private final Action action;
    /**
     * Taken from "next_message_in", or 10 when that key is absent.
     */
    private final int nextMessageIn;
    private final String channel;
    private final JSONObject rawJson;
    private final String roomId;
    /**
     * The controller's parse result. It is null for UNKNOWN or malformed data, and a plain
     * JSONObject after a round trip through a Parcel.
     */
    private final Object parsedObject;

    /**
     * Throws JSONException when "controller" or "action" is missing; "room_id" and
     * "next_message_in" are optional.
     */
    public PubNubMessage(String channel, JSONObject rawJson) throws JSONException {
        roomId = rawJson.has("room_id") ? rawJson.getString("room_id") : null;
        controller = Controller.toController(rawJson.getString("controller"));
        nextMessageIn = rawJson.has("next_message_in") ? rawJson.getInt("next_message_in") : 10;
        action = Action.toAction(rawJson.getString("action"));
        this.channel = channel;
        this.rawJson = rawJson;
        // Must come last, because the controller reads the data through getData, which needs
        // rawJson already assigned.
        parsedObject = controller.getParsedJsonObject(this);
    }

    public PubNubMessage(Parcel in) {
        // -1 stands for a null enum; any other value indexes values(), so both ends of the parcel
        // need the same constant order.
        final int controllerOrdinal = in.readInt();
        controller = controllerOrdinal == -1 ? null : Controller.values()[controllerOrdinal];
        final int actionOrdinal = in.readInt();
        action = actionOrdinal == -1 ? null : Action.values()[actionOrdinal];
        nextMessageIn = in.readInt();
        channel = in.readString();
        // Read in the same order as writeToParcel
        final String rawJsonString = in.readString();
        final String parsedObjectString = in.readString();
        roomId = in.readString();
        JSONObject jsonObject = null;
        Object parsedJson = null;
        try {
            jsonObject = new JSONObject(rawJsonString);
            // The parsed object is rebuilt from its string form as a JSONObject, not as its model
            // class. A parse failure is logged and leaves the field being parsed, and any not yet
            // parsed, null.
            parsedJson = parsedObjectString == null ? null : new JSONObject(parsedObjectString);
        } catch (JSONException e) {
            AnalyticsUtil.logException(e);
        }
        rawJson = jsonObject;
        parsedObject = parsedJson;
    }

    public String getRoomId() {
        return roomId;
    }

    /**
     * Returns the "data" value as text, which the controllers pass to Gson; throws JSONException
     * if there is no "data" key.
     */
    public String getData() throws JSONException {
        return rawJson.get("data").toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor's read order exactly.
        dest.writeInt(controller == null ? -1 : controller.ordinal());
        dest.writeInt(action == null ? -1 : action.ordinal());
        dest.writeInt(nextMessageIn);
        dest.writeString(channel);
        dest.writeString(rawJson == null ? null : rawJson.toString());
        dest.writeString(parsedObject == null ? null : parsedObject.toString());
        dest.writeString(roomId);
    }

    public enum Action {

        CREATE("create"),
        ACTIVATE("activate"),
        OPEN("open"),
        GOING_ONCE("going_once"),
        GOING_TWICE("going_twice"),
        GOING_FINAL("going_final"),
        CLOSE("close"),
        ADD("add"),
        REMOVE("remove"),
        UPDATE("update"),
        RECOGNIZED("recognized"),
        USHER_TO_FAIR("usher_to_fair"),
        WAITLIST_STATUS("waitlist_status"),
        ANNOUNCE_RAFFLE("announce_raffle"),
        RESET_POT("reset_pot"),
        INCREMENT_POT("increment_pot"),
        CLOSE_RAFFLE("close_raffle"),
        ROLLCALL("rollcall"),
        VIEW("view"),
        /**
         * Used for a null or empty key, which toAction checks before the map lookup.
         */
        EMPTY(""),
        UNKNOWN("unknown");

        private final String mKey;
        /**
         * Filled once in the static block below with each constant's key.
         */
        private static final Map<String, Action> PARSING_MAP = new HashMap<>();

        static {
            for (Action action : values()) {
                PARSING_MAP.put(action.getKey(), action);
            }
        }

        private Action(String key) {
            mKey = key;
        }

        String getKey() {
            return mKey;
        }

        /**
         * Example: "going_once" gives GOING_ONCE, while "bogus" is logged and gives UNKNOWN. The
         * key "unknown" itself reaches UNKNOWN through the map without logging.
         */
        static Action toAction(final String key) {
            final Action state;

            if (StringUtil.isEmpty(key)) {
                state = EMPTY;
            } else if (PARSING_MAP.containsKey(key)) {
                state = PARSING_MAP.get(key);
            } else {
                AnalyticsUtil.logException(new IllegalStateException("Unknown PubNub message Action: [" + key + "]"));
                state = UNKNOWN;
            }

            return state;
        }
    }

    public enum Controller {
        /**
         * Each data-bearing controller deserialises the message's "data" text with Gson into its
         * model. On missing or malformed data it logs and returns null instead of throwing, so bad
         * data never makes the constructor fail.
         */
        BIDS("bids") {
            @Override
            Bid getParsedJsonObject(PubNubMessage pubNubMessage) {
                Bid bid = null;
                try {
                    bid = GsonUtil.fromJson(pubNubMessage.getData(), Bid.class);
                } catch (JsonSyntaxException | JSONException e) {
                    AnalyticsUtil.logException(new RuntimeException("A Bid was received but JSON was malformed."));
                }
                return bid;
            }
        },
        ATTENDEES("attendees") {
            @Override
            Attendee getParsedJsonObject(PubNubMessage pubNubMessage) {
                Attendee attendee = null;
                try {
                    attendee = GsonUtil.fromJson(pubNubMessage.getData(), Attendee.class);
                } catch (JsonSyntaxException | JSONException e) {
                    AnalyticsUtil.logException(new RuntimeException("A Attendee was received but JSON was malformed."));
                }
                return attendee;
            }
        },
        MESSAGES("messages") {
            @Override
            ChatMessage getParsedJsonObject(PubNubMessage pubNubMessage) {
                ChatMessage chatMessage = null;
                try {
                    chatMessage = GsonUtil.fromJson(pubNubMessage.getData(), ChatMessage.class);
                } catch (JsonSyntaxException | JSONException e) {
                    AnalyticsUtil.logException(new RuntimeException("A ChatMessage was received but JSON was malformed."));
                }
                return chatMessage;
            }
        },
        LOTS("lots") {
            @Override
            Lot getParsedJsonObject(PubNubMessage pubNubMessage) {
                Lot lot = null;
                try {
                    lot = GsonUtil.fromJson(pubNubMessage.getData(), Lot.class);
                } catch (JsonSyntaxException | JSONException e) {
                    AnalyticsUtil.logException(new RuntimeException("A Lot was received but JSON was malformed."));
                }
                return lot;
            }
        },
        AUCTIONS("auctions") {
            @Override
            Auction getParsedJsonObject(PubNubMessage pubNubMessage) {
                Auction auction = null;
                try {
                    auction = GsonUtil.fromJson(pubNubMessage.getData(), Auction.class);
                } catch (JsonSyntaxException | JSONException e) {
                    AnalyticsUtil.logException(new RuntimeException("A Lot was received but JSON was malformed."));
                }
                return auction;
            }
        },
        /**
         * Its key is null, so the map holds a null key, and toController(null) returns UNKNOWN
         * without logging.
         */
        UNKNOWN(null) {
            @Override
            Object getParsedJsonObject(PubNubMessage pubNubMessage) {
                return null;
            }
        };

        private final String mKey;
        private static final Map<String, Controller> PARSING_MAP = new HashMap<>();

        static {
            for (Controller controller : values()) {
                PARSING_MAP.put(controller.getKey(), controller);
            }
        }

        private Controller(String key) {
            mKey = key;
        }

        String getKey() {
            return mKey;
        }

        /**
         * Any key not in the map, such as "users", is logged and mapped to UNKNOWN, whose parser
         * returns null.
         */
        static Controller toController(final String key) {
            final Controller state;

            if (PARSING_MAP.containsKey(key)) {
                state = PARSING_MAP.get(key);
            } else {
                AnalyticsUtil.logException(new IllegalStateException("Unknown PubNub message Controller: " + key));
                state = UNKNOWN;
            }

            return state;
        }

        /**
         * Called from the JSON constructor after the other fields are set; the result becomes
         * parsedObject.
         */
        abstract Object getParsedJsonObject(PubNubMessage pubNubMessage);
    }
}
