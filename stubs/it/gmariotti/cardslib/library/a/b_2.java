/*
 * Stand-in for the card library's card, under the name the account screen uses; the library is
 * not served by any registry here.
 */
package it.gmariotti.cardslib.library.a;

import android.content.Context;

/** A card. */
public class b_2 {

    protected Context v;

    public b_2(Context context) {
        v = context;
    }
}
