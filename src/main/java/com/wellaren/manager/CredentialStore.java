/*
 * Keeps each forum module's sign-in name and password in a private preferences file, under keys
 * ending in the module id, so two modules never share an entry.
 */
package com.wellaren.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellaren.data.forum.ForumSession;

/**
 * The name and password kept for each forum module in the app's preferences; a null value
 * erases the kept one.
 */
public final class CredentialStore {

    private final SharedPreferences preferences;

    public CredentialStore(Context context) {
        preferences = context.getSharedPreferences("forum_credentials", Context.MODE_PRIVATE);
    }

    public String getUserName(ForumSession session) {
        // For module 1 the key is userName_1; the result is null when nothing is kept.
        return preferences.getString("userName_" + session.moduleId, null);
    }

    public String getPassword(ForumSession session) {
        return preferences.getString("password_" + session.moduleId, null);
    }

    public void setUserName(ForumSession session, String userName) {
        // apply updates the in-memory preferences at once and writes to disk later, so a following
        // get already sees the value.
        preferences.edit().putString("userName_" + session.moduleId, userName).apply();
    }

    public void setPassword(ForumSession session, String password) {
        preferences.edit().putString("password_" + session.moduleId, password).apply();
    }
}
