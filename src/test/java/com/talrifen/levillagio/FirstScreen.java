/*
 * Prints each bottom navigation item, marked [x] when checked, then the URL last loaded into the
 * WebView. The main looper is idled first, so work posted during start-up, such as the first page
 * load, has already run before anything is read.
 */
package com.talrifen.levillagio;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Menu;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The app's start here: `mvn -q test -Dtest=FirstScreen` launches MainActivity and prints its first screen. */
@RunWith(RobolectricTestRunner.class)
public class FirstScreen {

    @Test
    public void show() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        Menu menu = activity.navigation.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            System.out.println((menu.getItem(i).isChecked() ? "[x] " : "[ ] ") + menu.getItem(i).getTitle());
        }
        WebView webView = activity.findViewById(R.id.webView);
        System.out.println("Home page: " + shadowOf(webView).getLastLoadedUrl());
    }
}
