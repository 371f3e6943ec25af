/*
 * Drives one launch under Robolectric. It builds SplashActivity, follows the intent the splash
 * starts, and builds that activity with the same intent. It then walks the new screen's view tree
 * to print its texts and renders the decor view into a PNG. The backend is started once for the
 * class beforehand, so the app's clients point at it.
 */
package com.pridevel.pridevel;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the program under Robolectric, its host, with the backend stand-in beside it: SplashActivity,
 * then the screen it opens. Prints that screen's visible texts and saves a picture of it to
 * target/main-menu.png.
 * Run with: mvn -q test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    /**
     * Runs before any activity is built, so the server property is already set when the app
     * creates its network clients.
     */
    @BeforeClass
    public static void startBackend() throws Exception {
        System.out.println("backend stand-in at " + TestBackend.start().url());
    }

    @Test
    public void start() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        // The next screen's class is resolved by name from the intent, so the launcher follows
        // whichever activity the splash chooses. Passing the intent on gives that activity its
        // extras.
        Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        View root = screen.getWindow().getDecorView();
        System.out.println("== " + screen.getClass().getSimpleName() + " ==");
        printTexts(root);

        // The bitmap is sized to the laid-out decor view; native graphics mode lets draw produce
        // rendered pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/main-menu.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved target/main-menu.png");
    }

    private static void printTexts(View view) {
        // Hidden and gone subtrees are skipped whole, so only text on visible views is printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Text views with empty text are left out of the output.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
