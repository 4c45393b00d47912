/*
 * Builds a 30x30 test image, wraps it in an ImageMask, runs MaskSegmenter and then MaskRefiner on
 * it, and samples pixels of the mask's bitmap after each pass. The segmenter must turn strong
 * edges white and leave flat areas and faint contrast black. The refiner must then fill the
 * one-pixel slit while flat areas stay black.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageMaskTest {

    @Test
    public void strongEdgesTurnWhiteAndTheRefinerClosesSmallGaps() {
        // white, a black bar (x 10-19) cut by a one-pixel white slit at y 15, a faint grey band from x 25
        Bitmap bitmap = Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        // A new Paint draws in black, so this fills the bar over x 10 to 19 at full height.
        canvas.drawRect(10, 0, 20, 30, paint);
        paint.setColor(Color.WHITE);
        // Spans y 15 to 16, which cuts a single white row through the bar.
        canvas.drawRect(10, 15, 20, 16, paint);
        paint.setColor(Color.rgb(225, 225, 225));
        canvas.drawRect(25, 0, 30, 30, paint);
        ImageMask mask = new ImageMask(bitmap);

        new MaskSegmenter().process(mask);
        Bitmap edges = mask.toBitmap();
        // (9, 5) lies just left of the bar's edge, so it is white.
        assertEquals(Color.WHITE, edges.getPixel(9, 5));
        // (12, 14) is inside the bar beside the slit, so it is white.
        assertEquals(Color.WHITE, edges.getPixel(12, 14));
        // (12, 15) is inside the slit itself and stays black after segmenting.
        assertEquals(Color.BLACK, edges.getPixel(12, 15));
        assertEquals(Color.BLACK, edges.getPixel(2, 5));
        // (25, 5) is at the edge of the faint grey band, whose contrast with white is too weak to
        // count as an edge.
        assertEquals(Color.BLACK, edges.getPixel(25, 5));

        new MaskRefiner().process(mask);
        Bitmap refined = mask.toBitmap();
        // The refiner closes the slit, so (12, 15) becomes white, while the bar's interior at (15,
        // 5) and the flat background stay black.
        assertEquals(Color.WHITE, refined.getPixel(12, 15));
        assertEquals(Color.WHITE, refined.getPixel(9, 5));
        assertEquals(Color.BLACK, refined.getPixel(15, 5));
        assertEquals(Color.BLACK, refined.getPixel(2, 5));
    }
}
