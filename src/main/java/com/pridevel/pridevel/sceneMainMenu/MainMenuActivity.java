package com.pridevel.pridevel.sceneMainMenu;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pridevel.pridevel.R;
import com.pridevel.pridevel.account.QuizEntryTable;
import com.pridevel.pridevel.application.BaseActivity;
import com.pridevel.pridevel.data.listener.ReloadListener;
import com.pridevel.pridevel.data.listener.ReloadNotifier;
import com.pridevel.pridevel.sceneMakeQuiz.NewQuizActivity;
import com.pridevel.pridevel.sceneOnlineResources.OnlineResourcesActivity;
import com.pridevel.pridevel.scenePlay.PlayersActivity;
import com.pridevel.pridevel.sceneMakeQuiz.QuizSelectedActivity;
import com.pridevel.pridevel.sceneReminders.ReminderActivity;
import com.pridevel.pridevel.scenes.mainMenu.myCourses.MyCoursesActivity;

/**
 * The app's home screen: lists the local quizzes, which reload whenever QuizEntryTable writes, and
 * opens the screens that work on them.
 */
public class MainMenuActivity extends BaseActivity implements ReloadListener {

    private ResourceListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_menu);

        ListView quizList = (ListView) findViewById(R.id.mainMenuQuizList);
        quizList.setEmptyView(findViewById(R.id.mainMenuEmptyText));
        adapter = new ResourceListAdapter(this, QuizEntryTable.getAllEntries(), -1);
        quizList.setAdapter(adapter);
        quizList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapter.selectedId = view.getId();
                adapter.notifyDataSetChanged();
            }
        });
        ReloadNotifier.addListener(this);

        findViewById(R.id.mainMenuNewQuiz).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainMenuActivity.this, NewQuizActivity.class));
            }
        });

        findViewById(R.id.mainMenuMyCourses).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainMenuActivity.this, MyCoursesActivity.class));
            }
        });

        findViewById(R.id.mainMenuOnlineLibrary).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainMenuActivity.this, OnlineResourcesActivity.class));
            }
        });

        findViewById(R.id.mainMenuPlay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Plays the quiz chosen in the list; with none chosen there is nothing to play.
                if (adapter.selectedId != -1) {
                    startActivity(new Intent(MainMenuActivity.this, PlayersActivity.class)
                            .putExtra("dBRowSelected", adapter.selectedId));
                }
            }
        });

        findViewById(R.id.mainMenuReminders).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainMenuActivity.this, ReminderActivity.class));
            }
        });

        // Opens the chosen quiz's questions; nothing happens until a quiz is chosen.
        findViewById(R.id.mainMenuEditQuiz).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (adapter.selectedId != -1) {
                    startActivity(new Intent(MainMenuActivity.this, QuizSelectedActivity.class)
                            .putExtra("dBRowSelected", adapter.selectedId));
                }
            }
        });
    }

    @Override
    public void onReload() {
        adapter.changeCursor(QuizEntryTable.getAllEntries());
    }

    @Override
    protected void onDestroy() {
        ReloadNotifier.removeListener(this);
        adapter.changeCursor(null);
        super.onDestroy();
    }
}
