/*
 * Checks that a chart item built from two named data sets of two points each takes the visitors
 * tag's title and sums its values. It then checks that the item keeps those values after
 * serialization.
 */
package com.vk.dto.stats;

import static org.junit.Assert.assertEquals;

import com.db.chart.c.b;
import com.db.chart.c.c;
import com.vk.core.serialize.Serializer;
import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChartItemTest {

    @Test
    public void createdChartKeepsItsTotalsThroughSerialization() {
        ArrayList<b> sets = new ArrayList<>();
        sets.add(new c("views", new String[]{"mon", "tue"}, new float[]{3f, 7f}));
        sets.add(new c("visitors", new String[]{"mon", "tue"}, new float[]{2f, 4f}));
        ChartItem item = ChartItem.Companion.create(ChartItem.Tag.visitors, sets);
        assertEquals("Unique visitors and views", item.getTitle());
        // The total 16 is every value in both sets added, 3+7+2+4, and the maximum 7 is the
        // largest single value.
        assertEquals(16, item.getTotal());
        assertEquals(7, item.getMax());

        // Round trip through Serializer's marshall and unmarshall, rebuilding with ChartItem's
        // class loader; the copy must equal the original and keep its total.
        ChartItem copy = (ChartItem) Serializer.unmarshall(Serializer.marshall(item), ChartItem.class.getClassLoader());
        assertEquals(item, copy);
        assertEquals(16, copy.getTotal());
        assertEquals(0, copy.getMin());
    }
}
