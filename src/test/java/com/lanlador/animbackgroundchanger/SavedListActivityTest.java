/*
 * Opens the saved-images list from each main screen button and checks which folder each list
 * shows, its newest-first order, the per-row popup menu, and sharing and deleting. Files are
 * seeded by fill, whose two PNGs differ in colour and timestamp, so row order is read from
 * thumbnail colours. The open helper waits for every laid-out thumbnail to load before returning,
 * so colour checks read decoded images.
 */
package com.lanlador.animbackgroundchanger;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.lanlador.smart.background.changer.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

public class SavedListActivityTest extends AppTestBase {

    /**
     * Folder of the album list, on external storage.
     */
    private static File album() {
        return AppUtils.getExternalDir(AppUtils.BACKGROUND_DIR);
    }

    private static File sticker() {
        return AppUtils.getExternalDir(AppUtils.SUPERIMPOSE_DIR);
    }

    /**
     * Text stickers live in the app's picture folder, not on external storage like the other two
     * lists.
     */
    private static File text() {
        return AppUtils.getPictureDir(RuntimeEnvironment.getApplication(), AppUtils.STICKERS_DIR);
    }

    /** An older grey file and a newer one in the given colour. */
    private static File[] fill(File dir, int color) throws Exception {
        File old = writePng(dir, "old.png", 20, 20, Color.GRAY);
        File newer = writePng(dir, "new.png", 20, 20, color);
        // Explicit timestamps fix the order regardless of write order; the array is returned
        // newest first, the order the lists should show.
        old.setLastModified(1_000_000_000_000L);
        newer.setLastModified(1_500_000_000_000L);
        return new File[]{newer, old};
    }

    /** Opens the list as the app does: the main screen's button. */
    private static SavedListActivity open(int button) throws Exception {
        // The list is reached through MainActivity's button, so it gets the same extras the app
        // sends.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(button).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        SavedListActivity activity = Robolectric.buildActivity(SavedListActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.stk_list);
        // Only rows already laid out are awaited.
        for (int i = 0; i < list.getChildCount(); i++) {
            ImageView thumb = list.getChildAt(i).findViewById(R.id.frame_image);
            waitUntil(() -> thumb.getDrawable() != null);
        }
        return activity;
    }

    private static RecyclerView list(SavedListActivity activity) {
        return activity.findViewById(R.id.stk_list);
    }

    private static int thumbColor(SavedListActivity activity, int row) {
        ImageView thumb = list(activity).getChildAt(row).findViewById(R.id.frame_image);
        // Thumbnails are solid colour, so pixel (0, 0) tells which file a row shows.
        return ((BitmapDrawable) thumb.getDrawable()).getBitmap().getPixel(0, 0);
    }

    private static PopupMenu menu(SavedListActivity activity, int row) {
        // A row tap opens its popup, which is then the latest popup.
        list(activity).getChildAt(row).performClick();
        return ShadowPopupMenu.getLatestPopupMenu();
    }

    private static void choose(PopupMenu popup, int item) {
        // Calls the popup's listener directly with the menu item, as a tap on that item would.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
    }

    @Test
    public void eachListShowsItsOwnFolderNewestFirstUnderItsTitle() throws Exception {
        fill(album(), Color.RED);
        fill(sticker(), Color.GREEN);
        fill(text(), Color.BLUE);
        int[] buttons = {R.id.btn_album, R.id.btn_stickers, R.id.btn_texts};
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE};
        String[] titles = {"Album", "SI Sticker", "Text Sticker"};
        // The three buttons map to the album, superimpose sticker and text sticker folders in that
        // order, each list holding only its own two files.
        for (int i = 0; i < 3; i++) {
            SavedListActivity activity = open(buttons[i]);
            assertEquals(titles[i], ((TextView) activity.findViewById(R.id.txt_list_name)).getText().toString());
            assertEquals(2, list(activity).getChildCount());
            assertEquals(colors[i], thumbColor(activity, 0));
            assertEquals(Color.GRAY, thumbColor(activity, 1));
        }
    }

    @Test
    public void onlyStickersEditAndSharingCopiesWhileDeleteRemovesFileAndRow() throws Exception {
        File[] stickers = fill(sticker(), Color.GREEN);
        PopupMenu popup = menu(open(R.id.btn_stickers), 0);
        // Edit is offered in the sticker list and opens the background editor with the path of the
        // sticker on row 0, the newest file.
        assertTrue(popup.getMenu().findItem(R.id.edit).isVisible());
        choose(popup, R.id.edit);
        // This start is recorded on the application, so its intent is read there rather than from
        // the list activity.
        Intent edit = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BackgroundEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(stickers[0].toString(), edit.getStringExtra("argsticker"));

        File[] album = fill(album(), Color.RED);
        SavedListActivity activity = open(R.id.btn_album);
        // Row 1 is the older, grey album file.
        popup = menu(activity, 1);
        Menu items = popup.getMenu();
        assertFalse(items.findItem(R.id.edit).isVisible());
        assertTrue(items.findItem(R.id.share).isVisible() && items.findItem(R.id.delete).isVisible());
        choose(popup, R.id.share);
        // The chooser starts later rather than at once, so the test waits for it.
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The chooser wraps a send intent whose stream is a file provider URI; reading it back
        // yields the file's exact bytes.
        Uri shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.lanlador.smart.background.changer.fileprovider", shared.getAuthority());
        try (InputStream in = activity.getContentResolver().openInputStream(shared)) {
            assertArrayEquals(Files.readAllBytes(album[1].toPath()), in.readAllBytes());
        }

        // Deleting row 0 removes the newest file from disk along with its row, leaving the grey
        // file first.
        choose(menu(activity, 0), R.id.delete);
        assertFalse(album[0].exists());
        assertEquals(1, list(activity).getChildCount());
        assertEquals(Color.GRAY, thumbColor(activity, 0));

        SavedListActivity empty = open(R.id.btn_texts); // its folder was never made
        assertEquals(0, list(empty).getChildCount());
        empty.findViewById(R.id.control_back).performClick();
        assertTrue(empty.isFinishing());
    }
}
