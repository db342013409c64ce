/*
 * Builds the process-wide state in onCreate: Fresco first, then settings.json from the assets
 * parsed by Gson, then the two stores that screens reach by casting getApplication().
 */
package com.wellaren.context;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.gson.Gson;
import com.wellaren.manager.CredentialStore;
import com.wellaren.manager.ForumDataStore;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * The application: reads the settings file and holds the stores that the screens share.
 */
public class ApplicationContext extends Application {

    public Settings settings;
    public ForumDataStore forumDataStore;
    public CredentialStore credentialStore;

    @Override
    public void onCreate() {
        super.onCreate();
        Fresco.initialize(this);
        try (Reader reader = new InputStreamReader(getAssets().open("settings.json"), "UTF-8")) {
            settings = new Gson().fromJson(reader, Settings.class);
        } catch (IOException ex) {
            // A missing or unreadable settings file halts the start, since each later step needs
            // the settings.
            throw new IllegalStateException("The settings file can't be read", ex);
        }
        // Must follow the parse: the store keys each module's server address by the module id.
        forumDataStore = new ForumDataStore(settings.forumModules);
        credentialStore = new CredentialStore(this);
    }
}
