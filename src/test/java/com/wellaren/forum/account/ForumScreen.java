package com.wellaren.forum.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.total.liverpool.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.forum.ForumSession;

import forumserver.ForumServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * MainActivity against the forum server stand-in on the address that the settings name, for
 * the tests and the start.
 */
public final class ForumScreen implements AutoCloseable {

    public final ApplicationContext app = (ApplicationContext) RuntimeEnvironment.getApplication();
    public final ForumSession session = app.forumDataStore.getSession(app.settings.forumModules.get(0).id);
    public MainActivity activity;
    private final ForumServer server;

    /** Serves the given forum file, as stubs/forum.json is laid out. */
    public ForumScreen(Path file) throws IOException {
        // As after a new start of the app: nothing loaded yet.
        session.info = null;
        session.user = null;
        app.forumDataStore.saveCredentials(null, null);
        server = new ForumServer(new URL(app.settings.forumModules.get(0).serverUrl).getPort(), file);
    }

    /** A copy of stubs/forum.json in the folder, with the given info flags as name, value pairs. */
    public static Path forumFile(File folder, String... infoFlags) throws IOException {
        Path file = folder.toPath().resolve("forum.json");
        Files.copy(Paths.get("stubs/forum.json"), file, StandardCopyOption.REPLACE_EXISTING);
        setInfo(file, infoFlags);
        return file;
    }

    public static void setInfo(Path file, String... infoFlags) throws IOException {
        JsonObject forum = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
        for (int i = 0; i < infoFlags.length; i += 2) {
            forum.getAsJsonObject("info").addProperty(infoFlags[i], infoFlags[i + 1]);
        }
        Files.writeString(file, forum.toString());
    }

    public void signInAs(String userName, String password) {
        app.credentialStore.setUserName(session, userName);
        app.credentialStore.setPassword(session, password);
    }

    public void launch() throws InterruptedException {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
    }

    /** Runs the main thread until the running load has shown the cards and hidden the bar. */
    public void settle() throws InterruptedException {
        View progress = activity.findViewById(R.id.progress);
        runUntil(() -> progress.getVisibility() == View.GONE);
        assertEquals(View.GONE, progress.getVisibility());
    }

    /** Runs the main thread, as the time passes, until done or ten seconds have passed. */
    public static void runUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (done.getAsBoolean()) {
                return;
            }
        }
    }

    /** The shown texts of a view, such as a card: its header, then its rows. */
    public List<String> texts(int viewId) {
        List<String> texts = new ArrayList<>();
        collect(activity.findViewById(viewId), texts);
        return texts;
    }

    /** Clicks the row of a card that shows the label. */
    public void click(int cardId, String label) {
        ArrayList<View> found = new ArrayList<>();
        activity.findViewById(cardId).findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        ((View) found.get(0).getParent()).performClick();
    }

    /** Clicks Sign out and answers its dialog with the button, such as BUTTON_POSITIVE. */
    public void signOut(int button) {
        click(R.id.card_account, "Sign out");
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The options menu, built again for the session as it is now. */
    public Menu rebuiltMenu() {
        activity.refreshMenu();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getOptionsMenu();
    }

    public List<String> visibleMenuItems() {
        Menu menu = shadowOf(activity).getOptionsMenu();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).isVisible()) {
                titles.add(menu.getItem(i).getTitle().toString());
            }
        }
        return titles;
    }

    @Override
    public void close() {
        server.stop();
    }
}
