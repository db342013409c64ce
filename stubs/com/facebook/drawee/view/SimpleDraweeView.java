/*
 * Stand-in for the image pipeline's image view, under the name the account screen uses.
 */
package com.facebook.drawee.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.facebook.drawee.a.a.a_2;

/**
 * Shows the image that its controller names: an app resource, or a local Uri. It fetches
 * nothing over the network, so a remote image leaves the view empty.
 */
public class SimpleDraweeView extends ImageView {

    private a_2.Controller controller;

    public SimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public a_2.Controller getController() {
        return controller;
    }

    public void setController(a_2.Controller controller) {
        this.controller = controller;
        Uri uri = controller.request;
        if ("res".equals(uri.getScheme())) {
            setImageResource(Integer.parseInt(uri.getLastPathSegment()));
        } else if ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) {
            setImageDrawable(null);
        } else {
            setImageURI(uri);
        }
    }
}
