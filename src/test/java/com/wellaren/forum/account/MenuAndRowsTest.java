/*
 * Checks the options menu and the card rows of the account screen: refreshing after the forum's
 * flags change, when Search shows, which icon colour the action bar gets, what a submitted search
 * starts, which screen each row starts with which extras, and which activity result reloads the
 * cards. Starts for a result are read from the activity's shadow, the others from the
 * application's.
 */
package com.wellaren.forum.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.view.View;

import com.total.liverpool.R;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;

import it.gmariotti.cardslib.library.view.CardViewNative;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.nio.file.Path;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MenuAndRowsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The drawable resource an item's icon was created from, read from the menu as last built.
     */
    private static int iconResId(ForumScreen screen, int id) {
        return shadowOf(shadowOf(screen.activity).getOptionsMenu().findItem(id).getIcon()).getCreatedFromResId();
    }

    /**
     * Expects the intent to target the screen class and to carry module id 1; the default is 0, so
     * a missing extra fails. Extras are compared as key, value pairs by equals, so a long id must
     * arrive as a long, not an int.
     */
    private static void assertStarted(Intent intent, Class<? extends Activity> screen, Object... extras) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(1L, intent.getLongExtra("ARG_MODULE_ID", 0));
        for (int i = 0; i < extras.length; i += 2) {
            assertEquals(extras[i + 1], intent.getExtras().get((String) extras[i]));
        }
    }

    @Test
    public void refreshAfterTheFlagsChangeShowsTheNewRows() throws Exception {
        Path file = ForumScreen.forumFile(folder.getRoot());
        try (ForumScreen screen = new ForumScreen(file)) {
            screen.signInAs("ben", "ben-secret");
            screen.launch();
            // Changes the file on disk while the screen is open, so only a later load sees guests
            // barred from users and sign-up off.
            ForumScreen.setInfo(file, "guestCanViewUsers", "0", "signUpEnabled", "0");
            // Sign out refreshes the session's flags but leaves the cards as they were.
            screen.signOut(DialogInterface.BUTTON_POSITIVE);
            // Waits until sign-out has cleared the held password, running the main thread
            // meanwhile.
            ForumScreen.runUntil(() -> screen.app.forumDataStore.password == null);
            assertEquals(Arrays.asList("ben", "Profile", "Sign out"), screen.texts(R.id.card_account));

            // Refresh reloads both cards: signed out, with sign-up off and guests barred from
            // users, Sign in and Statistics are the only rows left.
            shadowOf(screen.activity).clickMenuItem(R.id.menu_refresh);
            screen.settle();
            assertEquals(Arrays.asList("Account", "Sign in"), screen.texts(R.id.card_account));
            assertEquals(Arrays.asList("Forum", "Statistics"), screen.texts(R.id.card_forum));
        }
    }

    @Test
    public void searchShowsWhenGuestsMaySearchOrSignedIn() throws Exception {
        // Three cases: a guest with the default flags gets no Search, a guest with guestCanSearch
        // 1 does, and a signed-in user does with the default flags.
        try (ForumScreen screen = new ForumScreen(ForumScreen.forumFile(folder.getRoot()))) {
            screen.launch();
            assertFalse(screen.rebuiltMenu().findItem(R.id.menu_search).isVisible());
        }
        try (ForumScreen screen = new ForumScreen(ForumScreen.forumFile(folder.getRoot(), "guestCanSearch", "1"))) {
            screen.launch();
            assertTrue(screen.rebuiltMenu().findItem(R.id.menu_search).isVisible());
        }
        try (ForumScreen screen = new ForumScreen(ForumScreen.forumFile(folder.getRoot()))) {
            screen.signInAs("ben", "ben-secret");
            screen.launch();
            assertTrue(screen.rebuiltMenu().findItem(R.id.menu_search).isVisible());
        }
    }

    @Test
    public void iconsContrastWithTheActionBarAndABadColourKeepsTheMenusOwn() throws Exception {
        try (ForumScreen screen = new ForumScreen(ForumScreen.forumFile(folder.getRoot(), "guestCanSearch", "1"))) {
            screen.launch();
            // Its weighted brightness is 0.299x255 + 0.587x235 + 0.114x59, about 221, above the
            // 128 split that ColorUtils.pickContrast uses, so black icons are expected.
            screen.app.settings.theme.ActionBarBgColor = "#FFEB3B";
            screen.rebuiltMenu();
            assertEquals(R.drawable.ic_search_black_24dp, iconResId(screen, R.id.menu_search));
            assertEquals(R.drawable.ic_refresh_black_24dp, iconResId(screen, R.id.menu_refresh));

            // This gives 0.299x13 + 0.587x71 + 0.114x161, about 64, under 128, so white icons are
            // expected.
            screen.app.settings.theme.ActionBarBgColor = "#0D47A1";
            screen.rebuiltMenu();
            assertEquals(R.drawable.ic_search_white_24dp, iconResId(screen, R.id.menu_search));
            assertEquals(R.drawable.ic_refresh_white_24dp, iconResId(screen, R.id.menu_refresh));

            // Cleared so that the first entry under the wellaren tag is the one this rebuild logs.
            ShadowLog.clear();
            // Color.parseColor can't read this: the test expects the IllegalArgumentException to
            // be logged and the white search icon to stay.
            screen.app.settings.theme.ActionBarBgColor = "navy-ish";
            screen.rebuiltMenu();
            assertEquals(R.drawable.ic_search_white_24dp, iconResId(screen, R.id.menu_search));
            assertTrue(ShadowLog.getLogsForTag("wellaren").get(0).throwable instanceof IllegalArgumentException);
        }
    }

    @Test
    public void submittedQueryStartsTheSearchScreenAndCollapsesTheItem() throws Exception {
        try (ForumScreen screen = new ForumScreen(ForumScreen.forumFile(folder.getRoot(), "guestCanSearch", "1"))) {
            screen.launch();
            MenuItem search = screen.rebuiltMenu().findItem(R.id.menu_search);
            search.expandActionView();
            ((SearchView) search.getActionView()).setQuery("derby", true);
            // Submitting the query starts the search screen with the query text as
            // ARG_SEARCH_QUERY, and must collapse the expanded item.
            assertStarted(shadowOf(screen.app).getNextStartedActivity(), ForumSearchActivity.class,
                    "ARG_SEARCH_QUERY", "derby");
            assertFalse(search.isActionViewExpanded());
        }
    }

    @Test
    public void rowsOpenTheirScreens() throws Exception {
        try (ForumScreen screen = new ForumScreen(ForumScreen.forumFile(folder.getRoot()))) {
            screen.launch();
            // Sign in and Sign up are started for a result, with request codes 3 and 7, so they
            // are read from the activity's shadow.
            screen.click(R.id.card_account, "Sign in");
            ShadowActivity.IntentForResult signIn = shadowOf(screen.activity).getNextStartedActivityForResult();
            assertStarted(signIn.intent, ForumSignInActivity.class);
            assertEquals(3, signIn.requestCode);
            screen.click(R.id.card_account, "Sign up");
            ShadowActivity.IntentForResult signUp = shadowOf(screen.activity).getNextStartedActivityForResult();
            assertStarted(signUp.intent, ForumSignUpActivity.class);
            assertEquals(7, signUp.requestCode);
        }
        try (ForumScreen screen = new ForumScreen(ForumScreen.forumFile(folder.getRoot()))) {
            screen.signInAs("anna", "anna-secret");
            screen.launch();
            // Each row holds card id, label and expected screen, then extra key, value pairs;
            // Profile must also pass the user name and the user id as 1L.
            Object[][] rows = {
                    {R.id.card_account, "Messages", ForumMessageActivity.class},
                    {R.id.card_account, "Conversations", ForumConversationActivity.class},
                    {R.id.card_account, "Profile", ForumProfileActivity.class, "ARG_USER_NAME", "anna", "ARG_USER_ID", 1L},
                    {R.id.card_forum, "People", ForumPeopleActivity.class},
                    {R.id.card_forum, "Statistics", ForumStatisticsActivity.class},
            };
            for (Object[] row : rows) {
                screen.click((Integer) row[0], (String) row[1]);
                assertStarted(shadowOf(screen.app).getNextStartedActivity(), (Class<? extends Activity>) row[2],
                        Arrays.copyOfRange(row, 3, row.length));
            }
        }
    }

    @Test
    public void resultForCode111ReloadsBothCardsAndOtherCodesDoNot() throws Exception {
        try (ForumScreen screen = new ForumScreen(ForumScreen.forumFile(folder.getRoot()))) {
            screen.launch();
            // MainActivity adds the account fragment, so it is taken as the first one.
            Fragment fragment = screen.activity.getSupportFragmentManager().getFragments().get(0);
            CardViewNative accountCard = screen.activity.findViewById(R.id.card_account);
            CardViewNative forumCard = screen.activity.findViewById(R.id.card_forum);
            // The card objects are kept so that identity proves whether a reload built new ones.
            Object account = accountCard.getCard();
            Object forum = forumCard.getCard();

            // Code 3 with RESULT_OK starts no load: the progress bar is still hidden straight
            // after the call.
            fragment.onActivityResult(3, Activity.RESULT_OK, null);
            assertEquals(View.GONE, screen.activity.findViewById(R.id.progress).getVisibility());

            // Code 111 reloads, so the test settles before checking that both cards hold new card
            // objects.
            fragment.onActivityResult(111, Activity.RESULT_OK, null);
            screen.settle();
            assertNotSame(account, accountCard.getCard());
            assertNotSame(forum, forumCard.getCard());
        }
    }
}
