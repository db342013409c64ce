package com.wellaren.context;

import java.util.List;

/**
 * The app's settings, read from the settings file shipped in its assets.
 */
public final class Settings {

    public Theme theme;
    public List<ForumModule> forumModules;

    public static final class Theme {
        /** "DARK" picks the dark layouts; any other value the light ones. */
        public String PrimaryBgColor;
        /** A colour string as Color.parseColor reads it. */
        public String ActionBarBgColor;
    }

    public static final class ForumModule {
        public long id;
        /** The address of the module's forum server, without a trailing slash. */
        public String serverUrl;
    }
}
