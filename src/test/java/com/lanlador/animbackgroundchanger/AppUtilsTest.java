/*
 * Checks the filter list from AppUtils. Its first entry carries no filter. Each later filter must
 * change the centre pixel of a flat-coloured 4x4 bitmap, and its name, upper-cased, must lead back
 * to a filter of the same name. An unknown name gives null.
 */
package com.lanlador.animbackgroundchanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.graphics.Bitmap;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import unnamed.FrameAdapter;

public class AppUtilsTest extends AppTestBase {

    @Test
    public void eachFilterOfTheListChangesPixelsAndIsFoundAgainByName() {
        Context context = RuntimeEnvironment.getApplication();
        List<FrameAdapter.FrameItem> items = AppUtils.getFilterList(context);
        assertNull(items.get(0).filter);
        // The loop starts at index 1 because the first entry is the filter-less one checked above;
        // a list with only that entry runs the loop zero times.
        for (FrameAdapter.FrameItem item : items.subList(1, items.size())) {
            Bitmap sticker = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
            sticker.eraseColor(0xFF6496C8);
            item.filter.processFilter(sticker);
            String name = item.filter.getName();
            // The filter name is the assertion message, so a failure reports which filter left the
            // centre pixel unchanged.
            assertNotEquals(name, 0xFF6496C8, sticker.getPixel(2, 2));
            // Passing the upper-cased name means the lookup must accept that form of the name and
            // still return the same filter.
            assertEquals(name, AppUtils.findFilterByName(context, name.toUpperCase()).getName());
        }
        assertNull(AppUtils.findFilterByName(context, "no such filter"));
    }
}
