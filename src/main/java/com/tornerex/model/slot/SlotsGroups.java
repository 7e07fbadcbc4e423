/*
 * Holds a grouped slot response and presents it as one flat, ordered sequence of slots. The flat
 * view is a LinkedHashMap built on the first getSlots or getSlot call. Building it filters groups,
 * puts a synthetic header slot before each shown group, and keys every slot by id. replaceSlot and
 * removeSlot edit the groups and set the cache to null, so the next read rebuilds it. Group is the
 * nested parcelable unit made of a name, its slots and a hide-header flag.
 */
package com.tornerex.model.slot;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;

public class SlotsGroups implements Parcelable {

    @SerializedName(value = "origin")
    private String origin;
    @SerializedName(value = "channel")
    private String channel;
    @SerializedName(value = "groups")
    private List<Group> groups;
    @SerializedName(value = "refresh_parameters")
    private String refreshParameters;

    /**
     * Maps slot id to slot in display order. It is null until first read and reset to null by each
     * mutation.
     */
    private LinkedHashMap<String, Slot> slotCache;

    @SuppressWarnings("unused")
    public SlotsGroups() {
        groups = new ArrayList<>();
    }

    protected SlotsGroups(Parcel in) {
        origin = in.readString();
        channel = in.readString();
        // The list must exist before readList fills it. The reads follow the write order: origin,
        // channel, refreshParameters, then groups.
        groups = new ArrayList<>();
        refreshParameters = in.readString();
        in.readList(groups, Group.class.getClassLoader());
    }

    // Flattens the groups into one ordered map, adding a header slot before each visible group
    private void buildSlotCache() {
        if (slotCache == null) {
            slotCache = new LinkedHashMap<>();
            for (Group group : groups) {
                // A group is skipped entirely when it has no slots or when any of its BuyNowSlot
                // entries lacks children. Because of this check, the children lookup below is
                // never null.
                if (!group.getSlots().isEmpty() && !hasEmptyBuyNowChildren(group)) {
                    // Any group whose name contains "Reminders" never appears in the flat view.
                    if (!group.getGroupName().contains(Group.REMINDERS)) {
                        // The header is keyed by the group name, so two groups sharing a name get
                        // only one header.
                        if (!group.isHideHeader() && slotCache.get(group.getGroupName()) == null) {
                            Slot groupSlot;
                            String groupName = group.getGroupName();
                            // For example, a group named "Live Auctions" gets a LiveNow header,
                            // and a group named "Featured" gets a Group header.
                            if (groupName.contains(Group.LIVE) || groupName.contains(Group.AUCTIONS)) {
                                groupSlot = new Slot(groupName, "LiveNow", groupName);
                            } else {
                                groupSlot = new Slot(groupName, "Group", groupName);
                            }
                            slotCache.put(groupSlot.getSlotId(), groupSlot);
                        }
                        for (Slot slot : group.getSlots()) {
                            slot.setGroupName(group.getGroupName());
                            if ("BuyNowSlot".equals(slot.getTemplate())) {
                                Element children = slot.getElement("children");
                                for (Slot s : children.getValueSlots()) {
                                    s.setGroupName(group.getGroupName());
                                    // Each child receives the buy-now slot's own parentId, not the
                                    // buy-now slot's id.
                                    s.setParentId(slot.getParentId());
                                }
                            }
                            // If two slots share an id, the later one replaces the value but keeps
                            // the position where the id was first inserted.
                            slotCache.put(slot.getSlotId(), slot);
                        }
                    }
                }
            }
        }
    }

    private boolean hasEmptyBuyNowChildren(Group group) {
        boolean hasEmpty = false;
        for (Slot buyNowSlot : group.getSlots()) {
            if ("BuyNowSlot".equals(buyNowSlot.getTemplate())) {
                Element children = buyNowSlot.getElement("children");
                List<Slot> childSlots = children == null ? null : children.getValueSlots();
                // The results are combined with OR, so a single buy-now slot with a missing or
                // empty children list marks the whole group.
                hasEmpty = hasEmpty | (childSlots == null || childSlots.isEmpty());
            } else {
                hasEmpty |= false;
            }
        }
        return hasEmpty;
    }

    public String getChannel() {
        return channel;
    }

    public String getRefreshParameters() {
        return refreshParameters;
    }

    public Collection<Slot> getSlots() {
        buildSlotCache();
        // The returned collection is a view of the current map. After a mutation a new map is
        // built, so a collection returned earlier keeps the old content.
        return slotCache.values();
    }

    public Slot getSlot(String id) {
        buildSlotCache();
        return slotCache.get(id);
    }

    public int indexOfLotImage(long lotId) {
        // The index counts header slots as well. For example, with the order header, a, b, where b
        // holds lot 42, indexOfLotImage(42) returns 2. It returns -1 when no slot matches.
        int i = 0;
        int found = -1;
        for (Slot s : getSlots()) {
            Element lotImage = s.getElement("lot-image");
            if (lotImage != null && lotId == lotImage.getLotId()) {
                found = i;
                break;
            }
            i++;
        }
        return found;
    }

    public synchronized void replaceSlot(Slot oldSlot, Slot newSlot) {
        // The cache is cleared even when no slot matches. The match uses Slot.equals, so it
        // compares ids, and only the first group that contains the slot is changed.
        slotCache = null;
        for (Group group : groups) {
            List<Slot> slots = group.getSlots();
            if (slots.contains(oldSlot)) {
                int removeIndex = slots.indexOf(oldSlot);
                slots.set(removeIndex, newSlot);
                break;
            }
        }
    }

    public synchronized boolean removeSlot(Slot oldSlot) {
        slotCache = null;
        boolean removed = false;
        for (Group group : groups) {
            // The method returns true only when a removal empties a group, which is then dropped.
            // A removal that leaves slots behind returns false, and the loop goes on, so the same
            // id is also removed from later groups.
            if (group.getSlots().remove(oldSlot) && group.getSlots().isEmpty()) {
                groups.remove(group);
                removed = true;
                // Leaving the loop right after groups.remove is required; continuing the for-each
                // over a changed list would throw ConcurrentModificationException.
                break;
            }
        }
        return removed;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(origin);
        dest.writeString(channel);
        dest.writeString(refreshParameters);
        dest.writeList(groups);
    }

    public static final Parcelable.Creator<SlotsGroups> CREATOR = new SlotsGroupsCreator();

    public static class Group implements Parcelable {

        /**
         * These names are matched with contains, so a group named "Live Now" matches LIVE.
         */
        public static String REMINDERS = "Reminders";
        public static String AUCTIONS = "Auctions";
        public static String LIVE = "Live";

        @SerializedName(value = "group")
        private String groupName;
        @SerializedName(value = "slots")
        private List<Slot> slots;
        @SerializedName(value = "hide_header")
        private boolean hideHeader;

        @SuppressWarnings("unused")
        public Group() {

        }

        protected Group(Parcel in) {
            slots = new ArrayList<>();
            groupName = in.readString();
            in.readList(slots, Slot.class.getClassLoader());
            // The flag travels as an int, 1 for true and 0 for false, written in the same order as
            // in writeToParcel.
            hideHeader = in.readInt() != 0;
        }

        public String getGroupName() {
            return groupName;
        }

        public List<Slot> getSlots() {
            return slots;
        }

        public boolean isHideHeader() {
            return hideHeader;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof Group)) return false;

            Group group = (Group) o;

            // Groups are compared by name only, whatever slots they hold.
            return !(groupName != null ? !groupName.equals(group.groupName) : group.groupName != null);
        }

        @Override
        public int hashCode() {
            return groupName != null ? groupName.hashCode() : 0;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(groupName);
            dest.writeList(slots);
            dest.writeInt(this.hideHeader ? 1 : 0);
        }

        public static final Parcelable.Creator<Group> CREATOR = new GroupCreator();
    }
}
