package com.pridevel.pridevel.account;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pridevel.pridevel.application.MainApplication;
import com.pridevel.pridevel.database.DatabaseContract;
import com.pridevel.pridevel.model.TokenResponse;

/**
 * The static accessToken is only a cached copy; authTable is the source of truth and is re-read on
 * every getAccessToken call.
 */
public class AuthDao{

    /*
        Class to provide useful methods to save and remove authentication data
     */

    public static String accessToken;
    /**
     * "Bearer " plus accessToken, or null with no token; set wherever accessToken is set.
     */
    public static String authorizationHeader;

    /*
        Function gets access token from authTable
            Input: N/A
            Output: String accessToken
     */
    public static String getAccessToken(){
        // The cache is refreshed from the database each time, so a token cleared or replaced
        // elsewhere is seen here.
        accessToken = readAccessTokenFromDatabase();
        authorizationHeader = accessToken == null ? null : "Bearer " + accessToken;
        return accessToken;
    }

    /*
        Reads accessToken from DB
            Input: N/A
            Output: String accessToken
     */
    private static String readAccessTokenFromDatabase(){
        String accessToken = null;

        Cursor cursor = queryAuthCursor();
        if(cursor != null){
            // Only the first row is read; saveAuth clears the table before inserting, so at most
            // one row is expected.
            if(cursor.moveToFirst()){
                accessToken = cursor.getString(
                        cursor.getColumnIndex("auth_access_token")
                );
            }
            // The cursor is closed on both paths; an empty table yields null.
            cursor.close();
        }

        return accessToken;
    }

    /*
        Extracts refresh token from DB
            Input: N/A
            Output: String refreshToken
     */
    public static String getRefreshToken(){
        String refreshToken = null;

        Cursor cursor = queryAuthCursor();
        if(cursor != null){
            if(cursor.moveToFirst()){
                refreshToken = cursor.getString(
                        cursor.getColumnIndex("auth_refresh_token")
                );
            }
            cursor.close();
        }

        return refreshToken;
    }

    /*
        Queries authTable for authentication data
     */
    private static Cursor queryAuthCursor(){
        // create database instance
        SQLiteDatabase db = MainApplication.repository.getReadableDatabase();

        // query database for authentication data
        return db.query(
                "authTable",
                DatabaseContract.TableColumns.AUTH_COLUMNS,
                null,
                null,
                null,
                null,
                null);
    }

    /*
        Saves TokenResponse to DB
            Input: TokenResponse tokenResponse
            Output: N/A
     */
    public static void saveAuth(TokenResponse tokenResponse){
        // A null response is ignored, leaving any stored token in place.
        if(tokenResponse != null){
            // create database instance
            SQLiteDatabase db = MainApplication.repository.getWritableDatabase();

            // insert data into new ContentValues object
            ContentValues values = new ContentValues();
            values.put("auth_token_type", tokenResponse.tokenType);
            values.put("auth_expires_in", tokenResponse.expiresIn);
            values.put("auth_access_token", tokenResponse.accessToken);
            values.put("auth_refresh_token", tokenResponse.refreshToken);
            values.put("auth_scope_token", tokenResponse.scope);

            // add current player foreign key
            Cursor cursor = PlayerTable.getCurrentPlayerCursor();
            // With no current player the row is saved without auth_corresponding_player.
            if(cursor != null) {
                if (cursor.moveToFirst()) {
                    String playerId = cursor.getString(cursor.getColumnIndex("_id"));
                    values.put("auth_corresponding_player", playerId);
                }
                // The player cursor is closed whether or not a row was found.
                cursor.close();
            }

            // clear DB of old auth data
            clearAuth();

            // add token data to DB
            db.insert("authTable", null, values);

            // set static reference for easy access
            accessToken = tokenResponse.accessToken;
            authorizationHeader = accessToken == null ? null : "Bearer " + accessToken;
        }
    }

    /*
        Deletes all entries in authTable and nulls static reference accessToken
     */
    public static void clearAuth(){
        // null static reference
        accessToken = null;
        authorizationHeader = null;

        // delete all rows from authTable
        SQLiteDatabase db = MainApplication.repository.getWritableDatabase();
        // Null where clause deletes every row, so a single stored session is kept.
        db.delete("authTable", null, null);
    }
}
