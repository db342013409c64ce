/*
 * Checks the account screen with credentials kept in the credential store: what each user's
 * permissions show, that a refused password leaves a guest screen, that an unreachable server
 * still shows both cards, and that the Sign out dialog keeps or erases the account.
 */
package com.wellaren.forum.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;

import com.facebook.drawee.view.SimpleDraweeView;
import com.total.liverpool.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SignedInTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void storedCredentialsShowTheUserAndTheRowsTheirPermissionsAllow() throws Exception {
        try (ForumScreen screen = new ForumScreen(ForumScreen.forumFile(folder.getRoot()))) {
            // The header is expected to show the user name instead of Account, and the avatar to
            // load from the server named in the settings.
            screen.signInAs("anna", "anna-secret");
            screen.launch();
            assertEquals(Arrays.asList("anna", "Messages", "Conversations", "Profile", "Sign out"),
                    screen.texts(R.id.card_account));
            SimpleDraweeView avatar = screen.activity.findViewById(R.id.card_account).findViewById(R.id.card_header_ico);
            // The controller's text is searched because it includes the image uri it was given.
            assertTrue(avatar.getController().toString().contains("uri=http://localhost:8321/avatars/anna.png,"));
        }
        try (ForumScreen screen = new ForumScreen(ForumScreen.forumFile(folder.getRoot()))) {
            screen.signInAs("ben", "ben-secret");
            screen.launch();
            // ben's card lacks Messages and Conversations, so his account must lack both
            // permissions.
            assertEquals(Arrays.asList("ben", "Profile", "Sign out"), screen.texts(R.id.card_account));
        }
    }

    @Test
    public void wrongPasswordIsSignedOutAndSignUpNeedsExactlyOne() throws Exception {
        // Flags count only as the string 1, so true hides the Sign up row.
        try (ForumScreen screen = new ForumScreen(ForumScreen.forumFile(folder.getRoot(), "signUpEnabled", "true"))) {
            // A right name with a wrong password: the refused sign-in leaves the session user
            // null.
            screen.signInAs("anna", "ben-secret");
            screen.launch();
            assertEquals(Arrays.asList("Account", "Sign in"), screen.texts(R.id.card_account));
        }
    }

    @Test
    public void serverDownStillShowsBothCards() throws Exception {
        // Not in try-with-resources: the server is stopped at once so every load fails.
        ForumScreen screen = new ForumScreen(ForumScreen.forumFile(folder.getRoot()));
        screen.close();
        screen.signInAs("anna", "anna-secret");
        screen.launch();
        // With no info loaded, no flag reads as 1, so guests see only Sign in, Forum and
        // Statistics.
        assertEquals(Arrays.asList("Account", "Sign in"), screen.texts(R.id.card_account));
        assertEquals(Arrays.asList("Forum", "Statistics"), screen.texts(R.id.card_forum));
    }

    @Test
    public void signOutNoKeepsTheAccountAndYesErasesItAndRebuildsTheMenu() throws Exception {
        try (ForumScreen screen = new ForumScreen(ForumScreen.forumFile(folder.getRoot()))) {
            screen.signInAs("anna", "anna-secret");
            screen.launch();
            // The menu was built before the sign-in loaded.
            assertTrue(screen.rebuiltMenu().findItem(R.id.menu_search).isVisible());

            // Cancelling the dialog must leave the session user, the kept name and the held name
            // as they were.
            screen.signOut(DialogInterface.BUTTON_NEGATIVE);
            shadowOf(Looper.getMainLooper()).idle();
            assertNotNull(screen.session.user);
            assertEquals("anna", screen.app.credentialStore.getUserName(screen.session));
            assertEquals("anna", screen.app.forumDataStore.userName);

            screen.signOut(DialogInterface.BUTTON_POSITIVE);
            ForumScreen.runUntil(() -> screen.app.forumDataStore.password == null);
            assertNull(screen.session.user);
            assertNull(screen.app.credentialStore.getUserName(screen.session));
            assertNull(screen.app.credentialStore.getPassword(screen.session));
            assertNull(screen.app.forumDataStore.userName);
            assertNull(screen.app.forumDataStore.password);
            // The sign-out itself must rebuild the menu; signed out with guest search off, Refresh
            // is the only item left.
            assertEquals(Arrays.asList("Refresh"), screen.visibleMenuItems());
        }
    }
}
