/*
 * Manages the players stored in playerTable and starts a quiz with them. Each player row has a
 * checkbox for the playing flag: a tap toggles it, while a long press or the row's remove button
 * asks to delete the player. An input row adds a new player, who starts out as playing.
 * refreshPlayerList queries the table again and builds a new adapter in onStart and after every
 * change. Play needs at least one player flagged playing, then passes the quiz values read from
 * the launching intent either straight to PlayQuizActivity or through a game mode dialog.
 */
package com.pridevel.pridevel.scenePlay;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pridevel.pridevel.R;
import com.pridevel.pridevel.database.DatabaseHelper;
import com.pridevel.pridevel.model.Quiz;
import com.pridevel.pridevel.account.PlayerTable;
import com.pridevel.pridevel.application.BaseActivity;
import com.pridevel.pridevel.application.MainApplication;
import com.pridevel.pridevel.application.PaymentType;
import com.pridevel.pridevel.helpers.Dialogs;
import com.pridevel.pridevel.scenePlay.dialogs.GameModeDialog;
import com.pridevel.pridevel.sceneScore.HighScoreActivity;

import java.io.Serializable;

public class PlayersActivity extends BaseActivity implements PlayerDeleteListener {

    private DialogFragment dialogFragment;
    private PlayerCursorAdapter playersAdapter;
    private Button createPlayerButton;
    /**
     * This cursor is owned by the current adapter, and refreshPlayerList replaces it and closes
     * the previous one.
     */
    private Cursor playersCursor;
    /**
     * Read from the "dBRowSelected" extra and set to -2 when the extra is missing, then forwarded
     * to the play and high score screens.
     */
    private Integer offlineQuizDbIndex;
    /**
     * Stays null unless the launching intent carries a Quiz.
     */
    private Quiz onlineQuizModel;
    private PlayerEditText nameEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_players);

        nameEditText = findViewById(R.id.playerNameEditText);

        // Hides the keyboard and brings back the button bar without saving anything typed.
        findViewById(R.id.closeNewPlayerLLBtn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                hideKeyboard();
                setNewPlayerInputVisible(false);
            }
        });

        findViewById(R.id.addNewPlayerBtn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                if(nameEditText != null)
                    addPlayer(nameEditText);
            }
        });

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_24dp);
        setSupportActionBar(toolbar);

        if(getSupportActionBar() != null)
            getSupportActionBar().setDisplayShowHomeEnabled(true);

        // This must run before any click handler forwards offlineQuizDbIndex or onlineQuizModel.
        readIntentExtras();

        Button playButton = findViewById(R.id.playButton);
        playButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Uses the shared application helper, and only the cursor is closed afterwards.
                DatabaseHelper databaseHelper = MainApplication.repository;
                SQLiteDatabase dbReader = databaseHelper.getReadableDatabase();

                // Only the number of rows matters here: any row with the playing flag set to 1
                // lets the quiz start.
                String[] projection = {"_id", "player_is_playing_value"};
                String selection = "player_is_playing_value = 1";
                String sortOrder = "player_name ASC";

                Cursor playerCursor = dbReader.query(
                        "playerTable",     // The table to query
                        projection,                 // The columns to return
                        selection,                  // The columns for the WHERE clause
                        null,              // The values for the WHERE clause
                        null,                   // don't group the rows
                        null,                   // don't filter by row groups
                        sortOrder                   // The sort order
                );

                if(playerCursor.getCount() == 0){

                    Toast.makeText(PlayersActivity.this, "No players included. Please create or include a player.", Toast.LENGTH_SHORT).show();
                }else{

                    // With the languages payment the mode choice is skipped and "Standard" is
                    // forced. Otherwise GameModeDialog receives the same quiz values to pick a
                    // mode.
                    if(PaymentType.isLanguagesPayment()){
                        Intent intent = new Intent(getBaseContext(), PlayQuizActivity.class);
                        intent.putExtra("mOfflineQuizDbIndex", offlineQuizDbIndex);

                        if(onlineQuizModel != null)
                            intent.putExtra("mOnlineQuizModel", onlineQuizModel);

                        intent.putExtra("gameMode", "Standard");
                        startActivity(intent);
                    }else {

                        dialogFragment = GameModeDialog.newInstance(offlineQuizDbIndex, onlineQuizModel);
                        dialogFragment.show(getFragmentManager(), "dialog");
                    }

                }

                // Runs on both branches, so the cursor is closed whether or not a quiz starts.
                playerCursor.close();
            }
        });

        createPlayerButton = findViewById(R.id.createPlayerButton);
        createPlayerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                TextView warningTV = findViewById(R.id.noPlayersWarningTV);
                // Clears the hint text, so the warning card, if shown again for an empty list,
                // carries no message until a refresh sets one.
                warningTV.setText("");

                final LinearLayout buttonViewLayout = findViewById(R.id.buttonViewLL);

                setNewPlayerInputVisible(true);

                // Back restores the button bar and hides the input row, and returning false lets
                // the key event carry on to normal handling.
                nameEditText.setOnKeyListener(new View.OnKeyListener() {

                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                            buttonViewLayout.setVisibility(View.VISIBLE);
                            findViewById(R.id.playerNameInputLL).setVisibility(View.GONE);
                        }
                        return false;
                    }
                });

                findViewById(R.id.buttonViewLL).setVisibility(View.GONE);

                // A player is added when there is no event, on Done or Search, or on an Enter
                // key-down. Any other action is consumed without adding. For example, the Back
                // release from PlayerEditText arrives with actionId closeButton and ACTION_UP, so
                // it takes the first branch and adds nothing.
                EditText.OnEditorActionListener actionListener = new EditText.OnEditorActionListener() {

                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        // Identifier of the action. This will be either the identifier you supplied,
                        // or EditorInfo.IME_NULL if being called due to the enter key being pressed.
                        if ( event != null &&
                                (actionId != EditorInfo.IME_ACTION_DONE)
                                && (actionId != EditorInfo.IME_ACTION_SEARCH)
                                &&( event.getAction() != KeyEvent.ACTION_DOWN || event.getKeyCode() != KeyEvent.KEYCODE_ENTER)) {

                            return true;
                        } else {

                            // the user is done typing.
                            if(v instanceof EditText)
                                addPlayer((EditText) v);
                            return true;
                        }
                    }
                };

                nameEditText.setOnEditorActionListener(actionListener);
                // Giving the same listener to PlayerEditText lets a Back press reach it through
                // onKeyPreIme.
                nameEditText.editorActionListener = actionListener;

                // Focus is moved to the field before the soft keyboard is requested, since
                // showSoftInput works on the view that has focus.
                nameEditText.setFocusableInTouchMode(true);
                nameEditText.requestFocus();
                nameEditText.requestFocusFromTouch();

                InputMethodManager imm = (InputMethodManager)getApplicationContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                if(imm != null)
                    imm.showSoftInput(nameEditText,InputMethodManager.SHOW_IMPLICIT);

            }
        });
    }

    /**
     * Only an empty string is rejected, so a name made of spaces is still inserted. In both cases
     * the keyboard is hidden, the input row closes and the list is refreshed. A new player is
     * stored with the playing flag set to 1, through a separately created helper whose database is
     * closed right after the insert.
     */
    private void addPlayer(EditText nameEditText) {

        if (nameEditText.getText().toString().length() == 0) {
            Toast.makeText(this, R.string.player_not_created_no_name_entered, Toast.LENGTH_SHORT).show();
        } else {

            Toast.makeText(this, R.string.player_created, Toast.LENGTH_SHORT).show();

            ContentValues values = new ContentValues();
            values.put("player_name", nameEditText.getText().toString());
            values.put("player_is_playing_value", 1);

            DatabaseHelper databaseHelper = new DatabaseHelper(getApplicationContext());
            SQLiteDatabase dbWriter = databaseHelper.getWritableDatabase();
            // Insert the new row, returning the primary key value of the new row
            dbWriter.insert("playerTable", null, values);
            dbWriter.close();

            // Both callers pass this same field, so clearing the field also clears the text that
            // was just saved.
            this.nameEditText.setText("");
        }

        hideKeyboard();

        setNewPlayerInputVisible(false);

        ListView listView = findViewById(R.id.lvItems);
        listView.invalidateViews();
        playersAdapter.notifyDataSetChanged();

        // Building a new adapter from a fresh query is what makes the new row appear.
        refreshPlayerList();
    }

    private void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);

        if(inputManager != null)
            inputManager.hideSoftInputFromWindow(nameEditText.getWindowToken(), 0);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Runs after the superclass has handled Back, and swaps the button bar back in.
        setNewPlayerInputVisible(false);
    }

    /**
     * Only one of the button bar and the name input row is visible at any time.
     */
    private void setNewPlayerInputVisible(Boolean value) {
        if(value) {
            findViewById(R.id.buttonViewLL).setVisibility(View.GONE);
            findViewById(R.id.playerNameInputLL).setVisibility(View.VISIBLE);
        }
        else{
            findViewById(R.id.buttonViewLL).setVisibility(View.VISIBLE);
            findViewById(R.id.playerNameInputLL).setVisibility(View.GONE);
        }
    }

    private void readIntentExtras(){

        Intent intent = getIntent();
        offlineQuizDbIndex = intent.getIntExtra("dBRowSelected",-2);

        //try and get the online quiz model
        Serializable om = intent.getSerializableExtra("mOnlineQuizModel");
        // The instanceof test also rejects a missing extra, which leaves onlineQuizModel null.
        if(om instanceof Quiz)
            onlineQuizModel = (Quiz)om;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.players_scene_menu, menu);

        // With the languages payment, the share and scores items stay in the menu but are hidden.
        if(PaymentType.isLanguagesPayment()){
            menu.findItem(R.id.action_share).setVisible(false);
            menu.findItem((R.id.action_scores)).setVisible(false);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();

        if (id == R.id.action_share){
            Dialogs.showShareDialog(this);
        }else if (id == android.R.id.home) {

            finish();
        }else if(id == R.id.action_scores){

            Intent intent = new Intent(getApplicationContext(), HighScoreActivity.class);
            intent.putExtra("mOfflineQuizDbIndex", offlineQuizDbIndex);
            startActivity(intent);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Refreshing here shows changes made on other screens, such as a player who logged in,
        // whenever the activity becomes visible again.
        refreshPlayerList();
    }

    protected void refreshPlayerList() {

        // Clearing focus takes the cursor out of the name field whenever the list is rebuilt.
        if(nameEditText != null)
            nameEditText.clearFocus();

        DatabaseHelper databaseHelper = MainApplication.repository;
        SQLiteDatabase dbReader = databaseHelper.getReadableDatabase();

        // The list shows names in descending order, whereas the Play check sorts them in ascending
        // order.
        String sortOrder = "player_name DESC";

        String[] projection = {
                "_id",
                "player_name",
                "player_is_playing_value"
        };

        // The previous list's cursor is closed once the new adapter has replaced it.
        Cursor oldPlayersCursor = playersCursor;
        playersCursor = dbReader.query(
                "playerTable",          // The table to query
                projection,            // The columns to return
                null,                  // The columns for the WHERE clause
                null,           // The values for the WHERE clause
                null,                  // don't group the rows
                null,                  // don't filter by row groups
                sortOrder                   // The sort order
        );

        TextView noPlayersView = findViewById(R.id.noPlayersWarningTV);
        CardView warningCardView = findViewById(R.id.playerWarningCardView);

        LinearLayout playersLL = findViewById(R.id.playersLL);

        // With no players, the list is hidden and the warning card takes its place.
        if (playersCursor.getCount() == 0) {

            playersLL.setVisibility(View.GONE);
            warningCardView.setVisibility(View.VISIBLE);
        } else {

            playersLL.setVisibility(View.VISIBLE);
            warningCardView.setVisibility(View.GONE);

            //get high score table
            String[] highScoreProjection = {
                    "_id"};

            // The high score table is only checked for rows. If it has none, the card shows a hint
            // to press Play, so the hint appears only to users who have players but no recorded
            // scores.
            Cursor highScoresCursor = dbReader.query(
                    "highScoreTable",          // The table to query
                    highScoreProjection,            // The columns to return
                    null,                  // The columns for the WHERE clause
                    null,           // The values for the WHERE clause
                    null,                  // don't group the rows
                    null,                  // don't filter by row groups
                    null                   // The sort order
            );

            if(highScoresCursor != null && highScoresCursor.getCount() != 0){

                //hide the warning
                warningCardView.setVisibility(View.GONE);

            }else{

                //show the warning
                warningCardView.setVisibility(View.VISIBLE);
                noPlayersView.setText("Click the 'Play' button at the bottom after setting players to begin.");
            }

            if(highScoresCursor != null)
                highScoresCursor.close();
        }

        ListView listView = findViewById(R.id.lvItems);

        // Setup cursor adapter using cursor from last step
        playersAdapter = new PlayerCursorAdapter(getApplicationContext(), playersCursor, 0);
        // Remove buttons inside the rows reach onDeleteRequested through this listener.
        playersAdapter.deleteListener = this;

        // Attach cursor adapter to the ListView
        listView.setAdapter(playersAdapter);
        // The old cursor is closed only after setAdapter has detached the old adapter, so no
        // attached adapter reads a closed cursor.
        if (oldPlayersCursor != null) oldPlayersCursor.close();

        // A tap flips the player's stored flag, writes it back and rebuilds the list. For example,
        // a stored 1 becomes 0 and the checkbox is cleared. If the lookup finds no row,
        // playingValue stays 0 and the player is saved as not playing. A value other than 0 or 1
        // is written back unchanged.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Integer playingValue = 0;
                // bindView set the row view's id to the row's _id, which makes it the player key
                // here.
                Integer identifier = view.getId();
                Cursor playerCursor = PlayerTable.getPlayerById(String.valueOf(identifier));

                if(playerCursor != null){

                    if(playerCursor.moveToFirst()){

                        playingValue = playerCursor.getInt(playerCursor.getColumnIndex("player_is_playing_value"));

                        CheckBox cb = view.findViewById(R.id.playingCheckBox);

                        switch (playingValue) {
                            case 0:
                                playingValue = 1;
                                cb.setChecked(true);
                                break;
                            case 1:
                                playingValue = 0;
                                cb.setChecked(false);
                                break;
                        }
                    }

                    playerCursor.close();
                }

                // The write happens even when the lookup found nothing, using the value gathered
                // above.
                PlayerTable.setPlayingState(String.valueOf(identifier), playingValue);

                refreshPlayerList();
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                confirmDeletePlayer(view.getId());
                // Returning true keeps a normal click from following the long press.
                return true;
            }
        });
    }

    /**
     * Both delete paths end here. When PlayerTable.deletePlayer reports success the list is
     * refreshed, and when it reports false a dialog explains that a logged-in player can't be
     * removed. Choosing "no" only closes the dialog.
     */
    private void confirmDeletePlayer(final int playerDBRow) {

        new AlertDialog.Builder(PlayersActivity.this)
                .setTitle(R.string.delete_player)
                .setMessage("Would you like to delete this player?")
                .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        if(PlayerTable.deletePlayer(playerDBRow))
                            refreshPlayerList();
                        else
                            showCannotDeleteDialog();
                    }})
                .setNegativeButton(android.R.string.no, null)
                .setIcon(R.drawable.ic_supervisor_account_24dp)
                .show();
    }

    private void showCannotDeleteDialog() {

        new AlertDialog.Builder(PlayersActivity.this)
                .setTitle("Unable To Delete")
                .setMessage("You can't delete the current player as they are logged in. Please logout and try again.")
                .setPositiveButton("OK", null)
                .setIcon(R.drawable.ic_supervisor_account_24dp)
                .show();
    }

    @Override
    public void onDeleteRequested(int identifier) {
        // The row's remove button uses the same confirmation as a long press.
        confirmDeletePlayer(identifier);
    }
}
