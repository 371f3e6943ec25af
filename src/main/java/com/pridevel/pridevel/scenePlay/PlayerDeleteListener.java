/*
 * Callback that lets a player row ask for its player, by row id, to be deleted.
 */
package com.pridevel.pridevel.scenePlay;

public interface PlayerDeleteListener {

    void onDeleteRequested(int identifier);
}
