/*
 * Screen for creating a quiz or flashcard set, or editing one, in two stages. First the user
 * enters a title; tapping the button validates it, keeps it in memory, hides the title card and
 * reveals the category row. Then tapping a category stores its code and calls saveQuiz again,
 * which now writes title, category, type and id through QuizEntryTable.saveEntry and closes the
 * screen. The visibility of the title card is the only record of which stage is active.
 */
package com.pridevel.pridevel.sceneMakeQuiz;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.github.clans.fab.FloatingActionButton;
import com.pridevel.pridevel.R;
import com.pridevel.pridevel.account.QuizEntryTable;
import com.pridevel.pridevel.application.BaseActivity;

public class NewQuizActivity extends BaseActivity{

    private int quizId;
    private boolean isQuiz;
    private boolean editing;
    private ListView categoryList;
    private String title;
    private  String typeName = "Flashcard";
    private String category;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_quiz);
        final Intent intent = getIntent();

        // -2 marks a new entry; any other value is an existing row's id, and it is passed to
        // saveEntry unchanged, so -2 also reaches it when creating.
        quizId = intent.getIntExtra("quizUnderEditing", -2);
        // A missing extra counts as a quiz; false means a flashcard set.
        isQuiz = intent.getBooleanExtra("isQuiz", true);
        if(isQuiz){
            typeName = "Quiz";
        }

        // The category row stays hidden until a title has been accepted.
        View row = findViewById(R.id.selectQuizLabelRow);
        row.setVisibility(View.GONE);

        final EditText quizTitleField = findViewById(R.id.quizTitleField);
        // The keyboard is forced open only if the title field actually took focus.
        if(quizTitleField.requestFocus()){
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
        if(quizId != -2){
            // Editing
            if(isQuiz){
                setTitle(R.string.edit_quiz_info);
            }else{
                setTitle(R.string.edit_flashcard_info);
            }

            editing = true;

            // Only the first matching row is read, to prefill the field; the title member is still
            // set only when the user confirms.
            Cursor cursor = QuizEntryTable.getEntryById(String.valueOf(quizId));
            if (cursor.moveToFirst()) {
                String title = cursor.getString(cursor.getColumnIndex("title"));
                quizTitleField.setText(title);

            }

            cursor.close();
        }else{
            editing = false;
            if(isQuiz){
                setTitle(R.string.new_quiz);
            }else{
                setTitle(R.string.new_flashcard);
            }
        }

        final FloatingActionButton fab = findViewById(R.id.fab_new_quiz);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // saveQuiz returns false only for an empty title, so the button hides once the
                // title is accepted or the entry is saved.
                Boolean hidden = saveQuiz();
                if(hidden){
                    fab.setVisibility(View.GONE);
                }
            }
        });

        categoryList = findViewById(R.id.newQuizCategoriesListView);
        ListAdapter categories = SubjectIcons.createSubjectAdapter(this.getApplicationContext());
        categoryList.setAdapter(categories);
        categoryList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        categoryList.setDividerHeight(0);
        categoryList.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {

                // Save the selected category
                TextView chosenView = view.findViewById(R.id.title);
                // The row's title view carries the subject code as its tag; rows whose tag is not
                // a String are ignored and nothing is saved.
                Object subjectCodeObj = chosenView.getTag();
                if(subjectCodeObj instanceof String){
                    category = (String) subjectCodeObj;
                    saveQuiz();
                }
            }
        });

    }

    private boolean saveQuiz(){

        // First save the title of the quiz
        View relLayout = findViewById(R.id.quizNameCardView);

        // A visible title card means the title is not yet accepted, so this call validates it;
        // otherwise it saves the entry.
        if(relLayout.getVisibility() == View.VISIBLE){
            // We must not have saved the title yet, lets save it

            EditText textField = findViewById(R.id.quizTitleField);
            String saveString = textField.getText().toString();
            // Only a fully empty title is rejected; spaces alone pass.
            if(saveString.equals("")){
                String message;
                if(isQuiz){
                    message = getString(R.string.you_did_not_enter_a_quiz_title_root);
                }else{
                    message = getString(R.string.you_did_not_enter_a_flashcard_title);
                }

                textField.setBackgroundColor(getResources().getColor(android.R.color.holo_red_dark));
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                return false;

            }else{

                title = textField.getText().toString();

                Toast.makeText(getApplicationContext(), R.string.title_saved, Toast.LENGTH_LONG).show();
                View row = findViewById(R.id.selectQuizLabelRow);
                row.setVisibility(View.VISIBLE);
                relLayout.setVisibility(View.GONE);
                return true;
            }
        }else{
            // Title already saved: save the entry with its category and type,
            // and then exit the activity.
            if(editing){
                Toast.makeText(getApplicationContext(), R.string.resource_edited, Toast.LENGTH_LONG).show();
            }else{
                Toast.makeText(getApplicationContext(), R.string.resource_created, Toast.LENGTH_LONG).show();
            }

            View row = findViewById(R.id.selectQuizLabelRow);
            row.setVisibility(View.GONE);
            relLayout.setVisibility(View.GONE);

            QuizEntryTable.saveEntry(title, category, isQuiz, quizId);
            finish();
            return true;
        }
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up button behaves like the back button.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
