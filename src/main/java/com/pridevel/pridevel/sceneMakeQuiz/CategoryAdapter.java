/*
 * Builds the list rows that show Category items, each with a localized title and an icon chosen by
 * matching the category's name against a fixed set of English names. getView reuses a recycled row
 * when one is passed in, stores the raw name as the title view's tag, and then sets the text and
 * icon in a single switch on that name.
 */
package com.pridevel.pridevel.sceneMakeQuiz;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pridevel.pridevel.R;
import com.pridevel.pridevel.model.Category;

import java.util.ArrayList;

import javax.annotation.Nonnull;

public class CategoryAdapter extends ArrayAdapter<Category> {

    CategoryAdapter(Context context, ArrayList<Category> items) {
        // Resource id 0 is passed because getView is overridden and inflates item_category_row
        // itself, so ArrayAdapter never builds a view from this id.
        super(context, 0, items);
    }

    @Override
    @Nonnull
    public View getView(int position, View convertView, @Nonnull ViewGroup viewGroup) {

        Category category = getItem(position);
        // A null item skips all binding, and convertView is returned exactly as it was passed in.
        if (category != null) {
            String itemTag = category.categoryName;

            // A recycled row is reused as is. A new row is inflated with attachToRoot false
            // because the ListView attaches the returned view itself.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_category_row, viewGroup, false);
            }

            TextView title = convertView.findViewById(R.id.title);
            ImageView icon = convertView.findViewById(R.id.icon);

            // The tag holds the raw category name, which stays the same whatever localized string
            // the switch below sets as the visible text.
            title.setTag(itemTag);
            title.setTextColor(Color.BLACK);

            // categoryName must not be null, because a switch on a null String throws
            // NullPointerException. A name that matches no case leaves the title and icon
            // unchanged, so a recycled row keeps the previous row's text and image.
            switch (itemTag) {
                // Matching is exact and case-sensitive: for example, "general knowledge" or
                // "General knowledge " matches no case.
                case "General Knowledge":
                    title.setText(R.string.General_Knowledge);
                    icon.setImageResource(R.drawable.ic_generalknowledgeicon);
                    break;
                case "Biology":
                    title.setText(R.string.Biology);
                    icon.setImageResource(R.drawable.ic_biologyicon);
                    break;
                case "Chemistry":
                    title.setText(R.string.Chemistry);
                    icon.setImageResource(R.drawable.ic_chemistryicon);
                    break;
                case "Film":
                    title.setText(R.string.Film);
                    icon.setImageResource(R.drawable.ic_filmicon);
                    break;
                case "Geography":
                    title.setText(R.string.Geography);
                    icon.setImageResource(R.drawable.ic_geographyicon);
                    break;
                case "History":
                    title.setText(R.string.History);
                    icon.setImageResource(R.drawable.ic_historyicon);
                    break;
                case "Languages":
                    title.setText(R.string.Languages);
                    icon.setImageResource(R.drawable.ic_languagesicon);
                    break;
                case "Law":
                    title.setText(R.string.Law);
                    icon.setImageResource(R.drawable.ic_lawicon);
                    break;
                case "Music":
                    title.setText(R.string.Music);
                    icon.setImageResource(R.drawable.ic_musicicon);
                    break;
                case "Physics":
                    title.setText(R.string.Physics);
                    icon.setImageResource(R.drawable.ic_physicsicon);
                    break;
                case "Pub Quiz":
                    title.setText(R.string.Pub_Quiz);
                    icon.setImageResource(R.drawable.ic_pubquizicon);
                    break;
                case "Theology":
                    title.setText(R.string.Theology);
                    icon.setImageResource(R.drawable.ic_theologyicon);
                    break;
                case "TV":
                    title.setText(R.string.TV);
                    icon.setImageResource(R.drawable.ic_tvicon);
                    break;
                case "Mathematics":
                    title.setText(R.string.Mathematics);
                    icon.setImageResource(R.drawable.ic_mathematicsicon);
                    break;
            }
        }
        return convertView;
    }
}
