/*
 * Binds QuizResult objects to rows that show a rank, the player name, correct and wrong counts and
 * the start date, with a button that opens ScoreDetailActivity for that result. It keeps two list
 * references, the full list and the shown list. Its Filter matches player names and replaces only
 * the shown list, and getCount, getItem, getItemId and getView all read from the shown list.
 */
package com.pridevel.pridevel.sceneScore;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.pridevel.pridevel.R;
import com.pridevel.pridevel.model.QuizResult;
import com.pridevel.pridevel.sceneScore.sceneScoreDetail.ScoreDetailActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HighScoreAdapter extends ArrayAdapter implements Filterable {

    /**
     * scores is what the list displays and allScores is what filtering searches. Both start as the
     * list passed in, which the activity has already sorted.
     */
    private List<QuizResult> scores;
    private List<QuizResult> allScores;
    private Activity activity;

    private HighScoreFilter filter;

    @Override
    public Object getItem(int position) {
        return getScoreAt(position);
    }

    /**
     * Created on first use and then reused, so one filter instance serves every query.
     */
    @NonNull
    public Filter getFilter() {
        if (filter == null) {
            filter = new HighScoreFilter();
        }

        return filter;
    }

    public HighScoreAdapter(Context context, ArrayList<QuizResult> quizResults, Activity activity) {
        super(context, 0, quizResults);
        this.activity = activity;
        this.scores = quizResults;
        this.allScores = quizResults;
    }

    @Override
    public int getCount() {
        // The count comes from the filtered list rather than the list held by the superclass, so
        // filtering changes the number of rows.
        return this.scores.size();
    }

    public QuizResult getScoreAt(int position) {
        return scores.get(position);
    }

    /**
     * The id is the result's hashCode, so it follows however QuizResult defines hashCode.
     */
    public long getItemId(int position) {
        return scores.get(position).hashCode();
    }

    @NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        final QuizResult score = getScoreAt(position);

        // Ranks are one-based from the row position: position 0 shows "1. " followed by the player
        // name.
        if (score != null) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_high_score_row, parent, false);
            }

            // Lookup view for data population
            TextView nameTextView = convertView.findViewById(R.id.high_score_name);
            TextView correctTextView = convertView.findViewById(R.id.high_score_correct);
            TextView incorrectTextView = convertView.findViewById(R.id.high_score_incorrect);
            TextView createdTextView = convertView.findViewById(R.id.high_score_date);

            // Populate the data into the template view using the data object
            nameTextView.setText(Integer.toString(position + 1) + ". " + score.user.name);
            correctTextView.setText(Integer.toString(score.numberCorrect));
            incorrectTextView.setText(Integer.toString(score.numberWrong));

            // startTime is read as epoch milliseconds and shown as day/month/two-digit year, with
            // a new formatter built for each row.
            String strDate = new SimpleDateFormat("dd/MM/yy").format(new Date(score.startTime.longValue()));
            createdTextView.setText(strDate);

            // The listener is set on every bind, so a recycled row opens the result it now shows.
            // The result travels as the "scoreModel" extra, which ScoreDetailActivity reads.
            convertView.findViewById(R.id.detailButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), ScoreDetailActivity.class);
                    intent.putExtra("scoreModel", score);
                    activity.startActivity(intent);
                }
            });
        }
        return convertView;
    }

    private class HighScoreFilter extends Filter {

        /**
         * Matching is a case-insensitive substring test on the player name, so "ann" matches
         * "Joanna". A null or empty query returns the full list.
         */
        @Override
        protected Filter.FilterResults performFiltering(CharSequence constraint) {
            Filter.FilterResults filterResults = new Filter.FilterResults();

            if (constraint == null || constraint.length() == 0) {
                filterResults.values = allScores;
                filterResults.count = allScores.size();
            } else {
                List<QuizResult> filteredList = new ArrayList<>();

                // Each query searches the full list, so a shorter query widens the result again.
                for (QuizResult score : allScores) {

                    if (score.user.name.toUpperCase().contains(constraint.toString().toUpperCase())) {
                        filteredList.add(score);
                    }
                }

                filterResults.values = filteredList;
                filterResults.count = filteredList.size();
            }
            return filterResults;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, Filter.FilterResults results) {
            // When nothing matches, scores becomes the empty result and no rows are shown.
            scores = (List<QuizResult>) results.values;
            if (results.count == 0) {
                notifyDataSetInvalidated();
            } else {
                notifyDataSetChanged();
            }
        }
    }
}
