/*
 * Shows lessons read from a database Cursor as rows of a RecyclerView timeline, and opens
 * ViewLessonActivity for a tapped row with the lesson's _id as an extra keyed by the indexTag
 * string. Creating a holder inflates item_lesson and caches its progress bar. Binding moves the
 * shared cursor to the row's position and copies the _id, lesson_name and lesson_order columns
 * into the row. The cursor also supplies the item count, so it has to stay open and unchanged
 * while the list is shown.
 */
package com.pridevel.pridevel.scenes.lessons.local;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.github.vipulasri.timelineview.TimelineView;
import com.pridevel.pridevel.R;
import com.pridevel.pridevel.scenes.blocks.ViewLessonActivity;

public class TimelineLessonAdapter extends RecyclerView.Adapter<TimelineLessonAdapter.TimelineLessonHolder> {
    /**
     * Rows are read from this cursor by adapter position, and the adapter never closes it.
     */
    private Cursor cursor;

    @Override
    public void onBindViewHolder(TimelineLessonHolder holder, int position) {
        bindLesson(holder, position);
    }

    @Override
    public TimelineLessonHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createLessonHolder(parent, viewType);
    }


    /**
     * The constructor does not set progressBar; createLessonHolder fills it in after building the
     * holder.
     */
    public static class TimelineLessonHolder extends RecyclerView.ViewHolder {
        ViewGroup rowView;
        ProgressBar progressBar;

        public TimelineLessonHolder(ViewGroup rowView) {
            super(rowView);
            this.rowView = rowView;
        }
    }

    public TimelineLessonAdapter(Cursor cursor) {
        this.cursor = cursor;
    }

    /**
     * This listener reads the lesson id from the row tag when clicked, so it only has an id once
     * bindLesson has set that tag; bindLesson also replaces it with a listener that sends the same
     * extra.
     */
    public TimelineLessonHolder createLessonHolder(final ViewGroup parent, int viewType) {
        ViewGroup rowView = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.item_lesson, parent, false);
        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent viewLessonIntent = new Intent(v.getContext(), ViewLessonActivity.class);
                String lessonId = (String) v.getTag(R.string.indexTag);
                viewLessonIntent.putExtra(v.getResources().getString(R.string.indexTag), lessonId);
                v.getContext().startActivity(viewLessonIntent);
            }
        });
        TimelineLessonHolder holder = new TimelineLessonHolder(rowView);
        holder.progressBar = rowView.findViewById(R.id.progressBar);
        return holder;
    }


    public void bindLesson(final TimelineLessonHolder holder, int position) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            holder.progressBar.getIndeterminateDrawable().setColorFilter(
                    holder.progressBar.getContext().getResources().getColor(R.color.green_mid),
                    PorterDuff.Mode.SRC_IN);
        }

        // Every column read below depends on this move; without it the values would come from
        // whichever row the cursor was last left on.
        cursor.moveToPosition(position);

        final String id = cursor.getString(cursor.getColumnIndex("_id"));
        holder.rowView.setTag(R.string.indexTag, id);

        final TextView title = holder.rowView.findViewById(R.id.titleTV);
        title.setText(cursor.getString(cursor.getColumnIndex("lesson_name")));
        TextView lessonOrder = holder.rowView.findViewById(R.id.lessonOrderTV);
        // Stored order is zero-based; show it one-based
        lessonOrder.setText(String.valueOf(cursor.getInt(cursor.getColumnIndex("lesson_order")) + 1));

        holder.rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = holder.rowView.getContext();
                Intent viewLessonIntent = new Intent(context, ViewLessonActivity.class);
                viewLessonIntent.putExtra(context.getResources().getString(R.string.indexTag), id);
                context.startActivity(viewLessonIntent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return cursor.getCount();
    }

    @Override
    public int getItemViewType(int position) {
        // TimelineView turns the row's position and the total count into a line type, so the first
        // and last rows can be drawn differently from the middle ones.
        return TimelineView.getTimeLineViewType(position, getItemCount());
    }

}
