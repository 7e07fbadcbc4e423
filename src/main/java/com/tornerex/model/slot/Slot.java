/*
 * Models one slot that Gson fills from JSON and that moves between Android components as a
 * Parcelable. Its content is a list of named elements plus a list of overrides. Elements can be
 * looked up by name through a lazily built map, which putElement keeps in step with the list.
 * Identity rests on the slot id alone, so container code can find and replace slots by id. Group
 * name and parent id are not read from JSON; SlotsGroups sets them while flattening, and they are
 * parcelled with the other fields.
 */
package com.tornerex.model.slot;

import android.os.Parcel;
import android.os.Parcelable;
import androidx.collection.ArrayMap;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.tornerex.utils.LoggedInUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Slot implements Parcelable {

    @SerializedName(value = "id")
    private String slotId;

    @SerializedName(value = "template")
    private String template;
    @SerializedName(value = "elements")
    private List<Element> elements;
    @SerializedName(value = "overrides")
    private List<Element> overrides;
    @SerializedName(value = "refresh_url")
    private String refreshUrl;
    @SerializedName(value = "next_message_in")
    private Integer nextMessageIn;
    @SerializedName(value = "pagination_url")
    private String paginationUrl;
    @SerializedName(value = "impression_url")
    private String impressionUrl;
    @SerializedName(value = "user_ids")
    private List<Long> userIds;
    @SerializedName(value = "metadata")
    private Metadata metadata;

    /**
     * Both fields are absent from the JSON mapping, yet writeToParcel carries them, so they
     * survive a parcel round trip.
     */
    private String groupName;
    private String parentId;
    /**
     * Maps element id to element and is not parcelled. It stays null until the first getElement
     * call, so an unparcelled slot rebuilds it on demand.
     */
    private Map<String, Element> elementMap;

    @SuppressWarnings("unused")
    public Slot() {
        // Gson can use this constructor, so a response without these keys still leaves the two
        // lists non-null instead of null.
        elements = new ArrayList<>();
        overrides = new ArrayList<>();
    }

    public Slot(String slotId, String template, String groupName) {
        this.slotId = slotId;
        this.template = template;
        overrides = new ArrayList<>();
        elements = new ArrayList<>();
        // Builds a synthetic header slot. The groupName argument is stored only as a Text element
        // named GroupName; the groupName field stays null.
        elements.add(new Element("GroupName", Element.Type.Text, groupName));
    }

    protected Slot(Parcel in) {
        // Each read must match writeToParcel field for field and in the same order, or every later
        // value is read from the wrong position.
        slotId = in.readString();
        template = in.readString();
        elements = in.createTypedArrayList(Element.CREATOR);
        overrides = in.createTypedArrayList(Element.CREATOR);
        nextMessageIn = (Integer) in.readValue(Integer.class.getClassLoader());
        refreshUrl = in.readString();
        userIds = in.readArrayList(Long.class.getClassLoader());
        paginationUrl = in.readString();
        impressionUrl = in.readString();
        metadata = in.readParcelable(Metadata.class.getClassLoader());
        groupName = in.readString();
        parentId = in.readString();
    }

    public String getSlotId() {
        return slotId;
    }

    public String getTemplate() {
        return template;
    }

    public int getNextMessageIn() {
        // When the response omits next_message_in, the field is null and 10 is returned.
        return nextMessageIn == null ? 10 : nextMessageIn;
    }

    public void setNextMessageIn(Integer value) {
        this.nextMessageIn = value;
    }

    public List<Element> getElements() {
        return elements;
    }

    public List<Element> getOverrides() {
        return overrides;
    }

    public String getRefreshUrl() {
        return refreshUrl;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getPaginationUrl() {
        return paginationUrl;
    }

    public void setPaginationUrl(String paginationUrl) {
        this.paginationUrl = paginationUrl;
    }

    public String getImpressionUrl() {
        return impressionUrl;
    }

    public void setImpressionUrl(String impressionUrl) {
        this.impressionUrl = impressionUrl;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public Metadata getMetadata() {
        return metadata;
    }

    public void setMetadata(Metadata metadata) {
        // A null argument keeps the current metadata, so an update without metadata cannot clear
        // it.
        this.metadata = metadata == null ? this.metadata : metadata;
    }

    // True when the slot is limited to a list of users and the logged-in user is not on it
    public boolean isRestrictedForUser() {
        // The result is false when no user is logged in, when there is no userIds list, or when
        // the user id is empty. For example, userIds [5, 7] and logged-in id "9" gives true. A
        // non-numeric id makes Long.parseLong throw NumberFormatException.
        boolean restricted = false;
        if (LoggedInUtils.isLoggedIn()) {
            String userId = LoggedInUtils.getUserId();
            if (userIds != null && !TextUtils.isEmpty(userId) && !userIds.contains(Long.parseLong(userId))) {
                restricted = true;
            }
        }
        return restricted;
    }

    public Element getElement(String elementName) {
        // The map is filled once from the elements list. Changes made later through getElements()
        // are not seen. When two elements share an id, the last one wins.
        if (elementMap == null) {
            elementMap = new ArrayMap<>();
            for (Element element : elements) {
                elementMap.put(element.getId(), element);
            }
        }
        return elementMap.get(elementName);
    }

    public void putElement(String elementName, Element element) {
        // Besides finding the old element, this call makes sure elementMap exists before the put
        // at the end of the method.
        Element el = getElement(elementName);
        if (el == null) {
            elements.add(element);
        } else {
            int i = elements.indexOf(el);
            // The map can still hold an element that is no longer in the list if the list was
            // changed through getElements(). In that case the new element is appended.
            if (i == -1) {
                elements.add(element);
            } else {
                elements.set(i, element);
            }
        }

        elementMap.put(elementName, element);
    }

    @Override
    public String toString() {
        return "Slot{" +
                "mId='" + slotId + '\'' +
                ", mTemplate=" + template +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Slot slot = (Slot) o;

        // Two slots with the same id are equal even when their content differs.
        // SlotsGroups.replaceSlot and removeSlot rely on this to locate a slot.
        return !(slotId != null ? !slotId.equals(slot.slotId) : slot.slotId != null);

    }

    @Override
    public int hashCode() {
        return slotId != null ? slotId.hashCode() : 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must stay identical to the read order in Slot(Parcel).
        dest.writeString(slotId);
        dest.writeString(template);
        dest.writeTypedList(elements);
        dest.writeTypedList(overrides);
        dest.writeValue(nextMessageIn);
        dest.writeString(refreshUrl);
        dest.writeList(userIds);
        dest.writeString(paginationUrl);
        dest.writeString(impressionUrl);
        dest.writeParcelable(metadata, flags);
        dest.writeString(groupName);
        dest.writeString(parentId);
    }

    public static final Parcelable.Creator<Slot> CREATOR = new SlotCreator();
}
