/*
 * Builds the views for a quiz screen in code: plain rows, speak buttons that play a text through a
 * SpeechPlayer, and question cards that can carry up and down buttons for moving the card within a
 * DragLinearLayout. createQuestionCard is the main entry point and calls createSpeakButton,
 * createRow and createMoveButton. The three icons are loaded on first use and then kept in static
 * fields, so every button made afterwards shares the same Drawable instances.
 */
package com.pridevel.pridevel.scenePlay.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.CardView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jmedeisis.draglinearlayout.DragLinearLayout;
import com.pridevel.pridevel.R;
import com.pridevel.pridevel.helpers.DimensionUtils;
import com.pridevel.pridevel.scenePlay.PlayQuizActivity;
import com.pridevel.pridevel.speech.SpeechPlayer;

public class QuizViewFactory {

    /**
     * Filled from resources by the first button that needs it and null until then.
     */
    private static Drawable speakerIcon;
    private static Drawable expandIcon;
    private static Drawable collapseIcon;

    /**
     * alignment goes straight to setOrientation, so callers pass LinearLayout.HORIZONTAL or
     * VERTICAL; the row fills the parent's width and wraps its height.
     */
    public static LinearLayout createRow(Context context, int alignment) {
        LinearLayout layout = new LinearLayout(context);
        ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.setLayoutParams(layoutParams);
        layout.setOrientation(alignment);
        return layout;
    }

    public static ImageButton createSpeakButton(TextView textView, Context context, PlayQuizActivity activity, SpeechPlayer player, String language, Boolean show) {
        ImageButton button = new ImageButton(context);

        Resources r = context.getResources();
        // The 8 dp margin and 30 dp square are converted to pixels with the device density; at
        // density 2.0 they become 16 px and 60 px.
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                r.getDisplayMetrics());
        int dimension = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30,
                r.getDisplayMetrics());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dimension, dimension);
        layoutParams.setMargins(margin, margin, margin, margin);
        layoutParams.gravity = Gravity.CENTER;
        button.setLayoutParams(layoutParams);

        if (speakerIcon == null) {
            speakerIcon = context.getResources().getDrawable(R.drawable.ic_volume_up_black_24dp);
        }
        button.setImageDrawable(speakerIcon);

        // The text is read from textView now, so a click speaks the text as it was when the button
        // was built, not any later change to the view.
        View.OnClickListener onClickListener = createSpeakClickListener(textView.getText().toString(), textView, activity, context, player, language);
        button.setOnClickListener(onClickListener);

        // With the background removed, only the icon shows.
        button.setBackground(null);

        // GONE takes no space in the layout, unlike INVISIBLE.
        if (!show) button.setVisibility(View.GONE);

        return button;
    }

    private static View.OnClickListener createSpeakClickListener(String text, TextView textView, PlayQuizActivity activity, Context context, SpeechPlayer speechPlayer, String language) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // activity is passed in two argument positions, and the clicked view is handed
                // over cast to ImageButton.
                speechPlayer.play(activity, context, text, activity, textView, (ImageButton) v, language);
            }
        };
    }

    /**
     * Builds a card with the text and its speak button. When enableMoveButtons is set it also adds up
     * and down buttons, and those act on layout.
     */
    public static CardView createQuestionCard(Context context, String text, PlayQuizActivity playQuizActivity, SpeechPlayer player, Boolean revealed, String language, Boolean enableSpeech, Boolean enableMoveButtons, DragLinearLayout layout) {
        CardView cardView = new CardView(context);
        cardView.setRadius(9f);
        LinearLayout.LayoutParams cardViewParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Outer margins are converted from dp through DimensionUtils, while the radius and content
        // padding below are raw values.
        int marginTopBottom = DimensionUtils.dpToPx(8);
        cardViewParams.leftMargin = cardViewParams.rightMargin = DimensionUtils.dpToPx(2);
        cardViewParams.topMargin = marginTopBottom;
        cardViewParams.bottomMargin = marginTopBottom;
        cardView.setLayoutParams(cardViewParams);
        cardView.setContentPadding(15, 15, 15, 15);
        cardView.setCardBackgroundColor(context.getResources().getColor(R.color.colorWhite));
        cardView.setMaxCardElevation(8);
        cardView.setCardElevation(5);
        LinearLayout textColumn = new LinearLayout(context);
        LinearLayout.LayoutParams linParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Weight 1 lets the text column take the width left over after the move buttons when both
        // sit in the horizontal merge row.
        linParams.weight = 1;
        textColumn.setLayoutParams(linParams);
        textColumn.setOrientation(LinearLayout.VERTICAL);
        TextView cardTitle = new TextView(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        cardTitle.setLayoutParams(params);
        cardTitle.setText(text);
        cardTitle.setGravity(Gravity.CENTER);
        cardTitle.setTextAppearance(context, (android.R.style.TextAppearance_Medium));
        cardTitle.setTextColor(Color.BLACK);
        cardTitle.setPadding(5, 20, 5, 8);
        textColumn.addView(cardTitle);
        // With enableSpeech false the button is created GONE; otherwise it stays visible unless
        // the next line hides it.
        ImageButton speakButton = QuizViewFactory.createSpeakButton(cardTitle, context, playQuizActivity, player, language, enableSpeech);
        // Example: revealed false with enableSpeech true gives INVISIBLE, which keeps the button's
        // space but hides it; revealed true keeps it visible; enableSpeech false leaves it GONE
        // whatever revealed is.
        if ((!revealed) && enableSpeech) speakButton.setVisibility(View.INVISIBLE);
        textColumn.addView(speakButton);

        // layout is used only by the move buttons, so it matters only when enableMoveButtons is
        // true.
        if (enableMoveButtons) {
            LinearLayout moveButtons = QuizViewFactory.createRow(context, LinearLayout.VERTICAL);
            // Replaces the params createRow set: the button column wraps its width and matches the
            // card's height.
            moveButtons.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            ImageButton upButton = QuizViewFactory.createMoveButton(context, true, true, layout, cardView);
            ImageButton downButton = QuizViewFactory.createMoveButton(context, false, true, layout, cardView);
            moveButtons.addView(upButton);
            moveButtons.addView(downButton);
            LinearLayout merge = QuizViewFactory.createRow(context, LinearLayout.HORIZONTAL);
            merge.addView(textColumn);
            merge.addView(moveButtons);
            // A card with move buttons holds one horizontal row of text column plus button column;
            // otherwise the text column is the card's only child.
            cardView.addView(merge);
        } else {
            cardView.addView(textColumn);
        }
        return cardView;
    }

    /**
     * up picks both the icon and the direction; visible false hides the button with GONE, though
     * createQuestionCard always passes true.
     */
    private static ImageButton createMoveButton(Context context, Boolean up, Boolean visible, DragLinearLayout layout, View card) {
        ImageButton button = new ImageButton(context);

        Resources r = context.getResources();
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
                r.getDisplayMetrics());
        int dimension = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30,
                r.getDisplayMetrics());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dimension, dimension);
        layoutParams.setMargins(margin, margin, margin, margin);
        layoutParams.gravity = Gravity.CENTER;
        button.setLayoutParams(layoutParams);

        if (up) {
            if (expandIcon == null) {
                expandIcon = context.getResources().getDrawable(R.drawable.ic_keyboard_arrow_up_black_24dp);
            }
            button.setImageDrawable(expandIcon);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clicks do nothing while layout is disabled, so disabling the layout also
                    // freezes these buttons.
                    if (layout.isEnabled()) {
                        // The up button passes false and the down button passes true to moveChild
                        // for the same card.
                        layout.moveChild(card, false);

                    }
                }
            });
        } else {
            if (collapseIcon == null) {
                collapseIcon = context.getResources().getDrawable(R.drawable.ic_keyboard_arrow_down_black_24dp);
            }
            button.setImageDrawable(collapseIcon);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (layout.isEnabled()) {
                        layout.moveChild(card, true);
                    }
                }
            });
        }

        button.setBackground(null);

        if (!visible) button.setVisibility(View.GONE);

        return button;
    }

}
