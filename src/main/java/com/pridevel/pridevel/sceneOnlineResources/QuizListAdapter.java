/*
 * Holds a list of Quiz objects that OnlineResourcesActivity fills and clears directly, and turns
 * each into a row with title, category name and subject icon. Row ids are plain positions, so a
 * click handler reads the quiz id from the title's tags rather than from the row id.
 */
package com.pridevel.pridevel.sceneOnlineResources;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pridevel.pridevel.R;
import com.pridevel.pridevel.model.Quiz;
import com.pridevel.pridevel.sceneMakeQuiz.SubjectIcons;
import com.pridevel.pridevel.sceneOnlineResources.quizloader.CategoryMapper;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists online quizzes. Each row's title view carries the quiz's id, average rating and last
 * update as tags, which DownloadItemClickListener reads when the row is tapped.
 */
class QuizListAdapter extends BaseAdapter {

    List<Quiz> quizzes = new ArrayList<>();

    @Override
    public int getCount() {
        return quizzes.size();
    }

    @Override
    public Quiz getItem(int position) {
        return quizzes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions shift whenever the list is cleared and refilled, so this id only identifies a
        // row within the current contents.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Recycled rows already have the two buttons hidden, so only a freshly inflated row needs
        // it.
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_quiz_row, parent, false);
            // the share and upload buttons belong to local quizzes
            view.findViewById(R.id.seeSharableLink).setVisibility(View.GONE);
            view.findViewById(R.id.uploadButton).setVisibility(View.GONE);
        }
        Quiz quiz = quizzes.get(position);
        TextView quizTitle = view.findViewById(R.id.quizTitle);
        quizTitle.setText(quiz.quizTitle);
        // The keys are string resource ids, which setTag(int, Object) accepts as unique app
        // resource ids.
        quizTitle.setTag(R.string.quiz_id, quiz.id);
        quizTitle.setTag(R.string.averageScoreFromAllRatings, quiz.averageScore);
        quizTitle.setTag(R.string.updated_at, quiz.updatedAt);
        // The category id is mapped to a name once, and that name is both the subtitle and the key
        // that picks the icon.
        String category = CategoryMapper.categoryNameFromId(quiz.categoryId);
        ((TextView) view.findViewById(R.id.quizSubTitle)).setText(category);
        ImageView icon = view.findViewById(R.id.quizIcon);
        // Cleared first so a recycled row doesn't keep the previous quiz's icon when this category
        // sets none.
        icon.setImageDrawable(null);
        SubjectIcons.setSubjectIcon(category, icon);
        return view;
    }
}
