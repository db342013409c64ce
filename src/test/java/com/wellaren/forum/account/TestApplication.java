package com.wellaren.forum.account;

import com.facebook.soloader.SoLoader;
import com.wellaren.context.ApplicationContext;

/**
 * The application as the tests start it: the image library's native loader looks up the app's
 * native library folder, which the test host leaves unset, so it is put in its test mode first.
 */
public class TestApplication extends ApplicationContext {

    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
