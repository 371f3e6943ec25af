/*
 * Opens MainMenuActivity as soon as it is created and then finishes itself, so Back from the menu
 * does not return here.
 */
package com.pridevel.pridevel;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.pridevel.pridevel.sceneMainMenu.MainMenuActivity;

public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        startActivity(new Intent(this, MainMenuActivity.class));
        finish();
    }
}
