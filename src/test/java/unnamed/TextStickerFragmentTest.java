/*
 * Drives the TextStickerFragment dialog inside a BaseActivity. The test types text, picks colours
 * through the colour-picker dialog, sets the stroke width, alignment and font, and presses add,
 * which saves a PNG and passes its path to the listener. setUp shows the fragment under its tag
 * and idles so the dialog's views exist. The save completes later, so the test waits for the
 * listener. Empty text must produce an error and no save, and cancel must remove the fragment.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanlador.animbackgroundchanger.AppTestBase;
import com.lanlador.animbackgroundchanger.AppUtils;
import com.lanlador.animbackgroundchanger.BaseActivity;
import com.lanlador.animbackgroundchanger.utills.FontExtractTask;
import com.lanlador.animbackgroundchanger.views.AutoResizeTextView;
import com.lanlador.smart.background.changer.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TextStickerFragmentTest extends AppTestBase {

    private BaseActivity activity;
    private TextStickerFragment fragment;
    private final List<String> saved = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        fragment = TextStickerFragment.newInstance();
        // Each saved file's path is collected here.
        fragment.setListener(saved::add);
        fragment.show(activity.getSupportFragmentManager(), TextStickerFragment.TAG);
        // Idling lets the dialog be created before the tests look up its views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View view(int id) {
        return fragment.getDialog().findViewById(id);
    }

    private AutoResizeTextView text() {
        return (AutoResizeTextView) view(R.id.auto_resize_text);
    }

    /** Opens the colour picker with the button and taps the swatch of that colour. */
    private void pickColour(int button, int colour) {
        view(button).performClick();
        // The picker is found by its "color-picker-dialog" tag, and the first child of its content
        // view holds the swatches.
        ViewGroup swatches = (ViewGroup) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("color-picker-dialog")).getDialog().findViewById(android.R.id.content);
        swatches = (ViewGroup) swatches.getChildAt(0);
        for (int i = 0; i < swatches.getChildCount(); i++) {
            // Each swatch's background is a ColorDrawable whose colour must match exactly; if none
            // matches, the error names the missing colour.
            if (((ColorDrawable) swatches.getChildAt(i).getBackground()).getColor() == colour) {
                swatches.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no swatch of " + Integer.toHexString(colour));
    }

    @Test
    public void typedTextIsSavedAsAPngWithItsColoursIntoTheStickersFolder() throws Exception {
        ((EditText) view(R.id.edt_text)).setText("  Hi there wonderful world ");
        // The preview shows the typed text without its leading and trailing spaces.
        assertEquals("Hi there wonderful world", text().getText().toString());
        pickColour(R.id.img_text_color, 0xFFF44336);
        pickColour(R.id.img_stroke_color, 0xFF3F51B5);
        // Calls the seek-bar handler directly, with progress 9 and fromUser true, to set the
        // border width without dragging.
        fragment.onProgressChanged((SeekBar) view(R.id.font_border), 9, true);

        view(R.id.btn_add).performClick();
        // The save completes later, so the test waits until the listener has a path.
        waitUntil(() -> !saved.isEmpty());

        File file = new File(saved.get(0));
        assertEquals(AppUtils.getPictureDir(activity, AppUtils.STICKERS_DIR), file.getParentFile());
        Bitmap png = BitmapFactory.decodeFile(file.getPath());
        // The PNG has the same width as the text view.
        assertEquals(text().getWidth(), png.getWidth());
        // Both picked colours appear exactly in the PNG, which shows text and border were drawn in
        // them.
        assertTrue(contains(png, 0xFFF44336));
        assertTrue(contains(png, 0xFF3F51B5));
    }

    /**
     * Scans every pixel and needs an exact ARGB match.
     */
    private static boolean contains(Bitmap bitmap, int colour) {
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                if (bitmap.getPixel(x, y) == colour) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void alignmentAndFontApplyToTheText() throws Exception {
        // The fonts must be extracted before the font sheet can list them.
        new FontExtractTask(activity).execute();
        waitUntil(() -> FontExtractTask.isExtracted(activity));

        view(R.id.img_align_right).performClick();
        assertEquals(Gravity.RIGHT | Gravity.TOP, text().getGravity());
        // Width of the text's current typeface, kept to show that picking a font changes it.
        float before = width(text().getTypeface());
        view(R.id.img_font).performClick();
        // The font button opens a FontBottomSheet under its TAG.
        FontBottomSheet fonts = (FontBottomSheet) activity.getSupportFragmentManager().findFragmentByTag(FontBottomSheet.TAG);
        RecyclerView list = (RecyclerView) fonts.getDialog().findViewById(R.id.font_list);
        TextView font = list.getChildAt(1).findViewById(R.id.auto_font);
        font.performClick();

        // The text takes the typeface of the tapped row, the second one in the list.
        assertEquals(width(font.getTypeface()), width(text().getTypeface()), 0.01f);
        assertNotEquals(before, width(text().getTypeface()), 0.5f);
    }

    private static float width(Typeface typeface) {
        Paint paint = new Paint();
        paint.setTextSize(40);
        paint.setTypeface(typeface);
        return paint.measureText("iiiiWWWW");
    }

    @Test
    public void emptyTextShowsAnErrorAndCancelCloses() {
        view(R.id.btn_add).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Pressing add with empty text sets this error on the input field and saves nothing.
        assertEquals("Please write something", ((EditText) view(R.id.edt_text)).getError().toString());
        assertTrue(saved.isEmpty());

        view(R.id.btn_cancel).performClick();
        // Cancel dismisses the dialog and removes the fragment from the manager.
        assertFalse(fragment.isAdded());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(TextStickerFragment.TAG));
    }
}
