/*
 * Stand-in for the card library's card header, under the name the account screen uses.
 */
package it.gmariotti.cardslib.library.a;

import android.content.Context;
import android.view.View;

/** A card header: its layout is inflated by the card view and handed to a(View). */
public class i {

    public String A;
    public final int layoutId;

    public i(Context context, int layoutId) {
        this.layoutId = layoutId;
    }

    /** Fills the inflated header view; this one shows nothing of its own. */
    public void a(View view) {
    }
}
