package com.pridevel.pridevel.sceneReminders;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pridevel.pridevel.R;

import java.util.List;

/**
 * Shows RepeatOption display text in the repeat spinner.
 */
public class RepeatTypeAdapter extends ArrayAdapter<RepeatOption> {
    private LayoutInflater inflater;

    public RepeatTypeAdapter(Activity context, int resourceResId, int textViewResId, List<RepeatOption> objects) {
        super(context, resourceResId, textViewResId, objects);
        // The inflater comes from the activity, so rows take the activity's theme.
        inflater = context.getLayoutInflater();
    }


    /**
     * Inflates a new row showing the display text of the repeat option.
     * @param position spinner position
     * @param convertView recycled view (not reused)
     * @param parent parent view
     * @return view to be displayed
     */
    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {

        // Get the data item for this position
        RepeatOption rowItem = getItem(position);
        // Each call inflates a new row and ignores convertView, so no row is recycled; the lint
        // warnings this raises are suppressed.
        @SuppressLint({"ViewHolder", "InflateParams"})
        View row = inflater.inflate(R.layout.repeat_items_layout, null, true);
        TextView txtTitle;

        txtTitle = row.findViewById(R.id.title);
        // When getItem returns null the row keeps the layout's default text.
        if (rowItem != null) {
            txtTitle.setText(rowItem.displayText);
        }

        return  row;
    }

}
