/*
 * Drives EraserView with synthetic touch events and reads its resultBitmap to check each tool: the
 * erase and repair brushes, the extract lasso, auto colour clearing with a tolerance, auto-remove
 * strokes and their fill, undo and redo, and zoom. Each test gets a new view from host, laid out
 * at 200x200 inside a BaseActivity. Every single-finger event passes through touch, which adds
 * OFFSET to y, so coordinates given to stroke are brush positions in view pixels while pixel reads
 * use bitmap pixels, half as large.
 */
package com.lanlador.animbackgroundchanger.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanlador.animbackgroundchanger.AppTestBase;
import com.lanlador.animbackgroundchanger.BaseActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.lang.reflect.Proxy;

/**
 * The eraser editor's tools on a 100x100 bitmap fitted in a 200x200 view (2 view pixels per bitmap
 * pixel); the brush sits 49 px above the finger unless moved.
 */
public class EraserViewTest extends AppTestBase {
    /**
     * Added to every single-finger y so the brush lands on the point the test names; if it differs
     * from the view's brush offset every stroke lands off target.
     */
    private static final int OFFSET = 49;
    private BaseActivity activity;
    private EraserView view;

    @Before
    public void host() {
        activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        view = new EraserView(activity);
        // A dynamic proxy implements DrawListener with each method returning null, so the view has
        // a listener to call without the test handling its events.
        view.setonDrawViewListener((EraserView.DrawListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{EraserView.DrawListener.class}, (proxy, method, args) -> null));
        activity.setContentView(view, new ViewGroup.LayoutParams(200, 200));
        // Explicit measure and layout give the view its 200x200 size, which the two-to-one fit of
        // the 100x100 bitmap relies on.
        view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 200, 200);
    }

    @Test
    public void eraserClearsUnderTheSizedOffsetBrushAndRepairPaintsTheOriginalBack() {
        view.setBitmap(solid(Color.BLUE));
        // The horizontal stroke at view y 100 runs along bitmap y 50; with brush size 40 the test
        // expects bitmap y 42 cleared and y 35 and 74 untouched.
        view.setBrushSize(40);
        stroke(20, 100, 180, 100);
        assertEquals(0, Color.alpha(pixel(50, 42)));
        assertEquals(Color.BLUE, pixel(50, 35));
        assertEquals(Color.BLUE, pixel(50, 74));

        // Repair over the same line paints the original blue back, and both strokes stay in the
        // undo history.
        view.setBrushStyle(ToolMode.repaire);
        stroke(20, 100, 180, 100);
        assertEquals(Color.BLUE, pixel(50, 50));
        assertEquals(2, view.getUndoPath().size());
    }

    @Test
    public void repairPaintsFromTheShaderImage() throws Exception {
        File shader = writePng(activity.getCacheDir(), "shader.png", 50, 50, Color.RED);
        view.setShaderUrl("file://" + shader.getPath());
        view.setBitmap(solid(Color.BLUE));
        stroke(20, 100, 180, 100);
        view.setBrushStyle(ToolMode.repaire);
        stroke(20, 100, 180, 100);
        assertEquals(Color.RED, pixel(50, 50));
        assertNotNull(view.getShaderBitmap());
    }

    @Test
    public void extractClearsInsideOrOutsideTheLassoAndDoneWithoutChoosingDropsIt() throws Exception {
        view.setBitmap(solid(Color.BLUE));
        // lasso encloses bitmap (30,30)-(70,70); fill rule true clears inside it, so the centre
        // (50,50) goes transparent and the corner (5,5) stays blue, and false flips that. The
        // result shows up later, hence the waits.
        view.setBrushStyle(ToolMode.extract);
        lasso();
        view.setExtractFillRule(true);
        waitUntil(() -> Color.alpha(pixel(50, 50)) == 0);
        assertEquals(0, Color.alpha(pixel(50, 50)));
        assertEquals(Color.BLUE, pixel(5, 5));

        view.setExtractFillRule(false);
        waitUntil(() -> Color.alpha(pixel(5, 5)) == 0);
        assertEquals(0, Color.alpha(pixel(5, 5)));
        assertEquals(Color.BLUE, pixel(50, 50));

        // A second lasso adds a history entry; discardExtract drops the pending one, taking the
        // count from 2 to 1.
        lasso();
        assertEquals(2, view.getUndoPath().size());
        view.discardExtract();
        assertEquals(1, view.getUndoPath().size());
    }

    @Test
    public void autoClearsTheConnectedColourWithinToleranceAndReplaysOnChange() throws Exception {
        // red | red 20 darker | blue | red again, beyond the blue
        Bitmap bitmap = solid(Color.RED);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setColor(Color.rgb(235, 0, 0));
        canvas.drawRect(40, 0, 70, 100, paint);
        paint.setColor(Color.BLUE);
        canvas.drawRect(70, 0, 85, 100, paint);
        view.setBitmap(bitmap);
        view.setBrushStyle(ToolMode.auto);
        // A tap at view (40,100) is bitmap (20,50) in the left red area; with the default
        // tolerance both reds are expected cleared, while the blue band and the red beyond it
        // stay.
        stroke(40, 100, 40, 100);
        // each replay shows the loading sheet until it has finished (it resets the bitmap first)
        waitUntil(() -> !activity.getLoadingDialog().isShowing());
        assertEquals(0, Color.alpha(pixel(20, 50)));
        assertEquals(0, Color.alpha(pixel(50, 50)));
        assertEquals(Color.BLUE, pixel(75, 50));
        assertEquals(Color.RED, pixel(90, 50));

        // At tolerance 10 the darker red, 20 away in the red channel, no longer matches and is
        // kept; the change replays the fill without adding a history entry.
        view.setAutoFillTolerance(10);
        waitUntil(() -> !activity.getLoadingDialog().isShowing());
        assertEquals(Color.rgb(235, 0, 0), pixel(50, 50));
        assertEquals(0, Color.alpha(pixel(20, 50)));
        assertEquals(1, view.getUndoPath().size());
    }

    @Test
    public void autoRemoveStrokesJoinAtTheNearerEndAndUndoRedoMovesTheEnds() {
        view.setBitmap(solid(Color.BLUE));
        view.setBrushStyle(ToolMode.autoremove);
        // The first stroke has ends at bitmap (20,50) and (80,50); the second begins at view
        // (44,104), bitmap (22,52), nearest the start end, so it joins there and its far end
        // (50,80) becomes the new start.
        stroke(40, 100, 100, 40, 160, 100);
        assertEnds(20, 50, 80, 50);
        stroke(44, 104, 100, 160);
        assertEnds(50, 80, 80, 50);

        // undo restores the earlier ends, and the undo counter attached afterwards shows 1.
        view.undo();
        assertEnds(20, 50, 80, 50);
        TextView counter = new TextView(activity);
        view.setUndoText(counter);
        assertEquals("1", counter.getText().toString());
        view.redo();
        assertEnds(50, 80, 80, 50);
        assertEquals(0, view.getUndoPath().size());
    }

    @Test
    public void autoFillKeepsWhatTheOutlineEnclosesAndInOutFlipsIt() throws Exception {
        Bitmap bitmap = solid(Color.WHITE);
        Paint paint = new Paint();
        paint.setColor(Color.BLUE);
        new Canvas(bitmap).drawRect(30, 30, 70, 70, paint);
        view.setBitmap(bitmap);
        view.setBrushStyle(ToolMode.autoremove);
        // 37 points in 10 degree steps, the last repeating the first, close a circle of view
        // radius 50 about (100,100), bitmap radius 25 about (50,50).
        float[] circle = new float[74];
        for (int i = 0; i < 37; i++) {
            circle[2 * i] = 100 + 50 * (float) Math.cos(Math.toRadians(10 * i));
            circle[2 * i + 1] = 100 + 50 * (float) Math.sin(Math.toRadians(10 * i));
        }
        stroke(circle);

        // startAutoFill clears outside the outline, so (2,2) and (50,20) go transparent while the
        // blue centre stays; the detected paths are used up and one history entry is added.
        view.startAutoFill();
        waitUntil(() -> Color.alpha(pixel(2, 2)) == 0);
        assertEquals(0, Color.alpha(pixel(2, 2)));
        assertEquals(0, Color.alpha(pixel(50, 20)));
        assertEquals(Color.BLUE, pixel(50, 50));
        assertEquals(0, view.getAutoRemoveDetectPaths().size());
        assertEquals(1, view.getUndoPath().size());

        // Fill rule true flips the choice, so the centre is cleared too.
        view.setAutoFillRule(true);
        waitUntil(() -> Color.alpha(pixel(50, 50)) == 0);
        assertEquals(0, Color.alpha(pixel(50, 50)));
    }

    @Test
    public void undoRedoReplayTheHistoryOnTheOriginalAndTheCountersFollow() throws Exception {
        view.setBitmap(solid(Color.BLUE));
        stroke(20, 100, 180, 100);
        TextView undoText = new TextView(activity), redoText = new TextView(activity);

        // Undo is expected to rebuild from the original, turning (50,50) blue again; counters
        // attached only afterwards must already show 0 undo and 1 redo.
        view.undo();
        waitUntil(() -> pixel(50, 50) == Color.BLUE);
        assertEquals(Color.BLUE, pixel(50, 50));
        view.setUndoText(undoText);
        view.setRedoText(redoText);
        assertEquals("0", undoText.getText().toString());
        assertEquals("1", redoText.getText().toString());

        // Redo reapplies the stroke, clearing (50,50) again and raising the undo count back to 1.
        view.redo();
        waitUntil(() -> Color.alpha(pixel(50, 50)) == 0);
        assertEquals(0, Color.alpha(pixel(50, 50)));
        view.setUndoText(undoText);
        assertEquals("1", undoText.getText().toString());
    }

    @Test
    public void zoomModePansAndZoomsWithoutRecordingAStroke() {
        view.setBitmap(solid(Color.BLUE));
        view.setZoomMode(true);
        // A drag from (100,100) to (130,120) in zoom mode must move the image matrix by exactly
        // (30,20).
        stroke(100, 100, 115, 110, 130, 120);
        assertEquals(30, matrixValue(Matrix.MTRANS_X), 0.01);
        assertEquals(20, matrixValue(Matrix.MTRANS_Y), 0.01);

        // Spreading two fingers from span 200 to 400 must change getApplayScale below 0.5/1.5,
        // record no stroke, leave the pixel blue and keep the default scale at 0.5.
        pinch(200, 400);
        assertTrue(view.getApplayScale() < 0.5 / 1.5);
        assertEquals(0, view.getUndoPath().size());
        assertEquals(Color.BLUE, pixel(50, 50));
        assertEquals(0.5, view.getDefaultMatrixApplayScale(), 0.001);
    }

    private Bitmap solid(int color) {
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /**
     * Reads in bitmap coordinates, so a view point is halved: view (100,100) is bitmap (50,50).
     */
    private int pixel(int x, int y) {
        return view.resultBitmap.getPixel(x, y);
    }

    private float matrixValue(int index) {
        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        return values[index];
    }

    private void assertEnds(float startX, float startY, float endX, float endY) {
        PointF[] ends = view.getStartAndEndPoint();
        assertEquals(startX, ends[0].x, 0.01);
        assertEquals(startY, ends[0].y, 0.01);
        assertEquals(endX, ends[1].x, 0.01);
        assertEquals(endY, ends[1].y, 0.01);
    }

    /** A closed square lasso around view (60,60)-(140,140), i.e. bitmap (30,30)-(70,70). */
    private void lasso() {
        stroke(60, 60, 140, 60, 140, 140, 60, 140, 60, 60);
    }

    /** A one-finger touch through the given brush points (view pixels), split into small steps. */
    private void stroke(float... xy) {
        // At least one x,y pair is required; each segment is cut into four moves, so (20,100) to
        // (180,100) sends moves at x 60, 100, 140 and 180, and a single pair sends only down and
        // up.
        touch(MotionEvent.ACTION_DOWN, xy[0], xy[1]);
        for (int i = 2; i < xy.length; i += 2) {
            for (int step = 1; step <= 4; step++) {
                touch(MotionEvent.ACTION_MOVE, xy[i - 2] + (xy[i] - xy[i - 2]) * step / 4,
                        xy[i - 1] + (xy[i + 1] - xy[i - 1]) * step / 4);
            }
        }
        touch(MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1]);
    }

    private void touch(int action, float x, float y) {
        // Event times are zero; the view only gets the shifted position.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y + OFFSET, 0);
        view.onTouchEvent(event);
        event.recycle();
    }

    /** Two fingers about the view's centre moving apart from span `from` to span `to`. */
    private void pinch(float from, float to) {
        // The first finger goes down alone, the second through POINTER_DOWN with pointer index 1
        // shifted into the action, then ten moves and the ups in reverse order.
        twoFingers(MotionEvent.ACTION_DOWN, from, 1);
        twoFingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), from, 2);
        for (int step = 1; step <= 10; step++) {
            twoFingers(MotionEvent.ACTION_MOVE, from + (to - from) * step / 10, 2);
        }
        twoFingers(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), to, 2);
        twoFingers(MotionEvent.ACTION_UP, to, 1);
    }

    private void twoFingers(int action, float span, int count) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            // The fingers sit symmetrically about x 100 on y 100, so their distance is exactly
            // span; span 200 puts them at x 0 and 200.
            coords[i].x = 100 + (i == 0 ? -span : span) / 2;
            coords[i].y = 100;
        }
        MotionEvent event = MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        view.onTouchEvent(event);
        event.recycle();
    }
}
