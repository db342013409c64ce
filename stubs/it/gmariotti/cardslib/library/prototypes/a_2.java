/*
 * Stand-in for the card library's card with a list, under the names the account screen uses.
 */
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.View;

import it.gmariotti.cardslib.library.a.b_2;
import it.gmariotti.cardslib.library.a.i;

import java.util.List;

/** A card with a header and a list of items, one row each. */
public abstract class a_2 extends b_2 {

    public i cardHeader;
    public List<c_2> cardItems;

    public a_2(Context context) {
        super(context);
    }

    /** Makes the header. */
    protected abstract i a();

    /** Sets the card up before its items are made. */
    protected abstract void b();

    /** Makes the items. */
    protected abstract List<c_2> c();

    /** Fills an item's row, inflated from d(). */
    public abstract View a(c_2 item, View convertView);

    /** The layout of a row. */
    public abstract int d();

    /** Builds the header and the items. */
    public void w() {
        cardHeader = a();
        b();
        cardItems = c();
    }

    /** A display option that this stand-in does not draw. */
    public void a(boolean option) {
    }

    /** A list item; a click on its row calls its listener. */
    public abstract static class c_2 {
        public d_2 listener;
    }

    /** The default item, made for its card. */
    public static class a_3 extends c_2 {

        public final b_2 parentCard;

        public a_3(b_2 parentCard) {
            this.parentCard = parentCard;
        }

        public void a(d_2 listener) {
            this.listener = listener;
        }
    }

    /** Listens for clicks on an item. */
    public interface d_2 {
        void a(c_2 item);
    }
}
