/*
 * Loads community 1's goods, using owner id -1, and binds the single good to a GoodNameHolder on a
 * bare FrameLayout. It checks that the holder shows the name in text1 and the price, 500 followed
 * by a rouble sign, in text2.
 */
package com.renrero.next.api.market;

import static org.junit.Assert.assertEquals;

import android.widget.FrameLayout;
import android.widget.TextView;

import com.renrero.next.ApiServerTest;
import com.renrero.next.data.VKList;
import com.renrero.next.ui.holder.market.GoodNameHolder;
import com.vk.dto.common.Good;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * A community's goods through the server, and a good's name and price as its holder shows them.
 */
public class GetMarketItemsTest extends ApiServerTest {

    @Test
    @SuppressWarnings("unchecked")
    public void loadsTheGoodsOfACommunityAndShowsOneByNameAndPrice() throws Exception {
        signIn(1);
        VKList<Good> goods = (VKList<Good>) new GetMarketItems(-1, 0, 10).executeBlocking();
        assertEquals(1, goods.size());
        Good good = goods.get(0);
        assertEquals(-1, good.ownerId);
        assertEquals("Books", good.category);

        // The parent is an empty FrameLayout from the Robolectric application, so text1 and text2
        // can only come from the holder's own item view.
        GoodNameHolder holder = new GoodNameHolder(new FrameLayout(RuntimeEnvironment.application));
        holder.bindItem(good);
        assertEquals("Cookbook", ((TextView) holder.itemView.findViewById(android.R.id.text1)).getText().toString());
        assertEquals("500 \u20bd", ((TextView) holder.itemView.findViewById(android.R.id.text2)).getText().toString());
    }
}
