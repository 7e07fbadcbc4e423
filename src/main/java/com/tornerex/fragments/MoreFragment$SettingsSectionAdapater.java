/*
 * Flattens server-supplied settings sections into one array of row objects with section header
 * objects between them, and binds each entry to a ViewHolder. The constructor sizes the array with
 * countItems and fills it with buildRows; getItemViewType recomputes section boundaries from the
 * same sections to pick the header, middle or last-row layout. Binding resets the holder, attaches
 * the executor, then applies title, profile, switch, count and unseen state from the row object.
 */
package com.tornerex.fragments;

import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tornerex.R;
import com.tornerex.domain.repository.UserManager;
import com.tornerex.models.settings.SettingsObject;
import com.tornerex.models.settings.SettingsRow;
import com.tornerex.models.settings.SettingsSection;
import com.tornerex.utils.AnalyticsUtil;
import com.tornerex.utils.Logger;
import com.tornerex.utils.SharedPreferencesUtil;

import java.util.ArrayList;

/**
 * This is a generic adapter for binding the setting sections that's returned by the server. There are 3 view types:
 * - 0 Intermediate section header
 * - 1 Intermediate settings item
 * - 2 Last setting item
 */
class MoreFragment$SettingsSectionAdapater extends RecyclerView.Adapter {
    /**
     * rows flattens the sections into list order. Every section with rows except the first adds
     * its header object before its own rows.
     */
    private SettingsSection[] sections;
    /**
     * Null until buildRows finds at least one item; getItemCount then reports 0.
     */
    private SettingsObject[] rows;
    private MoreActionExecutor actionExecutor;

    /**
     * The list is copied into an array once, so later additions to the list are not seen by the
     * adapter.
     */
    public MoreFragment$SettingsSectionAdapater(final ArrayList<SettingsSection> settingsSections, final MoreActionExecutor actionExecutor) {
        this.sections = new SettingsSection[settingsSections.size()];
        settingsSections.toArray(this.sections);
        this.buildRows(this.countItems());
        this.actionExecutor = actionExecutor;
    }

    /**
     * Adds each section's rows plus one header slot. Example: sections of 2, null and 3 rows give
     * (2+1)+(3+1)=7, minus 1 is 6 entries: 2 rows, a header, 3 rows.
     */
    protected int countItems() {
        int numItems = 0;
        for(int i = 0; i < this.sections.length; ++i) {
            if(this.sections[i].getRows() != null) {
                numItems += this.sections[i].getRows().size() + 1;
            }
        }

        // the first section has no header
        return numItems - 1;
    }

    /**
     * If no section has rows, numItems is -1 and rows stays null.
     */
    protected void buildRows(final int numItems) {
        if(numItems > 0) {
            this.rows = new SettingsObject[numItems];
            int rowIndex = 0;
            boolean header = false;
            for(int i = 0; i < this.sections.length; ++i) {
                // Sections without rows are skipped, as in countItems.
                if(this.sections[i].getRows() == null) {
                    continue;
                }
                // add the header if it's not the first section with rows.
                if(header) {
                    this.rows[rowIndex] = this.sections[i];
                    ++rowIndex;
                }
                header = true;

                // Copy this section's rows after its header.
                for(int j = 0; j < this.sections[i].getRows().size(); ++j) {
                    this.rows[rowIndex] = this.sections[i].getRows().get(j);
                    ++rowIndex;
                }
            }
        }

    }


    /**
     * getItemViewType only returns 0, 1 or 2, and each of these maps to a layout here.
     */
    public MoreFragment$SettingsSectionAdapater$ViewHolder createHolder(final ViewGroup parent, final int viewType) {
        View view = null;
        switch(viewType) {
            case 0:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.more_header, parent, false);
                break;
            case 1:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.more_options_layout, parent, false);
                break;
            case 2:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.more_last_options_layout, parent, false);
        }

        return new MoreFragment$SettingsSectionAdapater$ViewHolder(this, view);
    }

    /**
     * Optional views are hidden first because holders are recycled across rows of different kinds.
     */
    public void bindViewHolder(final MoreFragment$SettingsSectionAdapater$ViewHolder holder, final int position) {
        holder.hideOptionalViews();
        // Section header entries, which are not SettingsRow, get no title from here; a null title
        // is reported as an exception instead of being shown.
        if(this.rows[position].getTitle() != null) {
            if(this.rows[position] instanceof SettingsRow) {
                holder.setTitle(this.rows[position].getTitle());
            }
        } else {
            AnalyticsUtil.logException(new RuntimeException(this.rows[position].toString() + "title is null"));
        }

        final String action = this.rows[position].getAction();
        // bind view for click events.
        holder.bind(this.actionExecutor, this.rows[position]);
        if(!TextUtils.isEmpty(action)) {
            switch(this.rows[position].getAction())
            {
            // A profile row shows the current user's name in place of the server title, plus the
            // icon.
            case "profile":
                holder.setTitle(UserManager.getCurrentUser().getName());
                holder.showIcon();
                break;
            case "switch":
                // Runs after holder.bind, so if setChecked fires the check listener,
                // onCheckedChanged already sees this row's settings object.
                this.bindSwitch(this.rows[position], holder);
            }
        }

        // Badges appear only for positive values; zero or negative leaves them hidden by
        // hideOptionalViews.
        if(this.rows[position].getCount() > 0) {
            holder.setCount(this.rows[position].getCount());
        }

        if(this.rows[position].getUnseen() > 0) {
            holder.setUnseenCount(this.rows[position].getUnseen());
        }

    }

    /**
     * Only "sounds" has a stored state, read from shared preferences; for other switch rows the
     * switch stays hidden.
     */
    protected void bindSwitch(final SettingsObject settings, final MoreFragment$SettingsSectionAdapater$ViewHolder holder) {
        switch(settings.getIdentifier()) {
            case "sounds":
                holder.setSwitchChecked(SharedPreferencesUtil.isSoundsEnabled());
            default:
        }
    }

    /**
     * Position 0 is always a middle row and the last position a last row; other positions walk the
     * sections with a running count of rows plus one per section. With sections of 2 and 3 rows (6
     * entries), position 2 stops at count 3 and equals count-1, so it is a header (0); position 4
     * stops at count 7 and is a row (1).
     */
    @Override
    public int getItemViewType(final int position) {
        int itemCount = 0;
        int itemType = 0;
        if(position == 0) {
            itemType = 1;
        } else if(position == this.rows.length - 1) {
            itemType = 2;
        } else {
            for(int i = 0; i < this.sections.length; ++i) {
                // Sections without rows have no items, as in countItems.
                if(this.sections[i].getRows() == null) {
                    continue;
                }
                itemCount += this.sections[i].getRows().size() + 1;
                if(position <= itemCount) {
                    // the position just before the running count is a section header
                    if(position != itemCount - 1) {
                        itemType = 1;
                    }
                    break;
                }
            }
        }

        return itemType;
    }

    /**
     * Zero when rows was never built.
     */
    @Override
    public int getItemCount() {
        int count = 0;
        if(this.rows != null) {
            count = this.rows.length;
        }

        Logger.d("Item count in settings is - " + count);
        return count;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        return this.createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        this.bindViewHolder((MoreFragment$SettingsSectionAdapater$ViewHolder)holder, position);
    }
}
