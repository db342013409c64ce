/*
 * Checks the account screen that MainActivity opens, as a guest and signed in: card visibility
 * while loading, the rows each card lists, the theme's background and when the People row shows.
 * Each test serves a fresh copy of the forum file through ForumScreen, whose server stops when the
 * try block closes.
 */
package com.wellaren.forum.account;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.total.liverpool.R;
import com.wellaren.activity.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AccountScreenTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Reads the colour of the view that holds the progress bar, which is where the tests expect
     * the theme's background.
     */
    private int background(ForumScreen screen) {
        return ((ColorDrawable) ((View) screen.activity.findViewById(R.id.progress).getParent()).getBackground()).getColor();
    }

    @Test
    public void guestScreenHidesCardsWhileLoadingThenShowsThemAndDropsTheBar() throws Exception {
        try (ForumScreen screen = new ForumScreen(ForumScreen.forumFile(folder.getRoot()))) {
            // Built step by step instead of with launch, so the screen can be checked between
            // start and resume, where the cards must still hide behind the progress bar.
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create().start();
            screen.activity = controller.get();
            assertEquals(View.GONE, screen.activity.findViewById(R.id.card_account).getVisibility());
            assertEquals(View.GONE, screen.activity.findViewById(R.id.card_forum).getVisibility());
            assertEquals(View.VISIBLE, screen.activity.findViewById(R.id.progress).getVisibility());

            controller.resume().visible();
            screen.settle();
            assertEquals(Arrays.asList("Account", "Sign in", "Sign up"), screen.texts(R.id.card_account));
            assertEquals(Arrays.asList("Forum", "People", "Statistics"), screen.texts(R.id.card_forum));
            assertEquals(0xFFEEEEEE, background(screen));
        }
    }

    @Test
    public void darkThemeUsesTheDarkLayouts() throws Exception {
        try (ForumScreen screen = new ForumScreen(ForumScreen.forumFile(folder.getRoot()))) {
            // Set before launch, since the layouts are picked when the screen is created.
            screen.app.settings.theme.PrimaryBgColor = "DARK";
            screen.launch();
            assertEquals(0xFF121212, background(screen));
            assertEquals(Arrays.asList("Account", "Sign in", "Sign up"), screen.texts(R.id.card_account));
        }
    }

    @Test
    public void peopleShowsWhenGuestsMayViewUsersOrSignedInAndTheListIsOn() throws Exception {
        // Name, value pairs over the default info: guests barred from users, then guests allowed
        // but the user list off; neither case shows People.
        String[][] cases = {
                {"guestCanViewUsers", "0", "userListDisabled", "0"},
                {"guestCanViewUsers", "1", "userListDisabled", "1"},
        };
        for (String[] flags : cases) {
            try (ForumScreen screen = new ForumScreen(ForumScreen.forumFile(folder.getRoot(), flags))) {
                screen.launch();
                assertEquals(Arrays.asList("Forum", "Statistics"), screen.texts(R.id.card_forum));
            }
        }
        // Guests are barred here, yet a signed-in user with the list on gets People.
        try (ForumScreen screen = new ForumScreen(ForumScreen.forumFile(folder.getRoot(), "guestCanViewUsers", "0"))) {
            screen.signInAs("ben", "ben-secret");
            screen.launch();
            assertEquals(Arrays.asList("Forum", "People", "Statistics"), screen.texts(R.id.card_forum));
        }
    }
}
