package com.wellaren.activity.forum;

import android.app.Activity;

/**
 * A forum screen that this part of the app starts; its content lives elsewhere.
 */
public class ForumSettingsActivity extends Activity {
}
