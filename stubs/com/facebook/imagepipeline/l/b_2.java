/*
 * Stand-in for the image pipeline's request builder, under the name the account screen uses;
 * the served image library has no class of that name.
 */
package com.facebook.imagepipeline.l;

import android.net.Uri;

/** Builds an image request, here the Uri of the image: res:ID for an app resource. */
public final class b_2 {

    private final Uri uri;

    private b_2(Uri uri) {
        this.uri = uri;
    }

    public static b_2 a(Uri uri) {
        return new b_2(uri);
    }

    public static b_2 a(int resourceId) {
        return new b_2(new Uri.Builder().scheme("res").path(String.valueOf(resourceId)).build());
    }

    public Uri a() {
        return uri;
    }
}
