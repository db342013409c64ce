/*
 * Stand-in for the card library's card view, under the name the account screen uses.
 */
package it.gmariotti.cardslib.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import it.gmariotti.cardslib.library.prototypes.a_2;

/** Shows a card: its header, then one row per item; a click on a row calls its listener. */
public class CardViewNative extends LinearLayout {

    private a_2 card;

    public CardViewNative(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public a_2 getCard() {
        return card;
    }

    public void setCard(a_2 card) {
        this.card = card;
        removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        if (card.cardHeader != null) {
            View headerView = inflater.inflate(card.cardHeader.layoutId, this, false);
            addView(headerView);
            card.cardHeader.a(headerView);
        }
        for (final a_2.c_2 item : card.cardItems) {
            View row = card.a(item, inflater.inflate(card.d(), this, false));
            row.setOnClickListener(view -> {
                if (item.listener != null) {
                    item.listener.a(item);
                }
            });
            addView(row);
        }
    }

    /** Replaces the card shown. */
    public void a(a_2 card) {
        setCard(card);
    }
}
