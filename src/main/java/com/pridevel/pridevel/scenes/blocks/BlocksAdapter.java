/*
 * Shows the blocks of a lesson as timeline rows, each with a card that holds HTML text, a YouTube
 * thumbnail or a quiz summary. Rows come from one of two sources: a database cursor of block rows,
 * or an in-memory Lesson's blocks array when the cursor is null. onBindViewHolder reduces the row
 * at a position to HTML, a video ID and a Quiz, then picks one of these to show. On cursor-backed
 * cards, a click opens an edit dialog for the block ID. On lesson-backed cards, a click plays the
 * video or shows the resource. The caller must set activity before binding, because the dialogs,
 * the player intent and the YouTube error dialog are all built with it.
 */
package com.pridevel.pridevel.scenes.blocks;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.vipulasri.timelineview.TimelineView;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeStandalonePlayer;
import com.google.android.youtube.player.YouTubeThumbnailLoader;
import com.google.android.youtube.player.YouTubeThumbnailView;
import com.pridevel.pridevel.R;
import com.pridevel.pridevel.account.QuestionDao;
import com.pridevel.pridevel.account.QuizEntryTable;
import com.pridevel.pridevel.model.ContentBlock;
import com.pridevel.pridevel.model.Lesson;
import com.pridevel.pridevel.model.Question;
import com.pridevel.pridevel.model.Quiz;
import com.pridevel.pridevel.application.PaymentType;
import com.pridevel.pridevel.utils.MathUtils;
import com.pridevel.pridevel.sceneMakeQuiz.SubjectIcons;
import com.pridevel.pridevel.scenes.blocks.dialogs.PlayResourceDialog;
import com.pridevel.pridevel.scenes.blocks.edit.EditBlockDialog;
import com.pridevel.pridevel.sceneOnlineResources.quizloader.CategoryMapper;

import java.util.ArrayList;
import java.util.List;

public class BlocksAdapter extends RecyclerView.Adapter<BlocksAdapter.BlockViewHolder> {

    /**
     * Block table rows read by position. The adapter never closes this cursor; BlocksFragment
     * closes it after it swaps in a newer adapter.
     */
    Cursor cursor;
    /**
     * Assigned by the fragment after construction. It hosts the dialogs and the YouTube player,
     * and it is cast to EditBlockDialog.ChangeListener when a block is edited.
     */
    Activity activity;
    /**
     * Only getItemCount reads this, and only to test for null: when it is set, the row count comes
     * from the cursor.
     */
    String lessonId;
    /**
     * Used only when cursor is null; its blocks array is indexed directly by adapter position.
     */
    private Lesson lesson;

    public static class BlockViewHolder extends RecyclerView.ViewHolder {

        public ViewGroup rowView;
        // The text view's colours from the layout, put back on each bind.
        final ColorStateList textColors;
        public BlockViewHolder(ViewGroup rowView) {
            super(rowView);
            this.rowView = rowView;
            textColors = ((TextView) rowView.findViewById(R.id.htmlContentTV)).getTextColors();
        }

    }

    /**
     * Either argument may be null, and binding prefers the cursor whenever it is non-null.
     */
    BlocksAdapter(Cursor cursor, Lesson lesson) {

        this.cursor = cursor;
        this.lesson = lesson;
    }

    @NonNull
    @Override
    public BlockViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView attaches the row itself.
        ViewGroup rowView = (ViewGroup) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_block, parent, false);

        return new BlockViewHolder(rowView);

    }

    /**
     * Takes the block at position from the cursor or the lesson, then shows one of three content
     * views with a click action that fits its source.
     */
    @Override
    public void onBindViewHolder(@NonNull final BlockViewHolder holder, int position) {

        // Rows are recycled, so every view changed below is reset first: the marker, the
        // visibility of the three content views, the text colour, the card width and the card's
        // click listener.
        final TimelineView timeLineView = holder.rowView.findViewById(R.id.time_marker);
        timeLineView.setMarker(holder.rowView.getResources().getDrawable(R.drawable.timeline_marker));
        ViewGroup.LayoutParams timelineViewParams = timeLineView.getLayoutParams();
        // The marker view is made to fill the row's height on every bind.
        timelineViewParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        timeLineView.setLayoutParams(timelineViewParams);

        holder.rowView.findViewById(R.id.cardView).setVisibility(View.VISIBLE);

        // This adapter never shows the lesson-complete button.
        holder.rowView.findViewById(R.id.lessonCompleteBtn).setVisibility(View.GONE);

        final TextView htmlContentText = holder.rowView.findViewById(R.id.htmlContentTV);
        YouTubeThumbnailView youTubeThumbnailView =
                holder.rowView.findViewById(R.id.youTubeThumbnailView);
        final View quizRowLL = holder.rowView.findViewById(R.id.quizRowLL);

        htmlContentText.setVisibility(View.GONE);
        youTubeThumbnailView.setVisibility(View.GONE);
        quizRowLL.setVisibility(View.GONE);
        htmlContentText.setTextColor(holder.textColors);

        final CardView cardView = holder.rowView.findViewById(R.id.cardView);
        cardView.setOnClickListener(null);
        ViewGroup.LayoutParams cardViewParams = cardView.getLayoutParams();
        // Only the params object is changed here; it is applied to the card once, at the end,
        // after the video branch may have narrowed it.
        cardViewParams.width = ViewGroup.LayoutParams.MATCH_PARENT;


        // Each source is reduced to these four values. blockId stays null for lesson-backed rows,
        // and that is what picks the view-only click actions below.
        Spanned htmlContent = null;
        Quiz quiz = null;
        String videoId = null;
        String blockId = null;

        if(cursor != null) {

            // If the cursor cannot move to this position, all four values stay null and the card
            // is left empty.
            if(cursor.moveToPosition(position)) {

                blockId = cursor.getString(cursor.getColumnIndex("_id"));
                holder.rowView.setTag(R.string.indexTag, blockId);

                final String htmlString = cursor.getString(cursor.getColumnIndex("block_html_content"));
                // Cursor HTML is shown as the raw string, while lesson HTML further down goes
                // through Html.fromHtml.
                if(htmlString != null) htmlContent = new SpannableString(htmlString);

                final String videoIdOrNull = cursor.getString(cursor.getColumnIndex("block_video_url"));
                // The stored column is already the video ID, so it is not split the way lesson
                // URIs are.
                if(videoIdOrNull != null) videoId = videoIdOrNull;

                final String resourceId = cursor.getString(cursor.getColumnIndex("block_corresponding_resource"));

                // Any non-null resource ID makes this block a quiz. If no entry matches, the Quiz
                // keeps its default fields (null title and questions) but is still shown.
                if(resourceId != null) {

                    quiz = new Quiz();

                    Cursor resourceCursor = QuizEntryTable.getEntryById(resourceId);

                    if (resourceCursor.moveToFirst()) {

                        quiz.categoryId = CategoryMapper.categoryIdFromName(
                                resourceCursor.getString(resourceCursor.getColumnIndex("category")));

                        quiz.quizTitle = resourceCursor.getString(resourceCursor.getColumnIndex("title"));

                        Cursor questionCursor = QuestionDao.getQuestionsByQuiz(
                                resourceCursor.getString(resourceCursor.getColumnIndex("_id")),
                                null);

                        if(questionCursor != null) {

                            List<Question> questions = new ArrayList();
                            // Only the question titles are read; the list is used later only for
                            // its size in the subtitle.
                            while (questionCursor.moveToNext()) {
                                Question question = new Question();
                                question.questionName = questionCursor.getString(questionCursor.getColumnIndex("question_title"));
                                questions.add(question);
                            }

                            quiz.questions = questions;
                            questionCursor.close();
                        }

                        // flashcard only detection
                        final int isQuiz = QuizEntryTable.getIsQuiz(resourceCursor);

                        // A zero from getIsQuiz gives flashcardOnly 1, and any other value gives
                        // 0.
                        if(isQuiz == 0) {
                            quiz.flashcardOnly = 1;
                        } else {
                            quiz.flashcardOnly = 0;
                        }

                    }

                    // The resource cursor is closed whether or not a row was found.
                    resourceCursor.close();

                }

            }

        }
        else if(lesson != null && lesson.blocks != null) {

            ContentBlock block = lesson.blocks[position];

            if(block.htmlContent != null) {
                htmlContent = Html.fromHtml(block.htmlContent);
            }

            // The ID is the piece between the first and second '='. For example, "watch?v=abc"
            // gives "abc", and "v=abc&t=5" gives "abc&t".
            if(block.videoUri != null && block.videoUri.contains("=")) {
                String[] splitVideoId = block.videoUri.split("\\=");
                videoId = splitVideoId[1];
            }
            quiz = block.quiz;

        }

        // Text is shown only when there is no quiz and no video. A video wins over a quiz, and
        // when all three values are null the card stays visible but empty.
        if(htmlContent != null && quiz == null && videoId == null) {

            htmlContentText.setVisibility(View.VISIBLE);
            htmlContentText.setText(htmlContent);

            // Only cursor-backed rows are editable, so lesson-backed text cards get no click
            // action.
            if(blockId != null) {
                final String clickBlockId = blockId;
                cardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showContentDialog(clickBlockId, EditBlockDialog.BlockType.text);
                    }
                });
            }

        } else if(videoId != null) {

            // The video card shrinks to the width of its content instead of filling the row.
            cardViewParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;

            youTubeThumbnailView.setVisibility(View.VISIBLE);

            // The text view serves as a gray status line until the thumbnail arrives. The next
            // bind restores the layout's colour.
            htmlContentText.setVisibility(View.VISIBLE);
            htmlContentText.setTextColor(htmlContentText.getResources().getColor(R.color.gray));
            htmlContentText.setText("Loading video (requires internet connection).");

            final String videoId2 = videoId;

            // Loading is asynchronous. The status text stays until one of the callbacks below
            // hides it or replaces it with an error.
            youTubeThumbnailView.initialize("YOUR_YOUTUBE_API_KEY", new YouTubeThumbnailView.OnInitializedListener() {

                @Override
                public void onInitializationSuccess(YouTubeThumbnailView youTubeThumbnailView, final YouTubeThumbnailLoader thumbnailLoader) {

                    thumbnailLoader.setVideo(videoId2);

                    thumbnailLoader.setOnThumbnailLoadedListener(new YouTubeThumbnailLoader.OnThumbnailLoadedListener() {

                        @Override
                        public void onThumbnailLoaded(YouTubeThumbnailView youTubeThumbnailView, String loadedVideoId) {
                            htmlContentText.setVisibility(View.GONE);
                            // The view keeps the thumbnail; each bind makes a new loader.
                            thumbnailLoader.release();
                        }

                        @Override
                        public void onThumbnailError(YouTubeThumbnailView youTubeThumbnailView, YouTubeThumbnailLoader.ErrorReason youTubeThumbnailLoadError) {

                            // A network error gets its own message, and every other reason shares
                            // the generic one.
                            if(youTubeThumbnailLoadError == YouTubeThumbnailLoader.ErrorReason.NETWORK_ERROR) {
                                htmlContentText.setText("Loading video failed due to network error.");
                            } else {
                                htmlContentText.setText("Loading video failed (check video ID and internet connection)");
                            }
                            // The thumbnail is hidden while the error text stays visible.
                            youTubeThumbnailView.setVisibility(View.GONE);
                            thumbnailLoader.release();
                        }

                    });

                }

                @Override
                public void onInitializationFailure(YouTubeThumbnailView youTubeThumbnailView, YouTubeInitializationResult initializationResult) {

                    // Shows the library's error dialog for this failure, so activity must be set;
                    // an error the user cannot resolve has no dialog.
                    Dialog errorDialog = initializationResult.getErrorDialog(activity, 0);
                    if (errorDialog != null) errorDialog.show();

                    htmlContentText.setText("Loading video failed (check video ID and internet connection)");

                    youTubeThumbnailView.setVisibility(View.GONE);

                }

            });

            // Cursor rows open the block editor. Lesson rows open the standalone player at time 0
            // with autoplay and lightbox mode both on.
            if(blockId != null) {
                final String clickBlockId = blockId;
                cardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showContentDialog(clickBlockId, EditBlockDialog.BlockType.video);
                    }
                });
            } else {
                cardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The intent is built with activity but started from the clicked view's
                        // context.
                        Context context = v.getContext();

                        Intent intent = YouTubeStandalonePlayer
                                .createVideoIntent(activity, "YOUR_YOUTUBE_API_KEY", videoId2, 0, true, true);
                        context.startActivity(intent);

                    }
                });

            }

        }
        else if(quiz != null) {

            quizRowLL.setVisibility(View.VISIBLE);

            final ImageView imageView = holder.rowView.findViewById(R.id.quizIcon);
            final TextView quizTitle = holder.rowView.findViewById(R.id.quizTitle);
            final TextView quizSubtitle = holder.rowView.findViewById(R.id.quizSubTitle);

            final int questionsSize;
            // In languages mode, the icon and tint come from the row position; otherwise, the icon
            // comes from the category and the tint from quiz or flashcard type.
            if(PaymentType.isLanguagesPayment()) {
                SubjectIcons.setTypeIcon(position, imageView);
            } else {
                SubjectIcons.setSubjectIcon(CategoryMapper.categoryNameFromId(quiz.categoryId), imageView);
            }

            quizTitle.setText(quiz.quizTitle);
            if (quiz.questions != null) {
                questionsSize = quiz.questions.size();
            } else questionsSize = 0;

            if (PaymentType.isLanguagesPayment()) {
                // The question count is passed to MathUtils.roundUpToFive, and the result is
                // labelled as minutes.
                quizSubtitle.setText(MathUtils.roundUpToFive(questionsSize) + " minutes");
            } else {
                // Only a count of exactly one is singular; for example, 0 gives "0 questions".
                if (questionsSize == 1) {
                    quizSubtitle.setText(questionsSize + " question");
                } else {
                    quizSubtitle.setText(questionsSize + " questions");
                }
            }

            // style differently if flashcard only
            final int flashcardOnly = quiz.flashcardOnly;

            final int tintColour;

            if(PaymentType.isLanguagesPayment()) {

                tintColour =  SubjectIcons.getColorForIndex(quizSubtitle.getContext(), position);
                // Only languages mode recolours the timeline marker; the other branch leaves the
                // marker that was set at the top.
                timeLineView.setMarkerColor(tintColour);

            } else {

                // flashcardOnly 0 gives quizBlue, and any other value gives flashcardGreen.
                if (flashcardOnly == 0) {
                    tintColour = quizSubtitle.getContext().getResources().getColor(R.color.quizBlue);
                } else {
                    tintColour = quizSubtitle.getContext().getResources().getColor(R.color.flashcardGreen);
                }

            }

            quizTitle.setTextColor(tintColour);
            imageView.setColorFilter(tintColour);
            quizSubtitle.setTextColor(tintColour);

            quizRowLL.setVisibility(View.VISIBLE);

            // Cursor rows open the block editor, and lesson rows open PlayResourceDialog with the
            // Quiz itself.
            if(blockId != null) {
                final String clickBlockId = blockId;
                cardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showContentDialog(clickBlockId, EditBlockDialog.BlockType.resource);
                    }
                });
            } else {
                final Quiz clickedQuiz = quiz;
                cardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showResourceDetails(clickedQuiz);
                    }
                });
            }

        }

        // Applying the params once here makes either WRAP_CONTENT from the video branch or the
        // reset MATCH_PARENT take effect.
        cardView.setLayoutParams(cardViewParams);//sets cardViewParams

    }

    /**
     * Sets fields on the dialog, calls onCreateDialog directly and shows the returned Dialog, with
     * no fragment manager involved.
     */
    private void showResourceDetails(Quiz quiz) {

        PlayResourceDialog resourceDialog = new PlayResourceDialog();
        resourceDialog.activity = activity;
        resourceDialog.resource = quiz;
        resourceDialog.onCreateDialog(null).show();

    }

    /**
     * Built the same way as the resource dialog. The listener is activity cast to ChangeListener,
     * so a host that does not implement it throws ClassCastException on click.
     */
    private void showContentDialog(@NonNull String blockId, @NonNull EditBlockDialog.BlockType blockType) {

        EditBlockDialog dialog = new EditBlockDialog();
        dialog.activity = activity;
        dialog.blockId = blockId;
        dialog.blockType = blockType;
        dialog.listener = (EditBlockDialog.ChangeListener) activity;
        dialog.onCreateDialog(null).show();

    }

    /**
     * Uses the cursor count when lessonId is set, otherwise the lesson's block count, and
     * otherwise 0.
     */
    @Override
    public int getItemCount() {

        if(lessonId != null) return cursor.getCount();
        if(lesson != null && lesson.blocks != null) return lesson.blocks.length;
        return 0;

    }

    @Override
    public int getItemViewType(int position) {
        // The timeline library derives the type from where the row sits among all rows, so the
        // count must be known before binding.
        return TimelineView.getTimeLineViewType(position, getItemCount());
    }

}
