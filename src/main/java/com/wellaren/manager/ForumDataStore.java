package com.wellaren.manager;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.wellaren.context.Settings;
import com.wellaren.data.forum.ForumSession;
import com.wellaren.util.ErrorLogger;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds one ForumSession per forum module and loads them from the module's forum server, over
 * HTTP with JSON: GET /info for the forum's flags, POST /login for the account.
 */
public final class ForumDataStore {

    public volatile String userName;
    public volatile String password;

    private final Map<Long, String> serverUrls = new HashMap<>();
    private final Map<Long, ForumSession> sessions = new HashMap<>();
    private final Gson gson = new Gson();

    public ForumDataStore(List<Settings.ForumModule> modules) {
        for (Settings.ForumModule module : modules) {
            serverUrls.put(module.id, module.serverUrl);
        }
    }

    public synchronized ForumSession getSession(long moduleId) {
        ForumSession session = sessions.get(moduleId);
        if (session == null) {
            session = new ForumSession(moduleId);
            sessions.put(moduleId, session);
        }
        return session;
    }

    public boolean hasCredentials() {
        return userName != null && password != null;
    }

    public void saveCredentials(String userName, String password) {
        this.userName = userName;
        this.password = password;
    }

    public void loadInfo(long moduleId) throws IOException {
        getSession(moduleId).info = request(moduleId, "/info", null, ForumSession.Info.class);
    }

    /**
     * Signs in with the held name and password; a refused sign-in leaves the session signed out.
     * Without both it asks nothing.
     */
    public void loadUser(long moduleId) throws IOException {
        if (!hasCredentials()) {
            return;
        }
        JsonObject body = new JsonObject();
        body.addProperty("userName", userName);
        body.addProperty("password", password);
        getSession(moduleId).user = request(moduleId, "/login", body.toString(), ForumSession.User.class);
    }

    /**
     * Loads the forum's info again; returns whether it loaded. A failure is logged.
     */
    public boolean refreshSession(long moduleId) {
        try {
            loadInfo(moduleId);
            return true;
        } catch (Exception ex) {
            ErrorLogger.log(ex);
            return false;
        }
    }

    /** Asks the module's server; a GET without a body, else a POST of it. Null for a 401. */
    private <T> T request(long moduleId, String path, String body, Class<T> type) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(serverUrls.get(moduleId) + path).openConnection();
        try {
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes("UTF-8"));
                }
            }
            if (connection.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                return null;
            }
            try (Reader reader = new InputStreamReader(connection.getInputStream(), "UTF-8")) {
                return gson.fromJson(reader, type);
            }
        } finally {
            connection.disconnect();
        }
    }
}
