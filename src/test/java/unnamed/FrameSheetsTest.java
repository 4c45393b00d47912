/*
 * Drives the app's bottom-sheet pickers inside a BaseActivity under Robolectric. Each test writes
 * PNGs or extracts fonts into the folder a sheet reads, shows the sheet, then clicks rows and
 * buttons inside its dialog. The listeners append to the shared reports list, so its order is the
 * order of the callbacks. writePng and waitUntil come from AppTestBase.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lanlador.animbackgroundchanger.AppTestBase;
import com.lanlador.animbackgroundchanger.AppUtils;
import com.lanlador.animbackgroundchanger.BaseActivity;
import com.lanlador.animbackgroundchanger.utills.FontExtractTask;
import com.lanlador.animbackgroundchanger.utills.FrameExtractTask;
import com.lanlador.smart.background.changer.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FrameSheetsTest extends AppTestBase {

    private BaseActivity activity;
    private final List<Object> reports = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
    }

    /**
     * The sheet must already be shown; before that getDialog() gives no dialog to search.
     */
    private static RecyclerView list(android.support.v4.app.DialogFragment sheet, int id) {
        return (RecyclerView) sheet.getDialog().findViewById(id);
    }

    @Test
    public void backgroundSheetListsTheFramesAndReportsEachTap() throws Exception {
        // One frame in the frames folder should give exactly one row.
        File frame = writePng(FrameExtractTask.getFramesDir(activity), "frame_1.png", 8, 8, 0xFFFFFF00);
        ImageFrameSheet sheet = ImageFrameSheet.newInstance();
        sheet.setListener(new ImageFrameSheet.ImageFrameListener() {
            @Override
            public void onFrameSelected(FrameAdapter.FrameItem item, int position) {
                reports.add(item.file);
            }

            @Override
            public void onGalleryClicked() {
                reports.add("gallery");
            }

            @Override
            public void onDownloadClicked() {
                reports.add("download");
            }

            @Override
            public void onColorClicked() {
                reports.add("colour");
            }
        });

        sheet.show(activity.getSupportFragmentManager());
        RecyclerView list = list(sheet, R.id.bottom_list);
        assertEquals(1, list.getChildCount());
        list.getChildAt(0).performClick();
        // The buttons are clicked in this order. parent_side is last and closes the sheet without
        // adding a report.
        for (int id : new int[]{R.id.img_gallery, R.id.img_download, R.id.img_color, R.id.parent_side}) {
            sheet.getDialog().findViewById(id).performClick();
        }

        assertEquals(List.of(frame, "gallery", "download", "colour"), reports);
        assertFalse(sheet.isAdded());
    }

    @Test
    public void gallerySheetListsSavedCutOutsNewestFirstAndReportsTheTappedOne() throws Exception {
        File dir = AppUtils.getExternalDir(AppUtils.SUPERIMPOSE_DIR);
        // sip_1 gets an old modification time (1000000 ms after the epoch), so sip_2, written now,
        // is the newer file.
        writePng(dir, "sip_1.png", 8, 8, 0xFFFF0000).setLastModified(1000000);
        File newest = writePng(dir, "sip_2.png", 8, 8, 0xFF00FF00);
        GalleryFrameSheet sheet = GalleryFrameSheet.newInstance();
        sheet.setListener((item, position) -> reports.add(item.file));

        sheet.show(activity.getSupportFragmentManager());
        RecyclerView list = list(sheet, R.id.bottom_list);
        // This sheet hides the download row.
        assertEquals(View.GONE, sheet.getDialog().findViewById(R.id.parent_download).getVisibility());
        assertEquals(2, list.getChildCount());
        // Row 0 reports the newer file, which shows the list is sorted newest first.
        list.getChildAt(0).performClick();

        assertEquals(List.of(newest), reports);
    }

    @Test
    public void fontAndGallerySheetsWithoutTheirFolderShowNothing() throws Exception {
        FontBottomSheet fonts = FontBottomSheet.newInstance(); // the fonts are not extracted yet
        fonts.show(activity.getSupportFragmentManager());
        assertEquals(0, list(fonts, R.id.font_list).getChildCount());

        // the cut-out folder cannot be made: a file has its parent's name
        writePng(Environment.getExternalStorageDirectory(), "abchanger", 1, 1, 0);
        GalleryFrameSheet gallery = GalleryFrameSheet.newInstance();
        gallery.show(activity.getSupportFragmentManager());
        assertEquals(0, list(gallery, R.id.bottom_list).getChildCount());
    }

    @Test
    public void textSheetListsSavedStickersAndReportsTheTappedOne() throws Exception {
        File sticker = writePng(AppUtils.getPictureDir(activity, AppUtils.STICKERS_DIR), "stk_1.png", 8, 8, 0xFF0000FF);
        TextFrameSheet sheet = TextFrameSheet.newInstance();
        sheet.setListener(textListener());

        sheet.show(activity.getSupportFragmentManager());
        list(sheet, R.id.bottom_list).getChildAt(0).performClick();
        // The gallery button asks for the editor, and parent_side then closes the sheet.
        sheet.getDialog().findViewById(R.id.img_gallery).performClick();
        sheet.getDialog().findViewById(R.id.parent_side).performClick();

        assertEquals(List.of(sticker, "editor"), reports);
        assertFalse(sheet.isAdded());
    }

    @Test
    public void textSheetWithoutStickersAsksForTheEditor() {
        TextFrameSheet sheet = TextFrameSheet.newInstance();
        sheet.setListener(textListener());

        // With no stickers saved, showing the sheet calls onGalleryRequested by itself, with no
        // click at all.
        sheet.show(activity.getSupportFragmentManager());

        assertEquals(List.of("editor"), reports);
    }

    /**
     * Shared by both text-sheet tests: frame taps report the file, and editor requests report
     * "editor".
     */
    private TextFrameSheet.TextFrameListener textListener() {
        return new TextFrameSheet.TextFrameListener() {
            @Override
            public void onFrameSelected(FrameAdapter.FrameItem item, int position) {
                reports.add(item.file);
            }

            @Override
            public void onGalleryRequested() {
                reports.add("editor");
            }
        };
    }

    @Test
    public void emojiSheetShowsTheGridAndClosesOnATap() {
        EmojiBottomSheet sheet = EmojiBottomSheet.newInstance();

        sheet.show(activity.getSupportFragmentManager());
        RecyclerView list = list(sheet, R.id.bottom_list);
        // There is one row for each entry of the emoji array resource.
        assertEquals(activity.getResources().getStringArray(R.array.photo_editor_emoji).length, list.getChildCount());
        TextView first = list.getChildAt(0).findViewById(R.id.txtEmoji);
        // Character.toChars turns the code point into its UTF-16 chars, a surrogate pair for
        // values above 0xFFFF, to compare with the first row's text.
        assertEquals(new String(Character.toChars(0x1F600)), first.getText().toString());
        list.getChildAt(0).performClick();

        // A tap on an emoji closes the sheet.
        assertFalse(sheet.isAdded());
    }

    @Test
    public void fontSheetListsTheExtractedFontsAndReportsTheTappedTypeface() throws Exception {
        // Extraction completes later, so the test waits until the fonts are reported as extracted.
        new FontExtractTask(activity).execute();
        waitUntil(() -> FontExtractTask.isExtracted(activity));
        FontBottomSheet sheet = FontBottomSheet.newInstance();
        sheet.setOnFontSelectedListener(reports::add);

        sheet.show(activity.getSupportFragmentManager());
        RecyclerView list = list(sheet, R.id.font_list);
        // The two extracted fonts give two rows.
        assertEquals(2, list.getChildCount());
        list.getChildAt(0).findViewById(R.id.auto_font).performClick();
        list.getChildAt(1).findViewById(R.id.auto_font).performClick();

        assertEquals(2, reports.size());
        // The two reported typefaces are told apart by the width they give the same text, which
        // must differ by more than 0.5.
        assertNotEquals(width((Typeface) reports.get(0)), width((Typeface) reports.get(1)), 0.5f);
        // Unlike the other sheets, the font sheet stays open after a tap.
        assertTrue(sheet.isAdded());
    }

    /**
     * Measures a fixed string at text size 40 with the typeface, so two typefaces can be compared
     * as numbers.
     */
    private static float width(Typeface typeface) {
        Paint paint = new Paint();
        paint.setTextSize(40);
        paint.setTypeface(typeface);
        return paint.measureText("iiiiWWWW");
    }
}
