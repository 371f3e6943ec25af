/*
 * Binds QuestionScore objects to rows showing the question name, a check or cross icon and the
 * time the answer was recorded. Like HighScoreAdapter, it keeps the full list and a shown list.
 * Its Filter matches question names and replaces only the shown list, and every row lookup reads
 * from the shown list. The two icons are loaded once in the constructor and reused for every row.
 */
package com.pridevel.pridevel.sceneScore.sceneScoreDetail;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.pridevel.pridevel.R;
import com.pridevel.pridevel.model.QuestionScore;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

class ScoreDetailAdapter extends ArrayAdapter implements Filterable {

    private List<QuestionScore> scores;
    private List<QuestionScore> allScores;

    /**
     * Shared drawables: every row with the same outcome gets the same Drawable instance.
     */
    Drawable correctIcon;
    Drawable incorrectIcon;


    private ScoreDetailFilter filter;

    @Override
    public Object getItem(int position) {
        return getQuestionScoreAt(position);
    }

    /**
     * Created on first use and then reused for every query.
     */
    @NonNull
    public Filter getFilter() {
        if (filter == null) {
            filter = new ScoreDetailFilter();
        }

        return filter;
    }

    ScoreDetailAdapter(Context context, ArrayList<QuestionScore> questionScores) {
        super(context, 0, questionScores);

        this.correctIcon = context.getResources().getDrawable(R.drawable.ic_check_green_24dp);
        this.incorrectIcon = context.getResources().getDrawable(R.drawable.ic_clear_red_24dp);

        this.scores = questionScores;
        // Both fields start as the same list; a filter replaces scores only.
        this.allScores = questionScores;
    }

    @Override
    public int getCount() {
        // The count follows the filtered list, so filtering changes the number of rows.
        return this.scores.size();
    }

    public QuestionScore getQuestionScoreAt(int position) {
        return scores.get(position);
    }

    public long getItemId(int position) {
        // The id is the question score's hashCode, so it follows however QuestionScore defines
        // hashCode.
        return scores.get(position).hashCode();
    }

    @NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        final QuestionScore score = getQuestionScoreAt(position);

        if (score != null) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_question_score_detail_row, parent, false);
            }

            // Lookup view for data population
            TextView scoreTextView = convertView.findViewById(R.id.score_date);
            TextView questionNameTextView = convertView.findViewById(R.id.question_name);
            ImageView resultImageView = convertView.findViewById(R.id.score_result);

            // Populate the data into the template view using the data object
            questionNameTextView.setText(score.question.questionName);

            // Only a result of exactly 1.0 counts as correct; 0.5 or 0 shows the cross icon.
            if (score.result.doubleValue() == 1.0) {
                resultImageView.setImageDrawable(this.correctIcon);
            } else {
                resultImageView.setImageDrawable(this.incorrectIcon);
            }

            // createdAtTime is read as epoch milliseconds and shown as 24-hour
            // hours:minutes:seconds. Locale.US keeps the digits the same whatever the device
            // locale.
            SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);
            String strDate = dateFormat.format(new Date(score.createdAtTime.longValue()));
            scoreTextView.setText(strDate);
        }
        return convertView;
    }

    private class ScoreDetailFilter extends Filter {

        /**
         * Matching is a case-insensitive substring test on the question name, so "cap" matches
         * "Recap". A null or empty query restores allScores.
         */
        @Override
        protected Filter.FilterResults performFiltering(CharSequence constraint) {
            Filter.FilterResults filterResults = new Filter.FilterResults();

            if (constraint == null || constraint.length() == 0) {
                filterResults.values = allScores;
                filterResults.count = allScores.size();
            } else {
                List<QuestionScore> filteredList = new ArrayList<>();

                // Each query searches allScores, so a shorter query widens the result again.
                for (QuestionScore score : allScores) {

                    if (score.question.questionName.toUpperCase().contains(constraint.toString().toUpperCase())) {
                        filteredList.add(score);
                    }
                }

                filterResults.values = filteredList;
                filterResults.count = filteredList.size();
            }
            return filterResults;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, Filter.FilterResults results) {
            // When nothing matches, scores becomes the empty result.
            scores = (List<QuestionScore>) results.values;
            if (results.count == 0) {
                notifyDataSetInvalidated();
            } else {
                notifyDataSetChanged();
            }
        }
    }
}
