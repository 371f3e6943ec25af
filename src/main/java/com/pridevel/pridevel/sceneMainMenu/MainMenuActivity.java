/*
 * Shows the local quizzes from QuizEntryTable in a ResourceListAdapter and wires the home buttons
 * to other screens. A tap on a row only marks it as chosen: the row view's id, which bindView set
 * to the entry's _id, goes into the adapter's selectedId, and the Play and Edit buttons pass that
 * _id on. Registered as a ReloadListener in onCreate, the screen swaps in a fresh cursor when
 * notified and keeps the choice only if that entry still exists; onDestroy unregisters and
 * releases the cursor.
 */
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

    /**
     * Shared with the click handlers and onReload; its selectedId is the chosen entry's _id, or -1
     * for none.
     */
    private ResourceListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_menu);

        ListView quizList = findViewById(R.id.mainMenuQuizList);
        quizList.setEmptyView(findViewById(R.id.mainMenuEmptyText));
        // Starts with -1 as selectedId, so no row is highlighted and the Play and Edit buttons do
        // nothing until a row is tapped.
        adapter = new ResourceListAdapter(this, QuizEntryTable.getAllEntries(), -1);
        quizList.setAdapter(adapter);
        quizList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row view's id is the entry's _id, not the list position;
                // notifyDataSetChanged rebinds the visible rows so the highlight moves to the
                // tapped one.
                adapter.selectedId = view.getId();
                adapter.notifyDataSetChanged();
            }
        });
        // Registered only after the adapter exists, since onReload uses it.
        ReloadNotifier.addListener(this);

        opensOnClick(R.id.mainMenuNewQuiz, NewQuizActivity.class, false);
        opensOnClick(R.id.mainMenuMyCourses, MyCoursesActivity.class, false);
        opensOnClick(R.id.mainMenuOnlineLibrary, OnlineResourcesActivity.class, false);
        opensOnClick(R.id.mainMenuPlay, PlayersActivity.class, true);
        opensOnClick(R.id.mainMenuReminders, ReminderActivity.class, false);
        opensOnClick(R.id.mainMenuEditQuiz, QuizSelectedActivity.class, true);
    }

    /**
     * The button opens the screen. A screen for the chosen quiz gets its _id as "dBRowSelected",
     * and nothing happens until a quiz is chosen in the list.
     */
    private void opensOnClick(int buttonId, final Class<?> screen, final boolean forChosenQuiz) {
        findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!forChosenQuiz) {
                    startActivity(new Intent(MainMenuActivity.this, screen));
                } else if (adapter.selectedId != -1) {
                    startActivity(new Intent(MainMenuActivity.this, screen)
                            .putExtra("dBRowSelected", adapter.selectedId));
                }
            }
        });
    }

    @Override
    public void onReload() {
        // changeCursor closes the old cursor. The chosen id is then checked against the new rows,
        // whose item ids are their _id values: with selectedId 7 and entry 7 deleted, no row
        // matches and selectedId falls back to -1, so the buttons stop passing an _id that no
        // longer exists.
        adapter.changeCursor(QuizEntryTable.getAllEntries());
        int chosen = adapter.selectedId;
        adapter.selectedId = -1;
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItemId(i) == chosen) {
                adapter.selectedId = chosen;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering first stops onReload from reaching a destroyed screen; changeCursor(null)
        // then closes the last cursor.
        ReloadNotifier.removeListener(this);
        adapter.changeCursor(null);
        super.onDestroy();
    }
}
