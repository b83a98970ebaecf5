/*
 * Opens MoneySelectCardFragment in FragmentWrapperActivity with two cards, the first marked in
 * use, and lays its view out so the list rows exist. A tap on the second row must leave that
 * card's id in the screen's result intent.
 */
package com.renrero.next.fragments.money;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.renrero.next.ApiServerTest;
import com.renrero.next.FragmentWrapperActivity;
import com.renrero.next.R;
import com.vk.dto.money.MoneyCard;
import com.vk.dto.money.MoneyGetCardsResult;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** The card picker marks the card in use and hands back the one tapped. */
public class MoneySelectCardFragmentTest extends ApiServerTest {

    @Test
    public void theTappedCardIsHandedBack() {
        signIn(1);
        // Two cards, ids "1" and "2", with "1" as the selected id.
        MoneyGetCardsResult cards = new MoneyGetCardsResult(Arrays.asList(new MoneyCard("1", "Visa 1111"), new MoneyCard("2", "Mastercard 2222")), "1");
        Intent intent = new MoneySelectCardFragment.Builder().withCardInfo(cards).withAddCardUrl(null).buildIntent(RuntimeEnvironment.getApplication());
        FragmentWrapperActivity screen = Robolectric.buildActivity(FragmentWrapperActivity.class, intent).setup().get();
        // The picker is the wrapper's first fragment; measuring and laying out its view binds the
        // list rows.
        View root = screen.getSupportFragmentManager().getFragments().get(0).getView();
        root.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 600, 2000);
        android.support.v7.widget.RecyclerView list = root.findViewById(R.id.recycler);
        // Each row is a TextView, and child 1 is the second card.
        TextView second = (TextView) list.getChildAt(1);
        assertEquals("Mastercard 2222", second.getText().toString());
        second.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        MoneyGetCardsResult picked = shadowOf(screen).getResultIntent().getParcelableExtra("SelectCardResult");
        // The result carries the cards back with the selected id now "2", the tapped card, not the
        // "1" it opened with.
        assertEquals("2", picked.getSelectedCardId());
    }
}
