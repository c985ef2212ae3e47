/*
 * Checks that FlowLayout places fixed-width children left to right inside its padding, starts a
 * new row when the next child no longer fits, and makes each row as tall as its tallest child.
 * Five 100-pixel tiles of different minimum heights are measured at an exact width of 270 with
 * unspecified height, then laid out at the measured size. Each tile's position and size is then
 * compared with the expected grid.
 */
package com.belvator.mobile.common;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.View.MeasureSpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FlowLayoutTest {

    @Test
    public void wrapsChildrenIntoRowsAsHighAsTheirHighestChild() {
        FlowLayout flow = new FlowLayout(RuntimeEnvironment.getApplication(), null);
        flow.setPadding(10, 5, 10, 5);
        int[] heights = {40, 60, 30, 40, 50};
        for (int height : heights) {
            View tile = new View(RuntimeEnvironment.getApplication());
            tile.setMinimumHeight(height);
            // The height is MATCH_PARENT, yet the asserts expect each tile to keep its own minimum
            // height rather than stretch to its row.
            flow.addView(tile, new FlowLayout.LayoutParams(100, FlowLayout.LayoutParams.MATCH_PARENT));
        }

        // 250 pixels inside the padding: two tiles a row
        flow.measure(MeasureSpec.makeMeasureSpec(270, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        flow.layout(0, 0, flow.getMeasuredWidth(), flow.getMeasuredHeight());

        // Row heights are 60 (40 and 60), 40 (30 and 40) and 50 (50 alone), with 5 of padding
        // above and below: 160 in all.
        assertEquals(5 + 60 + 40 + 50 + 5, flow.getMeasuredHeight());
        // Row tops follow the running sum 5, 5 + 60 = 65 and 65 + 40 = 105, and the second column
        // starts at 10 + 100 = 110.
        int[][] places = {{10, 5}, {110, 5}, {10, 65}, {110, 65}, {10, 105}};
        for (int i = 0; i < places.length; i++) {
            View tile = flow.getChildAt(i);
            assertEquals("left of " + i, places[i][0], tile.getLeft());
            assertEquals("top of " + i, places[i][1], tile.getTop());
            assertEquals(100, tile.getWidth());
            assertEquals(heights[i], tile.getHeight());
        }
    }
}
