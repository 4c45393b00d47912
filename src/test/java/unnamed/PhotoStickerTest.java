/*
 * Round-trips a PhotoSticker through its JSON: toString gives the JSON text, and the constructor
 * taking a drawable and a JSONObject rebuilds the sticker. The test checks that path, opacity, the
 * locked flag, filter name and matrix come back, and that the opacity is applied as the new
 * drawable's alpha. A sticker built with only a drawable and a path comes back with no filter and
 * opacity 255.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;

import com.lanlador.animbackgroundchanger.AppTestBase;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class PhotoStickerTest extends AppTestBase {

    @Test
    public void stickerSurvivesItsJson() throws Exception {
        PhotoSticker sticker = new PhotoSticker(new ColorDrawable(Color.RED), "/stickers/a.png", 120,
                FilterPresets.getMarsFilter(RuntimeEnvironment.getApplication()), true);
        Matrix matrix = new Matrix();
        // Scale followed by translate gives a matrix with several non-default values, so all of
        // them must be stored for the equality check to pass.
        matrix.setScale(2, 3);
        matrix.postTranslate(10, 20);
        sticker.setMatrix(matrix);

        // A fresh bitmap drawable is handed to the copy so the alpha check shows the saved opacity
        // was applied to it.
        BitmapDrawable drawable = new BitmapDrawable(null, Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888));
        PhotoSticker copy = new PhotoSticker(drawable, new JSONObject(sticker.toString()));

        assertEquals("/stickers/a.png", copy.getImagePath());
        assertEquals(120, copy.getOpacity());
        assertEquals(120, drawable.getAlpha());
        assertTrue(copy.isLocked());
        assertEquals("Mars", copy.getFilter().getName());
        assertEquals(matrix, copy.getMatrix());
    }

    @Test
    public void stickerWithoutFilterComesBackWithoutOne() throws Exception {
        PhotoSticker sticker = new PhotoSticker(new ColorDrawable(Color.RED), "/stickers/b.png");

        PhotoSticker copy = new PhotoSticker(new ColorDrawable(Color.BLUE), new JSONObject(sticker.toString()));

        assertNull(copy.getFilter());
        // The opacity defaults to 255 when none is given.
        assertEquals(255, copy.getOpacity());
    }
}
