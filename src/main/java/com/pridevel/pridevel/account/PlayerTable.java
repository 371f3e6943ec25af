/*
 * Manages player rows in "playerTable" and the sign-in state linked to them. The "current" player
 * is the row with player_is_current = 1; the remote-id, local-id and professional checks all read
 * the first such row. savePlayer updates the row with the same email, or inserts a new one, and
 * also sends the professional flag and user id to Firebase Analytics. signOut logs out of Facebook
 * and Google sign-in, clears the current flag and clears stored auth. Professional access is
 * granted either by the current player's column or by a purchase flag in shared preferences.
 */
package com.pridevel.pridevel.account;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.pridevel.pridevel.database.DatabaseContract.TableColumns;
import com.pridevel.pridevel.data.listener.ProgressNotifier;
import com.pridevel.pridevel.model.User;
import com.pridevel.pridevel.application.MainApplication;

public class PlayerTable {
    /**
     * Loaded on first use by hasPurchasedUpgrade and kept for every later call in the process.
     */
    private static SharedPreferences preferences;

    public static Cursor getAllPlayers() {
        return queryPlayers(null, null);
    }

    /**
     * The caller closes the cursor. Nothing here limits the flag to one row, so the getters below
     * use the first flagged row in email order.
     */
    public static Cursor getCurrentPlayerCursor() {
        return queryPlayers("player_is_current = ?", new String[]{"1"});
    }

    /**
     * Returns -1 when there is no current player.
     */
    public static int getCurrentPlayerRemoteId(){
        Cursor cursor = getCurrentPlayerCursor();
        int remoteId = -1;
        if(null != cursor){
            if(cursor.moveToFirst()){
                remoteId = cursor.getInt(cursor.getColumnIndex("player_remote_id"));
            }
            cursor.close();
        }
        return remoteId;
    }

    /**
     * Returns the current player's local _id as text, or null when no row is flagged current.
     */
    public static String getCurrentPlayerId(){
        Cursor cursor = getCurrentPlayerCursor();
        String playerId = null;
        if(null != cursor){
            if(cursor.moveToFirst()){
                playerId = cursor.getString(cursor.getColumnIndex("_id"));
            }
            cursor.close();
        }
        return playerId;
    }

    /**
     * Every player query sorts by email ascending, so "first row" in the methods above means the
     * lowest email.
     */
    private static Cursor queryPlayers(String selection, String[] selectionArgs) {
        return MainApplication.repository.getReadableDatabase().query(
                "playerTable",
                TableColumns.PLAYER_COLUMNS,
                selection,
                selectionArgs,
                null,
                null,
                "player_email ASC"
        );
    }

    public static Cursor getPlayerById(@NonNull String playerId){
        return queryPlayers("_id = ?", new String[] {playerId});
    }

    /**
     * Reads _id from the cursor's current position, so the caller must already have moved the
     * cursor onto a row.
     */
    public static int getPlayerIdFromCursor(@NonNull Cursor cursor){
        return cursor.getInt(cursor.getColumnIndex("_id"));
    }

    private static Cursor getPlayerByEmail(@NonNull String email){
        return queryPlayers("player_email = ? ", new String[]{email});
    }

    /**
     * Writes name, email, player_online = 1, the remote id and the professional flag. isCurrent
     * can only set player_is_current to 1; passing false leaves an existing flag as it was.
     * isCurrent is unboxed, so null throws.
     */
    public static void savePlayer(Context context, User player, Boolean isCurrent){
        SQLiteDatabase sqLiteDatabase = MainApplication.repository.getWritableDatabase();

        // Create a new map of values, where column names are the keys
        ContentValues values = new ContentValues();
        values.put("player_name", player.name);
        values.put("player_email", player.email);
        values.put("player_online", Integer.valueOf(1));
        if(isCurrent) {
            values.put("player_is_current", Integer.valueOf(1));
            setAnalyticsUserId(context, player.id);
        }

        values.put("player_remote_id", player.id);
        // Only the exact text "true" marks a pro account. Null or any other value stores 0. Both
        // branches also update the analytics property, even when this player is not the current
        // one.
        if(player.goldMember != null && player.goldMember.equals("true")) {
            values.put("player_professional_account", Integer.valueOf(1));
            setProAnalyticsProperty(context, true);
        } else {
            values.put("player_professional_account", Integer.valueOf(0));
            setProAnalyticsProperty(context, false);
        }

        // When the email matches an existing row, that row's _id replaces any localId already on
        // player. Without an email, the caller's localId decides between update and insert.
        if(null != player.email) {
            Cursor cursor = getPlayerByEmail(player.email);
            if (null != cursor && cursor.moveToFirst()) {
                player.localId = cursor.getString(cursor.getColumnIndex("_id"));
            }
            if(null!=cursor) {
                cursor.close();
            }
        }
        if(player.localId != null){
            //Local update
            sqLiteDatabase.update("playerTable", values, "_id = ?", new String[]{player.localId});
        } else {
            sqLiteDatabase.insert(
                    "playerTable",
                    null,
                    values);
        }
    }

    /**
     * Counts every row in playerTable, whatever its current or online flags.
     */
    public static int getPlayerCount(){
        Cursor cursor = getAllPlayers();
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * The shared-preferences purchase flag is only read when the current player's row is not
     * professional.
     */
    public static Boolean hasProfessionalAccess(Context context) {
        return isCurrentPlayerProfessional() || hasPurchasedUpgrade(context);
    }

    private static Boolean isCurrentPlayerProfessional(){
        Boolean isProfessional = false;
        Cursor cursor = getCurrentPlayerCursor();

        if(null != cursor) {
            if (cursor.moveToFirst()) {
                // Only a stored 1 counts as professional; 0 or a missing current player gives
                // false.
                isProfessional = cursor.getInt(cursor.getColumnIndex("player_professional_account")) == 1;
            }
            cursor.close();
        }
        return isProfessional;
    }

    private static Boolean hasPurchasedUpgrade(Context context) {
        if(preferences == null){
            // Mode 0 is Context.MODE_PRIVATE. The purchase flag reads as false if it was never
            // written.
            preferences = context.getSharedPreferences("PrideVelPreferences", 0);
        }
        return preferences.getBoolean("userHasPurchasedProfessionalUpgrade", false);
    }

    @SuppressLint("RestrictedApi")
    public static void signOut(Context context) {
        LoginManager.getInstance().logOut();
        // GoogleSignInClient.signOut returns a Task that is not waited on here, so the Google
        // sign-out may finish after this method has returned.
        GoogleSignIn.getClient(context, new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestIdToken("YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com").requestEmail().build()).signOut();
        ContentValues values = new ContentValues();
        values.put("player_is_current", Integer.valueOf(0));

        // Clears the flag on every flagged row, so getCurrentPlayerId returns null afterwards.
        MainApplication.repository.getWritableDatabase().update(
                "playerTable",
                values,
                "player_is_current = 1",
                null);
        AuthDao.clearAuth();
        ProgressNotifier.notifyListenersOnMainThread(context);
    }

    /**
     * Refuses to delete the current player and returns false in that case. An id with no matching
     * row is not current, so nothing is deleted and the result is still true. The player's scores
     * are deleted before the player row.
     */
    public static Boolean deletePlayer(int playerId){
        SQLiteDatabase sqLiteDatabase = MainApplication.repository.getWritableDatabase();
        Cursor cursor = getPlayerById(String.valueOf(playerId));
        Boolean isCurrentPlayer = false;
        if(null != cursor){
            if(cursor.moveToFirst()){
                if(cursor.getInt(cursor.getColumnIndex("player_is_current")) == 1){
                    isCurrentPlayer = true;
                }
            }
            cursor.close();
        }
        if(!isCurrentPlayer) {
            sqLiteDatabase.delete("highScoreTable", "score_corresponding_player = " + playerId, null);
            sqLiteDatabase.delete("playerTable", "_id=" + playerId, null);
            sqLiteDatabase.close();
            return true;
        }
        return false;
    }

    /**
     * Stores playing as given in player_is_playing_value for the row with this _id; no listener is
     * notified.
     */
    public static void setPlayingState(String playerId, int playing){
        SQLiteDatabase sqLiteDatabase = MainApplication.repository.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("player_is_playing_value", playing);

        sqLiteDatabase.update("playerTable", values, "_id=?", new String[]{playerId});
        sqLiteDatabase.close();
    }

    /**
     * Changes only the professional column, unlike savePlayer, and then updates the analytics
     * property to match.
     */
    public static void setProfessional(Context context, String playerId, Boolean isProfessional){
        SQLiteDatabase sqLiteDatabase = MainApplication.repository.getWritableDatabase();
        ContentValues values = new ContentValues();
        if(isProfessional) {
            values.put("player_professional_account", Integer.valueOf(1));
        }
        else {
            values.put("player_professional_account", Integer.valueOf(0));
        }

        sqLiteDatabase.update("playerTable", values, "_id=?", new String[]{playerId});
        sqLiteDatabase.close();

        setProAnalyticsProperty(context, isProfessional);
    }

    /**
     * Sets the Firebase user property "pro_sub" to "1" or "0".
     */
    public static void setProAnalyticsProperty(Context context, Boolean isProfessional){
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(context);
        if(isProfessional){
            analytics.setUserProperty("pro_sub", "1");
        } else {
            analytics.setUserProperty("pro_sub", "0");
        }
    }

    /**
     * savePlayer passes player.id, the same value it stores as player_remote_id.
     */
    public static void setAnalyticsUserId(Context context, String anonId){
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(context);
        analytics.setUserProperty("user_anon_id", anonId);
    }
}
