/*
 * Robolectric tests for the tutorial screen: one checks that the bundled frames are extracted into
 * the frames folder, the other drives TutorTestActivity through recording a touch path and playing
 * the bundled one back on a TutorView. Frames must be extracted before the activity starts, so
 * both tests begin with extractFrames. Playback is observed only by rendering the view into new
 * bitmaps again and again, and the test relies on successive draw calls showing later stages of
 * the animation.
 */
package com.lanlador.animbackgroundchanger;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.lanlador.animbackgroundchanger.utills.FrameExtractTask;
import com.lanlador.animbackgroundchanger.views.SerialPath;
import com.lanlador.animbackgroundchanger.views.TutorView;
import com.lanlador.smart.background.changer.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.Arrays;
import java.util.function.Predicate;

public class TutorTestActivityTest extends AppTestBase {

    /**
     * Asserting that nothing is extracted yet makes a folder left over from earlier work fail here
     * instead of hiding a broken extraction; the task then runs and the helper waits for
     * isExtracted.
     */
    private static void extractFrames() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertFalse(FrameExtractTask.isExtracted(app));
        new FrameExtractTask(app).execute();
        waitUntil(() -> FrameExtractTask.isExtracted(app));
        assertTrue(FrameExtractTask.isExtracted(app));
    }

    @Test
    public void bundledFramesAreExtractedIntoTheFramesFolder() throws Exception {
        extractFrames();
        // list() returns names in no fixed order, so they are sorted before being compared with
        // the three expected names.
        String[] frames = FrameExtractTask.getFramesDir(RuntimeEnvironment.getApplication()).list();
        Arrays.sort(frames);
        assertArrayEquals(new String[]{"frame_1.png", "frame_2.png", "frame_3.png"}, frames);
    }

    /**
     * Renders the view at its laid-out size into a new ARGB_8888 bitmap; a view with zero width or
     * height would make createBitmap throw, so it must already be laid out.
     */
    private static Bitmap draw(TutorView view) {
        Bitmap frame = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(frame));
        return frame;
    }

    /** Draws frames until one passes the check, 5000 at most. */
    private static Bitmap drawUntil(TutorView view, Predicate<Bitmap> done) {
        // The frame drawn before the loop is checked first, so a view already in the wanted state
        // costs no extra draw; if the check never passes, the last frame is returned and the
        // caller's assertion fails on it.
        Bitmap frame = draw(view);
        for (int i = 0; i < 5000 && !done.test(frame); i++) {
            frame = draw(view);
        }
        return frame;
    }

    /**
     * Goes through dispatchTouchEvent so the view's normal touch handling runs; down time and
     * event time are both the current uptime.
     */
    private static void touch(TutorView view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void recordsTheFingerAndPlaysTheBundledPathThenRevealsThePattern() throws Exception {
        extractFrames();
        TutorTestActivity activity = Robolectric.buildActivity(TutorTestActivity.class).setup().get();
        TutorView tutor = activity.findViewById(R.id.tutor_view);
        // The drawable is only expected some time after setup, so the view is not sampled until it
        // is non-null.
        waitUntil(() -> tutor.getDrawable() != null);
        int width = tutor.getWidth();
        int height = tutor.getHeight();
        // the tutorial image (an opaque circle) is drawn over the frame, the corners stay clear
        assertEquals(0xFFFF7043, draw(tutor).getPixel(width / 2, height / 2));
        // bottom lies two pixels above the lower edge, inside the view; uncovered is its colour
        // before any playback and later tells whether the reveal has reached the bottom.
        int bottom = height - 2;
        int uncovered = draw(tutor).getPixel(1, bottom);

        // Record mode, then a down at (10,10), a move and an up at (50,80); the recording is
        // expected in the files dir as a serialized SerialPath.PathSerial.
        activity.findViewById(R.id.btn_record).performClick();
        touch(tutor, MotionEvent.ACTION_DOWN, 10, 10);
        touch(tutor, MotionEvent.ACTION_MOVE, 50, 80);
        touch(tutor, MotionEvent.ACTION_UP, 50, 80);
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(new File(activity.getFilesDir(), "recordpath.path")))) {
            SerialPath.PathSerial saved = (SerialPath.PathSerial) in.readObject();
            assertEquals(width, saved.width);
            // Two entries are expected, from the down and the move; the second entry's value at
            // index 2 must equal the move's 80, and the stroke width is stored as a fraction of
            // the view width, so multiplying by width gives the pixel width back.
            assertEquals(2, saved.list.size());
            assertEquals(80f, saved.list.get(1)[2], 0f);
            assertEquals(20f, saved.strokeWidth * width, 0.01f); // 20 dp at 160 dpi
        }

        activity.findViewById(R.id.btn_play).performClick();
        // the bundled path starts at (0.2, 0.15) of the view; the trace reaches it first
        int startX = width / 5;
        int startY = height * 15 / 100;
        // before is the first frame after play; after six more draws the pixel one to the right of
        // the start must have changed, showing the trace has begun there.
        int before = draw(tutor).getPixel(startX + 1, startY);
        Bitmap frame = draw(tutor);
        for (int i = 0; i < 5; i++) {
            frame = draw(tutor);
        }
        assertNotEquals(before, frame.getPixel(startX + 1, startY));
        // The top corner is expected to take this colour first, and only later the bottom pixel to
        // change from uncovered, so the reveal runs from top to bottom.
        frame = drawUntil(tutor, shown -> shown.getPixel(1, 1) == 0xFFCFD8DC);
        assertEquals(0xFFCFD8DC, frame.getPixel(1, 1));
        frame = drawUntil(tutor, shown -> shown.getPixel(1, bottom) != uncovered);
        assertNotEquals(uncovered, frame.getPixel(1, bottom));

        // A second press of play must restart the reveal rather than leave it finished.
        activity.findViewById(R.id.btn_play).performClick();
        frame = drawUntil(tutor, shown -> shown.getPixel(1, 1) == 0xFFCFD8DC);
        // played again, the pattern wipes down from the top again: the bottom is not covered yet
        assertEquals(0xFFCFD8DC, frame.getPixel(1, 1));
        assertEquals(uncovered, frame.getPixel(1, bottom));
    }
}
