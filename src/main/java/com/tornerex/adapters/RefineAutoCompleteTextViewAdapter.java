/*
 * Supplies facet values to an auto-complete field and shows each as its text with its count in
 * brackets. The displayed list is the list passed in, while a clone taken at construction keeps
 * every value. The filter matches against that full copy by case-insensitive prefix. When anything
 * matches, it replaces the displayed contents with the matches.
 */
package com.tornerex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.tornerex.R;
import com.tornerex.models.lots.FacetValue;

import java.util.ArrayList;

public class RefineAutoCompleteTextViewAdapter extends ArrayAdapter<FacetValue> {

    /**
     * The same list the base ArrayAdapter holds, so clear and add in publishResults change what
     * getView reads here.
     */
    private ArrayList<FacetValue> items;
    ArrayList<FacetValue> allValues;
    ArrayList<FacetValue> filteredValues;
    private int layoutResId;

    public RefineAutoCompleteTextViewAdapter(Context context, int layoutResId, ArrayList<FacetValue> values) {
        super(context, layoutResId, values);

        this.items = values;
        // Shallow copy of the values given at construction, so filtering starts from the full set
        // even after the displayed list has been narrowed.
        this.allValues = (ArrayList<FacetValue>) values.clone();
        this.filteredValues = new ArrayList<>();
        this.layoutResId = layoutResId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        // Reuses the recycled row when one is given and inflates a new one only otherwise.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(layoutResId, null);
        }

        FacetValue value = items.get(position);

        if (value != null) {
            TextView name = (TextView) view.findViewById(R.id.refine_detail_list_option_title);
            if (name != null)
                name.setText(value.getText());

            TextView count = (TextView) view.findViewById(R.id.refine_detail_list_option_count);
            if (count != null)
                count.setText("(" + value.getCount() + ")");
        }

        return view;
    }

    Filter filter = new Filter() {

        @Override
        public CharSequence convertResultToString(Object resultValue) {
            // The chosen value is written into the text field as its facet text.
            return convertItemToString(resultValue);
        }

        public String convertItemToString(Object resultValue) {
            FacetValue value = (FacetValue) resultValue;
            return value.getText();
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults constraintResults;
            // A null constraint yields empty results with a count of 0, which publishResults does
            // not apply.
            if (constraint != null) {
                ArrayList<FacetValue> filteredValues = new ArrayList<>();

                for (FacetValue value : allValues) {
                    // Prefix match ignoring case: "ca" matches "Cars" and "cameras" but not "Toy
                    // cars".
                    if (value.getText().toLowerCase().startsWith(constraint.toString().toLowerCase()))
                        filteredValues.add(value);
                }

                constraintResults = new FilterResults();
                constraintResults.values = filteredValues;
                constraintResults.count = filteredValues.size();
            } else {
                constraintResults = new FilterResults();
            }
            return constraintResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            ArrayList<FacetValue> values = (ArrayList<FacetValue>) results.values;

            // When nothing matches, the displayed list keeps its previous contents instead of
            // being emptied.
            if (results != null && results.count > 0) {
                clear();
                for (FacetValue value : values) {
                    add(value);
                }
                notifyDataSetChanged();
            }
        }
    };

    @Override
    public Filter getFilter() {
        return filter;
    }
}
