package com.wellaren.forum.account;

import com.total.liverpool.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Paths;

/**
 * The start: MainActivity under Robolectric with the forum server stand-in serving
 * stubs/forum.json; prints what the screen shows once loaded. Not a test: the test run leaves it
 * out, and README names its command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        try (ForumScreen screen = new ForumScreen(Paths.get("stubs/forum.json"))) {
            screen.launch();
            System.out.println("Account card: " + screen.texts(R.id.card_account));
            System.out.println("Forum card:   " + screen.texts(R.id.card_forum));
            System.out.println("Menu:         " + screen.visibleMenuItems());
        }
    }
}
