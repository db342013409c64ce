/*
 * Stand-in for the image pipeline's controller builder, under the name the account screen uses.
 */
package com.facebook.drawee.a.a;

import android.net.Uri;

/** Builds the controller that tells a SimpleDraweeView which image to show. */
public final class a_2 {

    private Uri request;

    public static final class a {
        public static a_2 b() {
            return new a_2();
        }
    }

    /** The image to show. */
    public a_2 a(Uri request) {
        this.request = request;
        return this;
    }

    /** An animation option; this stand-in shows still images only. */
    public a_2 a(boolean option) {
        return this;
    }

    /** The view's controller before this one; this stand-in has nothing to reuse from it. */
    public a_2 a(Controller oldController) {
        return this;
    }

    public Controller c() {
        return new Controller(request);
    }

    public static final class Controller {
        public final Uri request;

        Controller(Uri request) {
            this.request = request;
        }
    }
}
