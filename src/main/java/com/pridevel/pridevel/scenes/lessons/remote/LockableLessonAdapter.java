/*
 * Lists a Course's lessons in a RecyclerView timeline and marks rows after the first as locked
 * when the languages payment mode is on and the player lacks professional access. Tapping a locked
 * row shows an upgrade prompt. Tapping an unlocked row swaps its content for a loading view and
 * asks a lazily created LessonLoader to fetch the lesson by slug, passing this adapter as the
 * LessonCallback together with the holder. onLessonLoaded then restores that row and either opens
 * ViewLessonActivity with the loaded Lesson or shows an error dialog. The activity kept in a field
 * is used to start activities and show dialogs from these callbacks.
 */
package com.pridevel.pridevel.scenes.lessons.remote;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.github.vipulasri.timelineview.TimelineView;
import com.pridevel.pridevel.R;
import com.pridevel.pridevel.account.PlayerTable;
import com.pridevel.pridevel.application.PaymentType;
import com.pridevel.pridevel.helpers.Dialogs;
import com.pridevel.pridevel.helpers.UpgradePrompts;
import com.pridevel.pridevel.lesson.LessonCallback;
import com.pridevel.pridevel.lesson.LessonLoader;
import com.pridevel.pridevel.model.Course;
import com.pridevel.pridevel.model.Lesson;
import com.pridevel.pridevel.scenes.blocks.ViewLessonActivity;

public class LockableLessonAdapter extends RecyclerView.Adapter<LockableLessonAdapter.LockableLessonHolder> implements LessonCallback {
    private Course data;
    private AppCompatActivity activity;

    @Override
    public void onBindViewHolder(@NonNull LockableLessonHolder holder, int position) {
        bindLesson(holder, position);
    }

    @Override
    @NonNull
    public LockableLessonHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createLessonHolder(parent, viewType);
    }


    /**
     * Looks up the content, loading and progress views once, so the item_lesson layout must
     * contain lessonLL, loadingLL and progressBar.
     */
    public static class LockableLessonHolder extends RecyclerView.ViewHolder {
        ViewGroup rowView;
        ProgressBar progressBar;
        LinearLayout contentLayout;
        LinearLayout loadingLayout;

        public LockableLessonHolder(ViewGroup rowView) {
            super(rowView);
            this.rowView = rowView;
            contentLayout = rowView.findViewById(R.id.lessonLL);
            loadingLayout = rowView.findViewById(R.id.loadingLL);
            this.progressBar = rowView.findViewById(R.id.progressBar);
        }
    }

    public LockableLessonAdapter(Course data, AppCompatActivity activity) {
        this.data = data;
        this.activity = activity;
    }

    @NonNull
    public LockableLessonHolder createLessonHolder(@NonNull final ViewGroup parent, int viewType) {
        ViewGroup rowView = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.item_lesson, parent, false);
        return new LockableLessonHolder(rowView);
    }

    /**
     * Created on the first unlocked tap and reused for every later load, keeping the context from
     * that first tap.
     */
    private LessonLoader lessonLoader;

    /**
     * Hides the row's content behind the loading layout, then hands the holder to the loader so
     * onLessonLoaded can restore that same row.
     */
    private void startLesson(LockableLessonAdapter.LockableLessonHolder holder, LessonCallback callback, String lessonKey, Context context){
        toggleLoading(true, holder.contentLayout, holder.loadingLayout);
        if(lessonLoader == null)
            lessonLoader = new LessonLoader(context);
        lessonLoader.loadLesson(lessonKey, holder.rowView.getContext(), callback, holder);

    }
    public void bindLesson(@NonNull final LockableLessonHolder holder, final int position) {
        final TextView title = holder.rowView.findViewById(R.id.titleTV);
        TextView lessonOrder = holder.rowView.findViewById(R.id.lessonOrderTV);
        final TextView subTitle = holder.rowView.findViewById(R.id.subTitleTV);
        // Only the first lesson is free without professional access
        final Boolean isLocked = PaymentType.isLanguagesPayment() && position > 0 && !PlayerTable.hasProfessionalAccess(title.getContext());

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {

            holder.progressBar.getIndeterminateDrawable().setColorFilter(
                    holder.progressBar.getContext().getResources().getColor(R.color.green_mid),
                    PorterDuff.Mode.SRC_IN);
        }

        final Lesson lesson = data.lessons.get(position);
        holder.rowView.setTag(R.string.indexTag, lesson.localId);
        title.setText(lesson.name);
        lessonOrder.setText(String.valueOf(Integer.valueOf(lesson.order)));

        // Inside the listener, this refers to the listener, so the adapter is captured here to
        // serve as the LessonCallback.
        final LockableLessonAdapter adapter = this;
        holder.rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isLocked){
                    UpgradePrompts.showLanguageCoursesUpgrade(activity);
                } else {
                    startLesson(holder, adapter, lesson.slug, v.getContext());
                }
            }
        });

        // Both branches set text and colour, so a recycled holder never keeps the previous row's
        // lock state.
        if(isLocked){
            subTitle.setText("Locked");
            subTitle.setTextColor(subTitle.getResources().getColor(R.color.topgrade_language_red));
        } else {
            subTitle.setText("Unlocked");
            subTitle.setTextColor(subTitle.getResources().getColor(R.color.green_mid));
        }
    }

    @Override
    public int getItemCount() {
        // The count follows data.lessons, whose index order is the adapter position used in
        // bindLesson.
        return data.lessons.size();
    }

    @Override
    public int getItemViewType(int position) {
        return TimelineView.getTimeLineViewType(position, getItemCount());
    }

    private void toggleLoading(Boolean loading, LinearLayout contentLayout, LinearLayout loadingLayout) {
        if (loading) {
            contentLayout.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.VISIBLE);
        } else {
            contentLayout.setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.GONE);
        }
    }
    @Override
    public void onLessonLoaded(Context context, int status, Lesson lesson, LockableLessonAdapter.LockableLessonHolder holder) {

        // The layouts are restored only when a holder comes back; a null holder leaves the row
        // showing its loading view.
        if (holder != null)
            toggleLoading(false, holder.contentLayout, holder.loadingLayout);
        // Success needs both status 200 and a lesson. A 404, or a 200 with a null lesson, shows
        // the unavailable dialog instead.
        if (status == 200 && lesson != null) {
            Intent intent = new Intent(context, ViewLessonActivity.class);
            intent.putExtra("lessonModel", lesson);
            activity.startActivity(intent);
        }else{
            Dialogs.showCloudDialog(activity, "Lesson Unavailable", "Unable to fetch lesson, please check your internet connection.");
        }

    }
}
