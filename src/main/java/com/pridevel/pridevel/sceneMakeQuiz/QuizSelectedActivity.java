/*
 * Shows the questions of the quiz named by the "dBRowSelected" intent extra. From here the user
 * can add, edit, delete and sort questions, and edit, delete or share the quiz itself. onCreate
 * reads the quiz's quiz_is_quiz flag and the payment type to choose between a single flashcard
 * button and a menu of question types. Every create or edit path ends in an open* method that
 * starts QuestionInputActivity with the type, the quiz id and a question id, which is -1 on
 * creation paths. The activity registers on QuestionTypeBus while alive, so type choices published
 * there arrive in onQuestionTypeSelected. The stored sort preference is applied in onStart and
 * onRestoreInstanceState through loadItems, which rebuilds the list from a fresh cursor.
 */
package com.pridevel.pridevel.sceneMakeQuiz;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.pridevel.pridevel.R;
import com.pridevel.pridevel.account.PlayerTable;
import com.pridevel.pridevel.account.QuestionDao;
import com.pridevel.pridevel.account.QuizEntryTable;
import com.pridevel.pridevel.application.BaseActivity;
import com.pridevel.pridevel.application.PaymentType;
import com.pridevel.pridevel.helpers.Dialogs;
import com.pridevel.pridevel.helpers.DimensionUtils;
import com.pridevel.pridevel.sceneMakeQuestion.QuestionInputActivity;
import com.pridevel.pridevel.sceneMakeQuiz.questiontype.NewQuestionTypeDialog;
import com.pridevel.pridevel.sceneMakeQuiz.questiontype.QuestionTypeBus;
import com.pridevel.pridevel.sceneMakeQuiz.questiontype.QuestionTypeListener;
import com.pridevel.pridevel.sceneMisc.UpgradeActivity;

public class QuizSelectedActivity extends BaseActivity implements QuestionTypeListener {

    /**
     * Created only when loadItems finds at least one question, so it stays null until the first
     * non-empty load.
     */
    private QuestionRowAdapter cursorAdapter;
    /**
     * Taken from the tapped row's view id, which the code then uses as a question id for both the
     * lookup and the delete.
     */
    private int selectedItemId;
    private int quizId;
    /**
     * The cursor currently backing the list. loadItems replaces it and closes the previous one on
     * each reload.
     */
    private Cursor itemsCursor;
    /**
     * Defaults to 1 and is overwritten from the database in onCreate. A value of 0 sends course
     * payments to the flashcard-only layout, and the flag also sets the isQuiz extra when the quiz
     * is edited.
     */
    private int quizIsQuiz = 1;
    private SharedPreferences preferences;
    private String orderPreferenceKey = "orderPreference";
    /**
     * Under this key the preferences hold either "question_title" or nothing. Any other state
     * means the list is sorted by question order.
     */
    private String questionOrderPreferenceKey = "questionOrderPreference";
    /**
     * These stay null until onCreateOptionsMenu runs. onOptionsItemSelected uses them to uncheck
     * the partner item.
     */
    MenuItem sortTitleItem;
    MenuItem sortOrderItem;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Mode 0 is MODE_PRIVATE. The file name happens to be the value of orderPreferenceKey.
        preferences = getSharedPreferences(orderPreferenceKey, 0);

        setContentView(R.layout.activity_quiz_selected);

        final QuizSelectedActivity activity = this;
        findViewById(R.id.upgradeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent upgradeIntent = new Intent(activity, UpgradeActivity.class);
                startActivity(upgradeIntent);
            }
        });

        //make sure first and last elements in listview don't overlap floating action buttons
        final ListView quizItemListView = findViewById(R.id.lvItems);
        // The same 16dp spacer view is added as both header and footer. Adding a header shifts
        // list positions by one, but the click handler passes the same position back to
        // setItemChecked, so checking stays consistent.
        View header = new View(getBaseContext());
        int minimumHeight = DimensionUtils.dpToPx(16);
        header.setMinimumHeight(minimumHeight);
        quizItemListView.addHeaderView(header);
        quizItemListView.addFooterView(header);

        //get selected quiz details
        final Intent intent = getIntent();
        // Falls back to -2 when the extra is missing. The lookup below reads the first row without
        // checking it, so the extra must name an existing quiz.
        quizId = intent.getIntExtra("dBRowSelected", -2);

        // Passed as the question id on every path that creates a new question.
        final Long newId = (long) -1;

        final FloatingActionMenu fabMenu = findViewById(R.id.fab_new_quiz);
        fabMenu.setClosedOnTouchOutside(true);
        final FloatingActionButton fabFlashcard = findViewById(R.id.fab_new_flashcard);
        Cursor quizEntry = QuizEntryTable.getEntryById(String.valueOf(quizId));
        quizEntry.moveToFirst();

        // The flag must be read here, before the branch below chooses which buttons to show. The
        // cursor is closed as soon as the flag is read.
        quizIsQuiz = quizEntry.getInt(quizEntry.getColumnIndex("quiz_is_quiz"));
        quizEntry.close();

        // Paired with removeListener in onDestroy, so the bus holds this activity only while it
        // exists.
        QuestionTypeBus.addListener(this);

        // Flashcard payments, and course payments for an entry whose flag is 0, get only the
        // flashcard button, which opens the flashcard editor directly. The type menu is hidden in
        // that case.
        if (PaymentType.isFlashcardPayment() || (PaymentType.isCoursePayment() && quizIsQuiz == 0)) {

            fabFlashcard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openFlashcard(newId);
                }
            });
            fabMenu.setVisibility(View.GONE);

        } else {
            //check if screen is too small for buttons... If so, hide.
            final RelativeLayout quizLayout = findViewById(R.id.quizSelectedRL);
            // post defers the check until after layout, so getHeight returns measured sizes
            // instead of 0.
            quizLayout.post(new Runnable() {
                @Override
                public void run() {
                    int layoutHeight = quizLayout.getHeight();

                    int mainButtonSize = findViewById(R.id.menu_item_ordering).getHeight();
                    // For example, with a button height of 100, the sum is 600 + 200 + 32 + 160 =
                    // 992. The full menu is shown only if the layout is taller than 992.
                    int mainButtonRequiredHeight = mainButtonSize * 6;
                    int creationMenuHeight = mainButtonSize * 2;
                    int creationMenuMargins = 2 * 16;
                    int spaceForListView = 160;

                    if (mainButtonRequiredHeight + creationMenuHeight + creationMenuMargins + spaceForListView < layoutHeight) {
                        fabMenu.setVisibility(View.VISIBLE);
                        fabFlashcard.setVisibility(View.GONE);
                        bindQuestionButtons(newId);
                    } else {
                        fabMenu.setVisibility(View.GONE);
                        fabFlashcard.setVisibility(View.VISIBLE);

                        fabFlashcard.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                NewQuestionTypeDialog d = NewQuestionTypeDialog.newInstance(newId);
                                d.show(getFragmentManager(), "dialog");
                            }
                        });
                    }
                }
            });
        }

        AdView mAdView = findViewById(R.id.adView);
        loadAdView(mAdView);
    }

    @Override
    protected void onDestroy() {
        QuestionTypeBus.removeListener(this);
        super.onDestroy();
    }

    /**
     * The ad container is shown, and an ad requested, only for players without professional
     * access. Otherwise the container is hidden and no request is made.
     */
    private void loadAdView(AdView mAdView) {
        View adContainer = findViewById(R.id.adCardView);

        if (!PlayerTable.hasProfessionalAccess(getApplicationContext())) {
            //load ad for non-premium users
            adContainer.setVisibility(View.VISIBLE);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        } else {
            adContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Each of the six menu buttons launches a fixed type with the same questionId. Multiple choice
     * and true/false share openChoiceQuestion and differ only in the flag. The professional check
     * for speech recognition happens inside openSpeechRecognition, not here.
     */
    private void bindQuestionButtons(final long questionId) {
        FloatingActionButton menuItemMultipleChoice = findViewById(R.id.menu_item_multipleChoice);
        menuItemMultipleChoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openChoiceQuestion(questionId, false);
            }
        });
        FloatingActionButton menuItemFillInTheBlanks = findViewById(R.id.menu_item_fill_in_the_blanks);
        menuItemFillInTheBlanks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFillInTheBlanks(questionId);
            }
        });
        FloatingActionButton menuItemMatching = findViewById(R.id.menu_item_matching);
        menuItemMatching.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMatching(questionId);
            }
        });
        FloatingActionButton menuItemOrdering = findViewById(R.id.menu_item_ordering);
        menuItemOrdering.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openOrdering(questionId);
            }
        });
        FloatingActionButton menuItemTrueFalse = findViewById(R.id.menu_item_true_false);
        menuItemTrueFalse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openChoiceQuestion(questionId, true);
            }
        });
        final View menuItemSpeechRecognition = findViewById(R.id.menu_item_speech_recognition);
        menuItemSpeechRecognition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSpeechRecognition(questionId);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reloading on every start means questions saved in QuestionInputActivity show up when the
        // user comes back. The delete confirmation also calls onStart directly to refresh the
        // list.
        applySortPreference();
    }

    /**
     * Any stored value other than "question_title", including no value, gives order sorting. The
     * sort method rewrites the same value it was given, then reloads, and the menu then closes
     * without animation.
     */
    private void applySortPreference() {
        String sortPreference = preferences.getString(questionOrderPreferenceKey, null);
        if (sortPreference != null && sortPreference.equals("question_title")) {
            sortByTitle();
        } else {
            sortByOrder();
        }
        closeFabMenu();
    }

    private void closeFabMenu() {
        FloatingActionMenu fabMenu = findViewById(R.id.fab_new_quiz);
        fabMenu.close(false);
    }

    /**
     * Every open* method sends quizUnderEditingIndex and questionUnderEditingIndex. This one also
     * sends trueFalseOption, which separates true/false questions from multiple choice.
     */
    protected void openChoiceQuestion(Long questionId, Boolean isTrueFalse) {
        Intent questionMultipleChoice = new Intent(getApplicationContext(), QuestionInputActivity.class);
        questionMultipleChoice.putExtra("questionType", "multipleChoice");
        questionMultipleChoice.putExtra("quizUnderEditingIndex", quizId);
        questionMultipleChoice.putExtra("trueFalseOption", isTrueFalse);
        questionMultipleChoice.putExtra("questionUnderEditingIndex", questionId);
        startActivity(questionMultipleChoice);
    }

    protected void openFillInTheBlanks(Long questionId) {
        Intent questionAddFillInTheBlanks = new Intent(getApplicationContext(), QuestionInputActivity.class);
        questionAddFillInTheBlanks.putExtra("questionType", "fillInTheBlanks");
        questionAddFillInTheBlanks.putExtra("quizUnderEditingIndex", quizId);
        questionAddFillInTheBlanks.putExtra("questionUnderEditingIndex", questionId);
        startActivity(questionAddFillInTheBlanks);
    }

    protected void openMatching(Long questionId) {
        Intent questionMatching = new Intent(getApplicationContext(), QuestionInputActivity.class);
        questionMatching.putExtra("questionType", "matching");
        questionMatching.putExtra("quizUnderEditingIndex", quizId);
        questionMatching.putExtra("questionUnderEditingIndex", questionId);
        startActivity(questionMatching);
    }

    protected void openOrdering(Long questionId) {
        Intent questionOrdering = new Intent(getApplicationContext(), QuestionInputActivity.class);
        questionOrdering.putExtra("questionType", "ordering");
        questionOrdering.putExtra("quizUnderEditingIndex", quizId);
        questionOrdering.putExtra("questionUnderEditingIndex", questionId);
        startActivity(questionOrdering);
    }

    protected void openFlashcard(Long questionId) {
        Intent questionFlashcard = new Intent(getApplicationContext(), QuestionInputActivity.class);
        questionFlashcard.putExtra("questionType", "flashcard");
        questionFlashcard.putExtra("quizUnderEditingIndex", quizId);
        questionFlashcard.putExtra("questionUnderEditingIndex", questionId);
        startActivity(questionFlashcard);
    }

    /**
     * The professional-access gate applies to both new and existing speech questions. Without
     * access, only the upgrade dialog is shown and no editor is started.
     */
    protected void openSpeechRecognition(Long questionId) {
        if (PlayerTable.hasProfessionalAccess(getApplicationContext())) {
            Intent questionSpeechRecognition = new Intent(getApplicationContext(), QuestionInputActivity.class);
            questionSpeechRecognition.putExtra("questionType", "speechRecognition");
            questionSpeechRecognition.putExtra("quizUnderEditingIndex", quizId);
            questionSpeechRecognition.putExtra("questionUnderEditingIndex", questionId);
            startActivity(questionSpeechRecognition);
        } else {
            Dialogs.showUpgradeDialog(QuizSelectedActivity.this,
                    "Upgrade to a Professional Account to create Speech Recognition questions and unlock many other special features.");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.edit_quiz_menu, menu);
        // This assumes the menu's second item has a submenu whose first item is the title sort and
        // whose second is the order sort. Reordering edit_quiz_menu would mix up these fields.
        SubMenu sortSubMenu = menu.getItem(1).getSubMenu();
        sortTitleItem = sortSubMenu.getItem(0);
        sortOrderItem = sortSubMenu.getItem(1);

        String sortPreference = preferences.getString(questionOrderPreferenceKey, null);
        // The checkmark follows the stored preference: a title sort checks the title item.
        if (sortPreference != null && sortPreference.equals("question_title")) {
            sortOrderItem.setChecked(false);
            sortTitleItem.setChecked(true);
        } else {
            sortOrderItem.setChecked(true);
            sortTitleItem.setChecked(false);
        }
        return true;
    }

    private void sortByTitle() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(questionOrderPreferenceKey, "question_title");
        // apply writes to disk in the background but updates memory at once, so the next getString
        // already sees the new value.
        editor.apply();

        loadItems("question_title");
    }

    private void sortByOrder() {
        SharedPreferences.Editor editor = preferences.edit();
        // Putting null clears the entry, which applySortPreference and onCreateOptionsMenu both
        // read as order sorting.
        editor.putString(questionOrderPreferenceKey, null);
        editor.apply();

        loadItems(null);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // This runs after onStart, so on restore the list is loaded a second time with the same
        // preference.
        super.onRestoreInstanceState(savedInstanceState);
        applySortPreference();
    }

    /*
    Load items as per sort preferences.
     */

    private void loadItems(String sortPreference) {
        // The cursor is handed to the adapter and not closed here. Each reload replaces the field
        // and the adapter with a new cursor, and closes the cursor it replaces once the list has
        // let it go.
        Cursor oldCursor = itemsCursor;
        // The preference is passed straight through: "question_title" or null.
        itemsCursor = QuestionDao.getQuestionsByQuiz(String.valueOf(quizId), sortPreference);
        itemsCursor.moveToFirst();

        // load entries into listview

        ListView quizItemListView = findViewById(R.id.lvItems);
        final TextView textView = findViewById(R.id.noQuizzesWarningText);

        // With no questions the list is hidden and the warning shown. An existing adapter is
        // switched to the empty cursor so it stops using the old one, which is closed below. If no
        // adapter exists yet, the empty cursor is kept only in the field.
        if (itemsCursor.getCount() == 0){
            quizItemListView.setVisibility(View.GONE);
            textView.setVisibility(View.VISIBLE);
            if (cursorAdapter != null) {
                cursorAdapter.swapCursor(itemsCursor);
            }
        }else{
            quizItemListView.setVisibility(View.VISIBLE);
            textView.setVisibility(View.GONE);

            // A new adapter and a new click listener are installed on every non-empty load.
            cursorAdapter = new QuestionRowAdapter(this.getApplicationContext(), itemsCursor, 0);
            quizItemListView.setAdapter(cursorAdapter);

            quizItemListView.setSelector(R.drawable.selector);

            quizItemListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, final int position, long l) {

                    View outerCheckedTextView = view.findViewById(R.id.quizTitle);

                    // The header and footer spacers are plain Views with no quizTitle child, so
                    // taps on them end here.
                    if (outerCheckedTextView == null) {
                        return;
                    }

                    CheckedTextView checkedTextView = (CheckedTextView)outerCheckedTextView;
                    final String itemTitle = checkedTextView.getText().toString();

                    ListView listView = findViewById(R.id.lvItems);
                    listView.setItemChecked(position, true);
                    listView.setSelected(true);

                    selectedItemId = view.getId();

                    // The question's type and _id are read, and the cursor closed, before the
                    // dialog opens. They are kept as finals for the button listeners.
                    Cursor questionEntry = QuestionDao.getQuestionById(String.valueOf(selectedItemId));
                    questionEntry.moveToFirst();

                    final String itemType = questionEntry.getString(questionEntry.getColumnIndex("type"));
                    final Long itemId = questionEntry.getLong(questionEntry.getColumnIndex("_id"));

                    questionEntry.close();

                        AlertDialog.Builder deleteEditDialogBuilder = new AlertDialog.Builder(QuizSelectedActivity.this);
                        deleteEditDialogBuilder.setTitle(itemTitle);

                        // The edit button sends the user to the editor for the stored type. A type
                        // matching no case makes the button do nothing.
                        deleteEditDialogBuilder.setNegativeButton(R.string.edit, new DialogInterface.OnClickListener() {
                            @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                            switch (itemType) {
                                case "multipleChoice":
                                    openChoiceQuestion(itemId, false);
                                    break;
                                case "fillInTheBlanks":
                                    openFillInTheBlanks(itemId);
                                    break;
                                case "matching":
                                    openMatching(itemId);
                                    break;
                                case "ordering":
                                    openOrdering(itemId);
                                    break;
                                case "flashcard":
                                    openFlashcard(itemId);
                                    break;
                                case "speechRecognition":
                                    openSpeechRecognition(itemId);
                                    break;
                            }
                        }
                        });

                        // Delete opens a second dialog that quotes the title before anything is
                        // removed.
                        deleteEditDialogBuilder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                AlertDialog.Builder confirmDeleteDialog = new AlertDialog.Builder(QuizSelectedActivity.this);
                                confirmDeleteDialog.setMessage(QuizSelectedActivity.this.getResources().getString(R.string.are_you_sure_you_want_to_delete) + itemTitle + "'?");
                                confirmDeleteDialog.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // Deletes by selectedItemId, then reruns onStart to reload
                                        // with the current sort and close the fab menu.
                                        QuestionDao.deleteQuestion(String.valueOf(selectedItemId));
                                        QuizSelectedActivity.this.onStart();
                                    }
                                });

                                confirmDeleteDialog.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {

                                    }
                                });

                                AlertDialog quizOptionsDialog = confirmDeleteDialog.create();
                                quizOptionsDialog.show();
                            }
                        });

                        AlertDialog quizOptionsDialog = deleteEditDialogBuilder.create();
                        // Fires whichever way the dialog closes, so the row highlight set on tap
                        // is always cleared.
                        quizOptionsDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {
                                ListView listView = findViewById(R.id.lvItems);
                                listView.setItemChecked(position, false);
                                listView.setSelected(false);
                            }
                        });
                        quizOptionsDialog.show();
                    }
            });
        }
        // The old cursor is closed only after the field and adapter hold the new one.
        if (oldCursor != null) {
            oldCursor.close();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_share:
                Dialogs.showShareDialog(this);
                break;
            // The two sort items act like a radio pair: the tapped item is checked and its partner
            // unchecked before the list reloads.
            case R.id.action_sort_order:
                // Checks the tapped item and unchecks its partner.
                item.setChecked(true);
                sortTitleItem.setChecked(false);
                sortByOrder();
                break;
            case R.id.action_sort_title:
                item.setChecked(true);
                sortOrderItem.setChecked(false);
                sortByTitle();
                break;
            case R.id.action_edit:
                Intent editSelectedQuiz = new Intent(getApplicationContext(), NewQuizActivity.class);
                editSelectedQuiz.putExtra("quizUnderEditing", quizId);
                // The quiz is sent as a quiz only when the flag is exactly 1. Any other value
                // sends false.
                if (quizIsQuiz == 1) {
                    editSelectedQuiz.putExtra("isQuiz", true);
                } else {
                    editSelectedQuiz.putExtra("isQuiz", false);
                }
                startActivity(editSelectedQuiz);
                break;
            case R.id.action_delete:
                AlertDialog.Builder quizDeleteDialog = new AlertDialog.Builder(this);
                // The flashcard payment check comes first, then quiz payment, and every other case
                // gets the generic resource message.
                if(PaymentType.isFlashcardPayment()) {
                    quizDeleteDialog.setMessage(getResources().getString(R.string.are_you_sure_you_want_to_delete_this_flashcard));
                } else if (PaymentType.isQuizPayment()) {
                    quizDeleteDialog.setMessage(getResources().getString(R.string.are_you_sure_you_want_to_delete_this_quiz));
                } else{
                    quizDeleteDialog.setMessage(getResources().getString(R.string.are_you_sure_you_want_to_delete_this_resource));
                }
                quizDeleteDialog.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The activity finishes right after deleting, because the quiz it shows no
                        // longer exists.
                        QuizEntryTable.deleteEntry(String.valueOf(quizId));
                        QuizSelectedActivity.this.finish();
                    }
                });
                quizDeleteDialog.setNeutralButton(R.string.cancel, null);
                AlertDialog quizDeleteDialogResource = quizDeleteDialog.create();
                quizDeleteDialogResource.show();
                break;
            // Home returns true without calling super. Every other case falls through to the
            // superclass and returns its result.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onQuestionTypeSelected(String questionType, long questionId) {
        // Unknown types fall back to multiple choice. There is no flashcard case, so "flashcard"
        // would also open multiple choice here.
        switch (questionType) {
            case "multipleChoice":
                openChoiceQuestion(questionId, false);
                break;
            case "trueFalse":
                openChoiceQuestion(questionId, true);
                break;
            case "fillInTheBlanks":
                openFillInTheBlanks(questionId);
                break;
            case "ordering":
                openOrdering(questionId);
                break;
            case "matching":
                openMatching(questionId);
                break;
            case "speechRecognition":
                openSpeechRecognition(questionId);
                break;
            default:
                openChoiceQuestion(questionId, false);
        }
    }
}
