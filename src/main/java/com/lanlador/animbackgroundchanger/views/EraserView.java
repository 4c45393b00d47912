/*
 * Turns touches into image edits on top of ImageDrawView. Each event is shifted by the finger
 * offset and mapped through the inverted image matrix into bitmap coordinates; extract mode keeps
 * view coordinates until the stroke ends. The result goes to startStroke, continueStroke and
 * endStroke according to the current ToolMode. Eraser and repaire strokes are previewed in onDraw
 * and burned into workCanvas on lift, while extract, auto and autoremove strokes become Stroke
 * records or links of an EndpointPath chain. RedrawTask replays undoStack in order on a background
 * thread after resetting from the original bitmap, and AutoFillTask traces the autoremove chain
 * against a computed mask into one inverse-filled clearing stroke. dispatchDraw overlays the
 * cursor, the chain with its two attachable ends and, while a finger is down, a magnifier, and
 * DrawListener hears about strokes and undo/redo availability.
 */
package com.lanlador.animbackgroundchanger.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;
import android.os.AsyncTask;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.TextView;

import com.lanlador.animbackgroundchanger.BaseActivity;
import com.lanlador.animbackgroundchanger.NativeInterface;
import com.lanlador.animbackgroundchanger.utills.HasStatic;
import com.lanlador.smart.background.changer.R;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.nostra13.universalimageloader.core.ImageLoader;
import unnamed.ContentHost;
import unnamed.ObservableList;

public class EraserView extends ImageDrawView {
    /**
     * Previous sample of the current stroke. It is in bitmap coordinates, except in extract mode
     * where it stays in view coordinates. It serves as the quad control point, and after lift as
     * the auto-fill seed.
     */
    private float lastX;
    private float lastY;
    /**
     * Pixel read at the auto-fill seed. StrokeBuilder.appendTo also overwrites it with each mask
     * pixel it samples.
     */
    private int autoColor;
    private SerialPaint dashPaint = new SerialPaint(Paint.ANTI_ALIAS_FLAG);
    private SerialPaint strokePaint = new SerialPaint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Stays null until setOverlayPaint is called; the loupe background square is only painted when
     * it is set.
     */
    private SerialPaint overlayPaint;
    private SerialPaint shaderPaint = new SerialPaint(Paint.ANTI_ALIAS_FLAG);
    private DrawListener listener;
    /**
     * Cursor position in view coordinates, already shifted by offsetX/offsetY; dispatchDraw draws
     * the brush ring and the loupe from it.
     */
    private float touchX, touchY;
    private ToolMode mode = ToolMode.eraser;
    private SerialPaint eraserPaint = new SerialPaint(Paint.ANTI_ALIAS_FLAG);
    private final SerialPaint clearPaint = new SerialPaint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Brush diameter in view pixels; getApplayScale() converts it to bitmap units wherever the
     * path is drawn through the image matrix.
     */
    private float brushSize = dpToPx(25.0F);
    protected SerialPaint ringPaint = new SerialPaint(Paint.ANTI_ALIAS_FLAG);
    private SerialPaint whitePaint = new SerialPaint(Paint.ANTI_ALIAS_FLAG);
    private SerialPaint fingerPaint = new SerialPaint(Paint.ANTI_ALIAS_FLAG);
    private SerialPaint detectPaint = new SerialPaint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Lasso of extract mode, recorded unmapped in view coordinates so dispatchDraw can draw it
     * directly; endStroke transforms a copy into bitmap space.
     */
    private RecordedPath extractPath = new RecordedPath();
    /**
     * Scratch path rebuilt on every dispatchDraw for the crosshair.
     */
    private RecordedPath tempPath = new RecordedPath();
    /**
     * The working point sits this far away from the finger so the finger does not hide it. The
     * touch point is the event minus the offsets, and the red dot at touch plus offset lands back
     * under the finger. Example: offsetY 49dp at density 2 is 98px, so a finger at y=600 works at
     * y=502.
     */
    private float offsetX = dpToPx(0.0F);
    private float offsetY = dpToPx(49.0F);
    /**
     * Used as a bitmap-pixel square for the loupe source and as a view-pixel square for its
     * destination, so the loupe shows bitmap pixels one to one.
     */
    private final float loupeSize = dpToPx(133.0F);
    private RecordedPath brushPath = new RecordedPath();
    /**
     * True until the first event with two or more pointers; it is re-armed when a pointer is
     * lifted while pinching.
     */
    private boolean awaitingPinch = true;
    /**
     * Set when a pinch starts. Single-finger events are then ignored until the next up or down, so
     * the finger left after a pinch cannot start a stroke.
     */
    private boolean multiTouchActive = false;
    private BitmapShader shader;
    /**
     * History of autoremove chain links. Its callbacks keep the listener's undo button in step and
     * report the moment the chain first has exactly one link.
     */
    private ObservableList<EndpointPath> detectUndoStack = new ObservableList<EndpointPath>() {
        @Override
        public void onChanged() {
            if (listener != null) {
                if (size() > 0) {
                    if (size() == 1) {
                        listener.onFirstDetectPath();
                    }
                    listener.setUndoEnabled(true);
                } else {
                    listener.setUndoEnabled(false);
                }
                listener.onHistoryUpdated();
            }
        }

        @Override
        public void onAdded(Object e) {
            super.onAdded(e);
        }

        @Override
        public void onRemoved(Object e) {
            super.onRemoved(e);
            if(e!=null) {
                EndpointPath endPath = (EndpointPath) e;
                // Undoing a detect stroke restores the chain ends saved with the stroke now last
                // (the list passes that one). The next stroke then attaches to what remains.
                startPoint = new PointF(endPath.getStartPoint().x,endPath.getStartPoint().y);
                endPoint = new PointF(endPath.getEndPoint().x,endPath.getEndPoint().y);
            }

        }
    };

    /**
     * Redo side of the chain history; removing a link restores the chain ends from whichever link
     * is now last on this stack.
     */
    private ObservableList<EndpointPath> detectRedoStack = new ObservableList<EndpointPath>() {
        @Override
        public void onChanged() {
            if (listener != null) {
                if (size() > 0) {
                    listener.setRedoEnabled(true);
                } else {
                    listener.setRedoEnabled(false);
                }
                listener.onHistoryUpdated();
            }
        }

        @Override
        public void onRemoved(Object e) {
            super.onRemoved(e);
            // take the end points from the last stroke left on the redo stack
            if(detectRedoStack.peekLast()!= null) {
                EndpointPath endPath = detectRedoStack.peekLast();
                startPoint = new PointF(endPath.getStartPoint().x,endPath.getStartPoint().y);
                endPoint = new PointF(endPath.getEndPoint().x,endPath.getEndPoint().y);
            }
        }
    };
    /**
     * Reused view-to-bitmap matrix; it is re-inverted from the image matrix before each use,
     * because zoom and pan change that matrix.
     */
    private Matrix inverseMatrix = new Matrix();
    /**
     * Autoremove link being drawn. It is created lazily on the first MOVE, so a tap without
     * movement adds nothing to the chain.
     */
    private EndpointPath detectPath = null;

    private ContentHost contentHost;
    /**
     * Output of StrokeBuilder.appendTo, which resets it first; commitFillPath wraps it in a
     * clearing stroke.
     */
    private RecordedPath autoFillPath = new RecordedPath();
    /**
     * Rule chosen by the last setExtractFillRule or setAutoFillRule call.
     */
    private Path.FillType fillType = null;
    /**
     * Stroke history that redrawHistory replays from oldest to newest; later strokes paint over
     * earlier ones.
     */
    private ObservableList<Stroke> undoStack = new ObservableList<Stroke>() {
        @Override
        public void onChanged() {
            if (listener != null) {
                if (size() > 0) {
                    listener.setUndoEnabled(true);
                } else {
                    listener.setUndoEnabled(false);
                }
                listener.onHistoryUpdated();
            }
        }
    };

    private ObservableList<Stroke> redoStack = new ObservableList<Stroke>() {
        @Override
        public void onChanged() {
            if (listener != null) {
                if (size() > 0) {
                    listener.setRedoEnabled(true);
                } else {
                    listener.setRedoEnabled(false);
                }
                listener.onHistoryUpdated();
            }
        }
    };

    /**
     * Loupe rectangles reused on every frame to avoid allocating while drawing.
     */
    private Rect loupeSrcRect = new Rect();
    private RectF loupeDstRect = new RectF();
    /**
     * The loupe jumps to the right corner when the touch point, moved up-left by this amount,
     * falls inside the left-corner square.
     */
    private float loupeOffset = dpToPx(30.0F);
    /**
     * Default tolerance stored in new auto strokes and passed to the native flood fill on replay.
     */
    private int autoTolerance = 25;

    /**
     * Open ends of the autoremove chain in bitmap coordinates. A new link attaches to whichever
     * end is nearer where the finger lands.
     */
    private PointF startPoint = new PointF();
    private PointF endPoint = new PointF();
    /**
     * While a link is drawn, this refers to the same object as startPoint or endPoint. Moving it
     * therefore drags that chain end with the finger, and dispatchDraw shows the end's ring there.
     */
    private PointF anchorPoint = new PointF();
    /**
     * Extract stroke being built. endStroke creates it, fills it and pushes it onto undoStack
     * within a single call.
     */
    private Stroke extractBrush;

    public EraserView(Context context) {
        super(context);
        init();
    }

    public EraserView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EraserView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Software layer so the blur mask filter on whitePaint and the CLEAR transfer modes render;
     * mask filters are not drawn by hardware acceleration on many API levels.
     */
    private void init() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }
        eraserPaint.setStyle(Paint.Style.STROKE);
        eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        eraserPaint.setAntiAlias(true);
        eraserPaint.setDither(true);
        eraserPaint.setStrokeJoin(Paint.Join.ROUND);
        eraserPaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeWidth(dpToPx(1.0F));
        // Paint.set copies every setting, so the derived paints must be set from strokePaint
        // before their own overrides, never after.
        whitePaint.set(strokePaint);
        fingerPaint.set(strokePaint);
        fingerPaint.setStyle(Paint.Style.FILL);
        fingerPaint.setColor(Color.RED);
        shaderPaint.set(fingerPaint);
        dashPaint.set(strokePaint);
        dashPaint.setStyle(Paint.Style.STROKE);
        dashPaint.setStrokeWidth(dpToPx(2.0F));
        dashPaint.setColor(Color.RED);
        // Dashes of 10px drawn and 20px skipped.
        dashPaint.setPathEffect(new DashPathEffect(new float[]{10, 20}, 0));
        detectPaint.set(strokePaint);
        detectPaint.setStyle(Paint.Style.STROKE);
        // The width set here is replaced on every use by getAutoRemoveDetectPaint.
        detectPaint.setStrokeWidth(detectBrushSize);
        detectPaint.setColor(Color.argb(130, 255, 255, 0));
        // Runs while listener is still null, so the stack onChanged calls inside it notify nobody.
        setBrushStyle(ToolMode.eraser);
        whitePaint.setColor(Color.WHITE);
        whitePaint.setStrokeWidth(dpToPx(1.5f));
        // An outer blur of radius 15 draws only a glow outside the shape, giving the white halo
        // around cursors and lines.
        whitePaint.setMaskFilter(new BlurMaskFilter(15, BlurMaskFilter.Blur.OUTER));
        ringPaint.setColor(Color.WHITE);
        ringPaint.setStrokeCap(Paint.Cap.ROUND);
        ringPaint.setStrokeJoin(Paint.Join.ROUND);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(dpToPx(2.0F));
        // Fill paint for the auto-fill stroke built by commitFillPath.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    @Override
    public void setBitmap(Bitmap bitmap) {
        super.setBitmap(bitmap);
        shaderPaint.setShader(getBitmapShader());
    }

    /**
     * value is in dp; it takes effect on the next preview and on the next committed stroke.
     */
    public void setBrushSize(int value) {
        brushSize = dpToPx((float) value);
        invalidate();
    }

    public void setCursorOffsetY(int value) {
        offsetY = dpToPx((float) value);
        invalidate();
    }

    /**
     * Eraser clears pixels through CLEAR. Repaire paints the shader image back in place, which
     * restores pixels, and shows a blue outline. Autoremove discards any chain in progress and
     * both chain stacks. Extract and auto keep the last paint settings. The trailing onChanged
     * calls make the listener's undo/redo buttons reflect whichever history the mode uses.
     */
    public void setBrushStyle(ToolMode mode) {
        this.mode = mode;
        if (this.mode.equals(ToolMode.eraser)) {
            strokePaint.setColor(Color.RED);
            eraserPaint.setShader(null);
            eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        } else if (this.mode.equals(ToolMode.repaire)) {
            strokePaint.setColor(Color.BLUE);
            eraserPaint.setXfermode(null);
            eraserPaint.setShader(getBitmapShader());
        } else if (this.mode.equals(ToolMode.autoremove)) {
            detectPath = null;
            detectUndoStack.clear();
            detectRedoStack.clear();
        }
        if (this.mode.equals(ToolMode.autoremove)) {
            detectUndoStack.onChanged();
            detectRedoStack.onChanged();
        } else {
            undoStack.onChanged();
            redoStack.onChanged();
        }
        super.invalidate();
    }

    /**
     * Loads the shader image synchronously on the calling thread and scales it to the bitmap size,
     * so the CLAMP shader lines up pixel for pixel with bitmap coordinates. On any exception, or
     * when no URL is set, the original bitmap is used instead.
     */
    private BitmapShader getBitmapShader() {
        if (shader == null) {
            if (getShaderUrl() != null) {
                try {
                    shaderBitmap = ImageLoader.getInstance().loadImageSync(getShaderUrl());
                    shaderBitmap = Bitmap.createScaledBitmap(shaderBitmap,
                            Math.round(getBitmapWidth()), Math.round(getBitmapHeight()), false);
                    shader = new BitmapShader(shaderBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                } catch (Exception e) {
                    shader = new BitmapShader(getOriginalbitmap(), Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                }
            } else {
                shader = new BitmapShader(getOriginalbitmap(), Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            }
        }
        return shader;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Overlays are drawn after the content so they sit on top of the image.
        super.dispatchDraw(canvas);
        if (mode.equals(ToolMode.eraser) || mode.equals(ToolMode.repaire)) {
            // The radius is reduced by the paint width so the ring's outer edge stays at the brush
            // edge. Example: 25dp at density 2 is 50px, and with a 2px stroke the radius is 23.
            canvas.drawCircle(touchX, touchY, brushSize / 2 - whitePaint.getStrokeWidth(), whitePaint);
            canvas.drawCircle(touchX, touchY, brushSize / 2 - strokePaint.getStrokeWidth(), strokePaint);
        } else if (mode.equals(ToolMode.autoremove)) {
            // white glow and ring around the touch point
            canvas.drawCircle(touchX, touchY, detectBrushSize / 2.0F, whitePaint);
            canvas.drawCircle(touchX, touchY, detectBrushSize / 2.0F, strokePaint);

            // The chain is stored in bitmap coordinates, so it is drawn with the image matrix
            // installed on the canvas. save/restore limits that matrix to this block.
            if (getImageMatrix() != null) {
                canvas.save();
                canvas.setMatrix(getImageMatrix());
                EndpointPath _path = getAutoRemoveDetectPath();
                if (_path != null) canvas.drawPath(getAutoRemoveDetectPath(), getAutoRemoveDetectPaint());

                List<EndpointPath> endpointPathList = getAutoRemoveDetectPaths();

                for (EndpointPath endpointPath : endpointPathList) {
                    Log.println(Log.ASSERT, "DIRECT", endpointPath.getFillType() + "");
                    canvas.drawPath(endpointPath, getAutoRemoveDetectPaint());
                }
                // The end-ring radius is scaled by the same factor as the detect paint width, so
                // the rings match the drawn link width.
                float radius = (detectBrushSize / 2.0F - ringPaint.getStrokeWidth()) * getDefaultMatrixApplayScale();

                // Rings mark the two ends a new link can attach to; a link being drawn drags one
                // of them.
                if (getStartAndEndPoint() != null) {
                    //drawStartPoint
                    canvas.drawCircle(getStartAndEndPoint()[0].x, getStartAndEndPoint()[0].y, radius, ringPaint);
                    canvas.drawCircle(getStartAndEndPoint()[0].x, getStartAndEndPoint()[0].y, radius, getFingerPaint());
                    //drawEndPoint
                    canvas.drawCircle(getStartAndEndPoint()[1].x, getStartAndEndPoint()[1].y, radius, ringPaint);
                    canvas.drawCircle(getStartAndEndPoint()[1].x, getStartAndEndPoint()[1].y, radius, getFingerPaint());
                }
                canvas.restore();
            }
        } else if (mode.equals(ToolMode.extract) || mode.equals(ToolMode.auto)) {
            // Crosshair with 50dp arms centred on the touch point. Move up 25, draw down 50, move
            // back to the left arm's tip, then draw right 50.
            tempPath.reset();
            tempPath.moveTo(touchX, touchY);
            tempPath.rMoveTo(0, -dpToPx(25.0F));
            tempPath.rLineTo(0, dpToPx(50.0F));
            tempPath.rMoveTo(-dpToPx(25.0F), -dpToPx(25.0F));
            tempPath.rLineTo(dpToPx(50.0F), 0);
            // dashPaint is shared. It is set green for the crosshair, switched to red for the
            // extract lasso, and auto mode keeps green for its circle.
            dashPaint.setColor(Color.GREEN);
            canvas.drawPath(tempPath, whitePaint);
            canvas.drawPath(tempPath, dashPaint);
            if (mode.equals(ToolMode.extract)) {
                canvas.drawPath(extractPath, whitePaint);
                dashPaint.setColor(Color.RED);
                canvas.drawPath(extractPath, dashPaint);
            } else {
                canvas.drawCircle(touchX, touchY, dpToPx(18.0F), dashPaint);
                canvas.drawCircle(touchX, touchY, dpToPx(18.0F), whitePaint);
            }
        }
        // Magnifier: the view touch point is mapped to bitmap coordinates and a loupeSize square
        // of workBitmap centred there is copied into a corner square.
        if (touching) {
            try {
                float[] pointsTouch = new float[]{touchX, touchY};
                getImageMatrix().invert(inverseMatrix);
                inverseMatrix.mapPoints(pointsTouch);
                int bmx = Math.round(pointsTouch[0]);
                int bmy = Math.round(pointsTouch[1]);
                loupeSrcRect.set((int) (bmx - loupeSize / 2), (int) (bmy - loupeSize / 2), (int) (bmx + loupeSize / 2), (int) (bmy + loupeSize / 2));
                loupeDstRect.set(0, 0, loupeSize, loupeSize);
                // Example: loupeSize 133dp at density 3 is about 399px and loupeOffset is 90px. A
                // touch at (200,300) tests (110,210), which is inside the left square, so the
                // loupe moves to the top-right corner.
                if (loupeDstRect.contains(touchX - loupeOffset, touchY - loupeOffset)) {
                    loupeDstRect.set(canvas.getWidth() - loupeSize, 0, canvas.getWidth(), loupeSize);
                }
                if (overlayPaint != null) canvas.drawRect(loupeDstRect, overlayPaint);
                if (workBitmap != null && !workBitmap.isRecycled())
                    canvas.drawBitmap(workBitmap, loupeSrcRect, loupeDstRect, null);
                // The brush outline is drawn only when the scaled brush fits inside the loupe;
                // other modes draw the detect-brush circle under the same size test.
                if (brushSize * getApplayScale() <= loupeDstRect.width() && (mode.equals(ToolMode.eraser) || mode.equals(ToolMode.repaire)))
                    canvas.drawCircle(loupeDstRect.centerX(), loupeDstRect.centerY(), brushSize / 2 * getApplayScale(), strokePaint);
                else if (brushSize * getApplayScale() <= loupeDstRect.width())
                    canvas.drawCircle(loupeDstRect.centerX(), loupeDstRect.centerY(), detectBrushSize / 2.0F * getApplayScale(), strokePaint);
                canvas.drawRect(loupeDstRect, strokePaint);
                // Using 0 and height as the vertical span works because both loupe positions start
                // at top 0.
                canvas.drawLine(loupeDstRect.centerX(), 0, loupeDstRect.centerX(), loupeDstRect.height(), strokePaint);
                canvas.drawLine(loupeDstRect.left, loupeDstRect.centerY(), loupeDstRect.left + loupeDstRect.width(), loupeDstRect.centerY(), strokePaint);
            } catch (Exception e) {
            }
        }
        // Red dot at the finger's real position, offset back from the working point.
        canvas.drawCircle(touchX + offsetX, touchY + offsetY, dpToPx(10.0F), fingerPaint);
    }

    /**
     * Straight-line distance, e.g. (0,0) to (3,4) gives 5.
     */
    private double distanceBetween(PointF pointA, PointF pointB) {
        return Math.sqrt(Math.pow(pointB.x - pointA.x, 2) + Math.pow(pointB.y - pointA.y, 2));
    }

    @Override
    protected PointF[] getStartAndEndPoint() {
        // Returns the live fields rather than copies, so overlays see an end as it is dragged.
        return new PointF[]{startPoint, endPoint};
    }

    @Override
    public ObservableList<EndpointPath> getAutoRemoveDetectPaths() {
        // Returns the live stack; StrokeBuilder reverses it in place while tracing and then
        // restores its order.
        return detectUndoStack;
    }

    @Override
    public EndpointPath getAutoRemoveDetectPath() {
        return detectPath;
    }

    @Override
    public SerialPaint getAutoRemoveDetectPaint() {
        // Mutates the shared detectPaint on every call so its width follows the current scale
        // before it is returned.
        detectPaint.setStrokeWidth(getDefaultMatrixApplayScale() * detectBrushSize);
        return detectPaint;
    }

    @Override
    public SerialPaint getFingerPaint() {
        return fingerPaint;
    }

    @Override
    public SerialPaint getWhitePaint() {
        return whitePaint;
    }

    @Override
    public void invalidate() {
        super.invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (workCanvas != null && brushPath != null) {
            if (mode.equals(ToolMode.eraser) || mode.equals(ToolMode.repaire)) {
                canvas.save();
                canvas.setMatrix(getImageMatrix());
                // Brush width in bitmap units, because the canvas now carries the image matrix.
                eraserPaint.setStrokeWidth(getApplayScale() * brushSize);
                if (getSrcRect() != null) canvas.clipRect(getSrcRect());
                canvas.drawPath(brushPath, eraserPaint);
                canvas.restore();
            }
        }
        if (getSrcRect() != null) {
            canvas.save();
            canvas.setMatrix(getImageMatrix());
            // Frame drawn 5 bitmap units outside the source rectangle so it does not cover edge
            // pixels.
            RectF drawingRect = new RectF(getSrcRect());
            drawingRect.set(drawingRect.left - 5, drawingRect.top - 5, drawingRect.right + 5, drawingRect.bottom + 5);
            canvas.drawRect(drawingRect, strokePaint);
            canvas.restore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // In zoom mode every event goes to the parent's pan and zoom handling.
        if (zoomMode) {
            return super.onTouchEvent(event);
        }
        if(zoomMode == false) {
            boolean newMultiTouch = event.getPointerCount() > 1;
            // On the first multi-pointer event, the strokes in progress are dropped. The chain
            // ends are then reset from the last stored link, because the anchor may already have
            // dragged one of them.
            if (newMultiTouch) {
                touching = false;
                if (touching) if (listener != null) listener.onStrokeEnd();
                if (awaitingPinch) {
                    brushPath = null;
                    detectPath = null;
                    EndpointPath endPath = detectUndoStack.peekLast();
                    if (endPath != null) {
                        startPoint = new PointF(endPath.getStartPoint().x, endPath.getStartPoint().y);
                        endPoint = new PointF(endPath.getEndPoint().x, endPath.getEndPoint().y);
                    }
                    awaitingPinch = false;
                    // The first pinch event is fed to scaleDetector here so the focus point is
                    // known before the parent sees later events.
                    scaleDetector.onTouchEvent(event);
                    focusPoint.set(scaleDetector.getFocusX(), scaleDetector.getFocusY());
                    multiTouchActive = true;
                    return false;
                } else {
                    // Lifting one of several pointers re-arms awaitingPinch, so the next
                    // multi-touch run is treated as a fresh pinch.
                    if (event.getActionMasked() == MotionEvent.ACTION_POINTER_UP) {
                        awaitingPinch = true;
                    }

                    return super.onTouchEvent(event);
                }
            }
        }

        if (multiTouchActive) {
            // After a pinch, only an up or a down clears the flag; all moves in between are
            // swallowed.
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_DOWN) {
                multiTouchActive = false;
                if (listener != null) listener.onStrokeEnd();
                return super.onTouchEvent(event);
            } else {
                return false;
            }
        }

        //ALWAYS FIRST INVERT...
        if(getImageMatrix() != null)
            getImageMatrix().invert(inverseMatrix);

        // Assignments inside the array initializer store the offset view point in touchX/touchY
        // before mapping. Example: an event at (300,600) with offsets 0 and 98 gives touchX 300
        // and touchY 502.
        float[] points = new float[]{touchX = (event.getX() - offsetX), touchY = (event.getY() - offsetY)};
        // Extract points stay in view coordinates; endStroke maps the finished lasso in one
        // transform.
        if (!mode.equals(ToolMode.extract)) inverseMatrix.mapPoints(points);
        float x = points[0];
        float y = points[1];
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                startStroke(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                continueStroke(x, y);
                break;
            case MotionEvent.ACTION_UP:
                touching = false;
                endStroke();
                break;
        }
        // Redraws on every event so the cursor and loupe follow the finger.
        invalidate();
        return true;
    }

    /**
     * Changes the default, and re-tunes the newest stroke only when it is an auto fill, followed
     * by a full replay.
     */
    public void setAutoFillTolerance(int value) {
        autoTolerance = value;
        if (undoStack.size() > 0 && undoStack.get(undoStack.size() - 1).mode.equals(ToolMode.auto)) {
            undoStack.get(undoStack.size() - 1).tolerance = value;
            refresh();
        }
    }

    /**
     * Records only the seed, colour and tolerance; the fill itself happens when refresh replays
     * the history.
     */
    private void commitAutoFill() {
        Stroke stroke = new Stroke(mode, eraserPaint)
                .setFill(autoColor, autoTolerance, new PointF(lastX, lastY));
        undoStack.add(stroke);
        listener.onHistoryChanged();
        refresh();
    }

    /**
     * Any new stroke clears both redo stacks, so redo history cannot branch.
     */
    private void startStroke(float x, float y) {
        if (listener != null) {
            listener.onStrokeStart();
        }
        if (redoStack.size() > 0) {
            redoStack.clear();
        }
        if(detectRedoStack.size() > 0) {
            detectRedoStack.clear();
        }
        if (mode.equals(ToolMode.extract)) {
            extractPath = new RecordedPath();
            extractPath.moveTo(x, y);
        } else if (mode.equals(ToolMode.eraser) || mode.equals(ToolMode.repaire)) {
            // A previous brush path is reset and replaced so the undo stroke that took it is not
            // extended.
            if(brushPath!=null)
                brushPath.reset();
            brushPath = new RecordedPath();
            brushPath.moveTo(x, y);
        }
        lastX = x;
        lastY = y;
    }

    /**
     * Smooths by using the previous sample as the control point and the midpoint as the end.
     * Example: last (10,10) and new (20,30) give quadTo(10,10,15,20).
     */
    private void continueStroke(float x, float y) {
        if (mode.equals(ToolMode.extract)) {
            extractPath.quadTo(lastX, lastY, (lastX + x) / 2, (lastY + y) / 2);
        } else if (mode.equals(ToolMode.eraser) || mode.equals(ToolMode.repaire)) {
            // brushPath is null after a pinch discarded it, so drawing resumes from the current
            // point.
            if (brushPath == null) {
                brushPath = new RecordedPath();
                brushPath.moveTo(x, y);
            }
            brushPath.quadTo(lastX, lastY, (lastX + x) / 2, (lastY + y) / 2);
        } else if (mode.equals(ToolMode.autoremove)) {

            // The link is built on the first MOVE; lastX/lastY still hold the DOWN point here.
            if (detectPath == null) {
                detectPath = new EndpointPath();
                if (detectUndoStack.peekLast() != null) {
                    // Example: start (0,0), end (100,0) and a landing at (90,10) give distances of
                    // about 90.6 and 14.1, so the link attaches to the end with direction 1.
                    double distanceBetweenStartPoint = distanceBetween(startPoint, new PointF(lastX, lastY));
                    double distanceBetweenEndPoint = distanceBetween(endPoint, new PointF(lastX, lastY));
                    // continue from whichever end point is closer
                    if (distanceBetweenStartPoint < distanceBetweenEndPoint) {
                        anchorPoint = startPoint;
                        detectPath.setDirection(-1);
                    } else {
                        anchorPoint = endPoint;
                        detectPath.setDirection(1);
                    }

                    // A straight segment from the chosen end to the landing point keeps the chain
                    // continuous even when the finger lands away from the end.
                    detectPath.moveTo(anchorPoint.x, anchorPoint.y);
                    detectPath.lineTo(lastX, lastY);
                    //attach it to the start point or the end point...
                    anchorPoint.set(lastX, lastY);
                } else {
                    startPoint.set(lastX, lastY);
                    endPoint.set(lastX, lastY);
                    // For the first stroke both ends start at the touch point, and the anchor
                    // aliases endPoint. Its sign keeps the default 1, so endStroke gives it both
                    // end points.
                    anchorPoint = endPoint;
                    detectPath.moveTo(lastX, lastY);
                }
            }
            // Writes into startPoint or endPoint through the alias, so that chain end follows the
            // finger.
            anchorPoint.set(x, y);
            detectPath.getDirection();
            detectPath.getDirection();
            detectPath.quadTo(lastX, lastY, (lastX + x) / 2, (lastY + y) / 2);
        }

        lastX = x;
        lastY = y;
    }

    /**
     * EVEN_ODD clears inside the lasso and INVERSE_EVEN_ODD clears outside, applied only when the
     * newest stroke is an extract. redrawHistory replays extract strokes only when their closed
     * flag is set.
     */
    public void setExtractFillRule(boolean evenOdd) {
        fillType = evenOdd ? Path.FillType.EVEN_ODD : Path.FillType.INVERSE_EVEN_ODD;
        if (undoStack.size() > 0 && undoStack.get(undoStack.size() - 1).mode.equals(ToolMode.extract)) {
            undoStack.get(undoStack.size() - 1).path.setFillType(fillType);
            undoStack.get(undoStack.size() - 1).close();
            refresh();
        }
    }

    /**
     * Same rule for the newest stroke when it was recorded in autoremove mode, such as the stroke
     * from commitFillPath.
     */
    public void setAutoFillRule(boolean evenOdd) {
        fillType = evenOdd ? Path.FillType.EVEN_ODD : Path.FillType.INVERSE_EVEN_ODD;
        if (undoStack.size() > 0 && undoStack.get(undoStack.size() - 1).mode.equals(ToolMode.autoremove)) {
            undoStack.get(undoStack.size() - 1).path.setFillType(fillType);
            refresh();
        }
    }

    private void endStroke() {
        if (listener != null) {
            listener.onStrokeEnd();
        }
        if (workCanvas != null && brushPath != null) {
            if (mode.equals(ToolMode.eraser) || mode.equals(ToolMode.repaire)) {
                // Burns the finished stroke into the working bitmap, using the same width as the
                // preview.
                eraserPaint.setStrokeWidth(getApplayScale() * brushSize);
                workCanvas.drawPath(brushPath, eraserPaint);
            }
        }
        if (mode.equals(ToolMode.eraser) || mode.equals(ToolMode.repaire)) {
            Stroke stroke = new Stroke(mode, eraserPaint).setPath(brushPath);
            // The stored paint's shader is cleared; redrawHistory attaches getBitmapShader again
            // only while replaying a repaire stroke.
            stroke.paint.setShader(null);
            undoStack.add(stroke);
        } else if (mode.equals(ToolMode.extract)) {
            // The lasso becomes a CLEAR fill; its fill type, set later, decides whether the inside
            // or the outside is removed.
            SerialPaint p = new SerialPaint(Paint.ANTI_ALIAS_FLAG);
            p.setStyle(Paint.Style.FILL);
            p.setStrokeWidth(1);
            p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            extractBrush = new Stroke(mode, p);
        } else if (mode.equals(ToolMode.auto)) {
            // The lift point is rounded and bounds-checked against the bitmap, e.g. 120.6 becomes
            // 121.
            int x = Math.round(lastX);
            int y = Math.round(lastY);
            if (workBitmap != null && x >= 0 && y >= 0 && x < workBitmap.getWidth() && y < workBitmap.getHeight()) {
                Bitmap colorBitmap;
                try {
                    // Copies into a fresh ARGB_8888 bitmap before getPixel. Transparent pixels,
                    // already removed, record no fill.
                    colorBitmap = Bitmap.createBitmap(workBitmap.getWidth(), workBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas colorCanvas = new Canvas(colorBitmap);
                    colorCanvas.drawBitmap(workBitmap, 0, 0, null);
                    autoColor = colorBitmap.getPixel(x, y);
                    try {
                        colorBitmap.recycle();
                    } catch (Exception e) {
                    }
                    if (Color.alpha(autoColor) != 0) {
                        commitAutoFill();
                    }
                } catch (Exception e) {
                }
            }
        } else if (mode.equals(ToolMode.autoremove)) {
            // Stores the chain's current ends with the link. Since the anchor is one of the ends,
            // both branches pass startPoint and endPoint as they now are.
            if (detectPath != null) {
                if (detectPath.getDirection() == -1) {
                    detectPath.setStartPoint(anchorPoint);
                    detectPath.setEndPoint(endPoint);
                } else if (detectPath.getDirection() == 1) {
                    detectPath.setStartPoint(startPoint);
                    detectPath.setEndPoint(anchorPoint);
                }
                detectUndoStack.add(detectPath);
            }
            detectPath = null;
        }
        if (mode.equals(ToolMode.extract)) {
            extractPath.close();
            // The lasso is copied and then mapped from view to bitmap coordinates with the current
            // inverse matrix, since its points were never mapped.
            extractBrush.setPathCopy(extractPath);
            getImageMatrix().invert(inverseMatrix);
            extractBrush.path.transform(inverseMatrix);
            undoStack.add(extractBrush);
            extractBrush = null;
            listener.onExtractCompleted(true);
        } else if (mode.equals(ToolMode.eraser) || mode.equals(ToolMode.repaire)) {
            if (brushPath != null) {
                brushPath.reset();
            }
            // Fresh path for the next stroke, so the path already in undoStack is not shared.
            brushPath = new RecordedPath();
        }
    }

    public void undo() {
        // While the chain has any history, undo works on it and only redraws the overlay, because
        // links are not in the bitmap. Otherwise the last Stroke moves to redo and the whole
        // history is replayed.
        if (mode.equals(ToolMode.autoremove) && (detectUndoStack.size() > 0 || detectRedoStack.size() > 0)) {
            if (detectUndoStack.size() > 0) {
                detectRedoStack.add(detectUndoStack.remove(detectUndoStack.size() - 1));
                postInvalidate();
            }
        } else {
            if (undoStack.size() > 0) {
                redoStack.add(undoStack.remove(undoStack.size() - 1));
                refresh();
            }
        }
    }

    public void redo() {
        // Mirror of undo, with the same choice of which history to use.
        if (mode.equals(ToolMode.autoremove) && (detectUndoStack.size() > 0 || detectRedoStack.size() > 0)) {
            if (detectRedoStack.size() > 0) {
                detectUndoStack.add(detectRedoStack.remove(detectRedoStack.size() - 1));
                postInvalidate();
            }
        } else {
            if (redoStack.size() > 0) {
                undoStack.add(redoStack.remove(redoStack.size() - 1));
                refresh();
            }
        }
    }

    public void refresh() {
        // Each call replays the entire undo history from the original bitmap, so its cost grows
        // with the number of strokes.
        new RedrawTask().execute();
    }

    private ContentHost getContentHost() {
        // Cached when the context implements ContentHost; otherwise null, and the loading dialog
        // steps are skipped.
        if (getContext() instanceof ContentHost) {
            this.contentHost = (ContentHost) getContext();
        }
        return contentHost;
    }

    public void setOverlayPaint(Paint paint) {
        overlayPaint = new SerialPaint(paint);
    }

    public void setUndoText(TextView tv) {
        // The counter shows chain links on a red circle whenever undo would act on the chain,
        // using the same test as undo.
        if (mode.equals(ToolMode.autoremove) && (detectUndoStack.size() > 0 || detectRedoStack.size() > 0)) {
            tv.setBackgroundResource(R.drawable.red_circle_stroke);
            tv.setText(String.format("%d", detectUndoStack.size()));
        } else {
            tv.setBackgroundResource(R.drawable.circle_stroke);
            tv.setText(String.format("%d", getUndoPath().size()));
        }
    }

    public void setRedoText(TextView tv) {
        if (mode.equals(ToolMode.autoremove) && (detectUndoStack.size() > 0 || detectRedoStack.size() > 0)) {
            tv.setBackgroundResource(R.drawable.red_circle_stroke);
            tv.setText(String.format("%d", detectRedoStack.size()));
        } else {
            tv.setBackgroundResource(R.drawable.circle_stroke);
            tv.setText(String.format("%d", getRedoPath().size()));
        }
    }

    private void redrawHistory() {
        // Iterates a snapshot, so the UI thread can change undoStack while this runs off the main
        // thread without a ConcurrentModificationException.
        List<Stroke> pathsCopy = new CopyOnWriteArrayList<>(undoStack);
        for (Stroke stroke : pathsCopy) {
            if (stroke.mode.equals(ToolMode.eraser)) {
                workCanvas.drawPath(stroke.path, stroke.paint);
            } else if (stroke.mode.equals(ToolMode.repaire)) {
                stroke.paint.setShader(getBitmapShader());
                workCanvas.drawPath(stroke.path, stroke.paint);
                stroke.paint.setShader(null);
            } else if (stroke.mode.equals(ToolMode.extract) && stroke.closed) {
                workCanvas.drawPath(stroke.path, stroke.paint);
            } else if (stroke.mode.equals(ToolMode.auto)) {
                // Asks the native flood fill to replace from the rounded seed with
                // Color.TRANSPARENT at the stroke's tolerance.
                floodFillAt(workBitmap, stroke.fillColor, stroke.tolerance, stroke.seed);
            } else if (stroke.mode.equals(ToolMode.autoremove)) {
                RecordedPath removePath = stroke.path;
                // The region fill runs at samples every 5 units along the path, then the stroke
                // paint draws the path itself. Example: a length of 23 gives samples at 0, 5, 10,
                // 15 and 20.
                PathMeasure drawPath = new PathMeasure(removePath, false);
                float distance = 0.0f, pos[] = new float[2];
                float drawLength = drawPath.getLength();
                // clear along the path every 5 units
                while (distance < drawLength) {
                    drawPath.getPosTan(distance, pos, null);
                    NativeInterface.floodFill(workBitmap, Math.round(pos[0]), Math.round(pos[1]), Color.TRANSPARENT, 25, HasStatic.getNativeToken(getContext()));
                    distance += 5;
                }
                workCanvas.drawPath(stroke.path, stroke.paint);
            }
        }
        pathsCopy.clear();
    }

    private void floodFillAt(Bitmap bitmap, int color, int tolerance, PointF seed) {
        NativeInterface.floodFill(bitmap, Math.round(seed.x), Math.round(seed.y), Color.TRANSPARENT, tolerance, HasStatic.getNativeToken(getContext()));
    }

    public ObservableList<Stroke> getUndoPath() {
        return undoStack;
    }

    public ObservableList<Stroke> getRedoPath() {
        return redoStack;
    }

    public void discardExtract() {
        // Removes only extract strokes that are not closed, through the iterator, then clears the
        // on-screen lasso.
        for (Iterator<Stroke> iterator = getUndoPath().iterator(); iterator.hasNext(); ) {
            Stroke stroke = iterator.next();
            if (stroke.mode.equals(ToolMode.extract) && !stroke.closed) {
                iterator.remove();
            }
        }
        extractPath.reset();
        invalidate();
    }

    public void setonDrawViewListener(DrawListener listener) {
        this.listener = listener;
    }

    @Override
    public ToolMode getMode() {
        return mode;
    }

    public void startAutoFill() {
        new AutoFillTask().execute();
    }

    private void commitFillPath() {
        // The outline gets the clearing paint with INVERSE_EVEN_ODD, so everything outside the
        // traced shape is removed on replay. The mode stored is the one active at commit time.
        Stroke stroke = new Stroke(mode, clearPaint).setPath(autoFillPath);
        stroke.path.setFillType(Path.FillType.INVERSE_EVEN_ODD);
        undoStack.add(stroke);
        refresh();
    }

    /**
     * Runs off the main thread. It builds a mask from workBitmap, traces the chain into an
     * outline, then refines it against the mask into autoFillPath. Exceptions are reported, and
     * onPostExecute still commits whatever autoFillPath holds.
     */
    private void runAutoFill() {
        try {
            unnamed.ImageMask imageMask = new unnamed.ImageMask(workBitmap);
            new unnamed.MaskSegmenter().process(imageMask);
            new unnamed.MaskRefiner().process(imageMask);
            Bitmap mask = imageMask.toBitmap();
            StrokeBuilder strokeBuilder = new StrokeBuilder(mask);
            strokeBuilder.buildStroke(detectUndoStack);
            strokeBuilder.appendTo(autoFillPath);
            strokeBuilder.releaseMask();
            if (mask != null && !mask.isRecycled()) {
                mask.recycle();
            }
        } catch (Exception e) {
            BaseActivity.refreshStatic("ErrorAtAuto", e + "");
        }
    }

    /**
     * onPreExecute runs on the UI thread: it shows a non-cancellable dialog and resets the working
     * bitmap from the original. The replay then runs in the background, and the result is
     * invalidated with the dialog dismissed.
     */
    private class RedrawTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (getContentHost() != null) {
                getContentHost().getLoadingDialog().setCancelable(false);
                getContentHost().getLoadingDialog().setCanceledOnTouchOutside(false);
                getContentHost().getLoadingDialog().showLayout(R.layout.dialog_bottom_sheet);
            }
            resetBitmap(getOriginalbitmap());
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            invalidate();
            if (getContentHost() != null) {
                getContentHost().getLoadingDialog().dismiss();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            redrawHistory();
            return null;
        }
    }

    /**
     * Moves the point so the centre is the origin, rotates it, truncates the offsets to int and
     * adds the centre back. It also changes pointToRotate itself. Example: (10,0) about (0,0) by
     * 90 degrees gives (0,10).
     */
    private PointF rotatePoint(PointF pointToRotate, PointF centerPoint, double angleInDegree) {
        double angleInRadians = angleInDegree * (Math.PI / 180);
        double cosTheta = Math.cos(angleInRadians);
        double sinTheta = Math.sin(angleInRadians);
        pointToRotate.x -= centerPoint.x;
        pointToRotate.y -= centerPoint.y;
        double xNew = pointToRotate.x * cosTheta - pointToRotate.y * sinTheta;
        double yNew = pointToRotate.x * sinTheta + pointToRotate.y * cosTheta;
        return new PointF((int) xNew + centerPoint.x, (int) yNew + centerPoint.y);
    }

    /**
     * Two passes: buildStroke walks the chain's centre line into scrapPath. appendTo then casts a
     * short ray across the brush width at each outline sample to find the mask edge.
     */
    private class StrokeBuilder {

        private Matrix imageInverse = new Matrix();
        private RecordedPath scrapPath = new RecordedPath();
        private Bitmap maskBitmap;
        private float[] pos, tan;
        private float step;
        private float distance;
        private Matrix path_from;
        private float lastX, lastY;
        private boolean firstPoint_ = true;
        private float brushWidth = detectBrushSize;

        private StrokeBuilder(Bitmap bitmap) {
            scrapPath.reset();
            pos = new float[2];
            tan = new float[2];
            step = 1f;
            distance = 0f;
            // Width of the link as drawn on screen, scaled the same way as the detect paint.
            brushWidth = detectBrushSize * getDefaultMatrixApplayScale();
            path_from = new Matrix();
            getImageMatrix().invert(imageInverse);
            // Copies the mask into a new ARGB_8888 bitmap so getPixel reads a known format;
            // releaseMask frees it.
            maskBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(maskBitmap);
            canvas.drawBitmap(bitmap, 0, 0, null);
        }

        private void releaseMask() {
            if (maskBitmap != null && !maskBitmap.isRecycled()) {
                maskBitmap.recycle();
            }
        }

        /**
         * Example: links added as A(1), B(-1), C(1), D(-1) give D backward, B backward, A forward,
         * C forward. This runs from the chain's start end to its end end without gaps.
         */
        private void buildStroke(List<EndpointPath> list) {
            Collections.reverse(list);//from end to start
            for (EndpointPath eScrap : list) {
                PathMeasure mp = new PathMeasure(eScrap, false);
                float pathLength = mp.getLength();
                // A direction of -1 marks a stroke that was attached to the start point. It is
                // walked from its full length down to 0, so the outline is traced backward and
                // joins the previous stroke's start.
                if (eScrap.getDirection() == -1) {
                    distance = pathLength;
                    while (distance >= 0) {
                        addSegment(mp);
                        distance -= step;
                    }
                    // Each walked link gets direction 0, so a later call on the same list adds
                    // nothing for it.
                    eScrap.setDirection(0);
                }
            }

            // Restores the list's original order for the forward pass and for its other users.
            Collections.reverse(list);
            for (EndpointPath eScrap : list) {
                PathMeasure mp = new PathMeasure(eScrap, false);
                float pathLength = mp.getLength();
                // Direction 1 strokes were attached to the end point and are walked forward. Running
                // them after the reversed pass makes the whole chain read as start-to-end in one
                // continuous scrapPath.
                if (eScrap.getDirection() == 1) {
                    distance = 0;
                    while (distance < pathLength) {
                        addSegment(mp);
                        distance += step;
                    }
                    eScrap.setDirection(0);
                }
            }
            // Closing joins the end end back to the start end, so the Region in appendTo has an
            // inside.
            scrapPath.close();
        }

        private void addSegment(PathMeasure mp) {
            // Only the sampled centre point pos feeds scrapPath, with the same midpoint smoothing
            // as touch strokes. The first sample opens the path with moveTo.
            mp.getPosTan(distance, pos, tan);
            path_from.reset();
            float degrees = (float) (Math.atan2(tan[1], tan[0]) * 180.0 / Math.PI);
            path_from.postRotate(degrees + 90, pos[0], pos[1]);
            float brushXStartPositionBeforeRotation = pos[0] - brushWidth / 2;
            float brushYStartPositionBeforeRotation = pos[1];

            float brushXendPositionBeforeRotation = pos[0] + brushWidth / 2;
            float brushYendPositionBeforeRotation = pos[1];
            PointF mPoint = new PointF(brushXStartPositionBeforeRotation, brushYStartPositionBeforeRotation);
            PointF mPoint1 = new PointF(brushXendPositionBeforeRotation, brushYendPositionBeforeRotation);
            //!!rotate the path with the current tangle using the rotate point with the center point
            rotatePoint(mPoint, new PointF(pos[0], pos[1]), degrees + 90);
            rotatePoint(mPoint1, new PointF(pos[0], pos[1]), degrees + 90);
            PointF nPoint = new PointF(pos[0], pos[1]);

            if (firstPoint_) {
                firstPoint_ = false;
                scrapPath.moveTo(nPoint.x, nPoint.y);
            } else {
                scrapPath.quadTo(lastX, lastY, (nPoint.x + lastX) / 2, (nPoint.y + lastY) / 2);
            }
            lastX = nPoint.x;
            lastY = nPoint.y;
        }

        public void appendTo(RecordedPath area) {
            // The Region built below makes contains() tell whether a pixel lies inside the closed
            // centre-line outline.
            area.reset();
            PathMeasure maskMeasure = new PathMeasure(scrapPath, false);
            float maskLength = maskMeasure.getLength();
            distance = 0f;
            firstPoint_ = true;
            RectF bounds = new RectF();
            scrapPath.computeBounds(bounds, true);
            Rect bounds_ = new Rect((int) bounds.left, (int) bounds.top, (int) bounds.right, (int) bounds.bottom);
            Region region = new Region();
            region.setPath(scrapPath, new Region(bounds_));

            while (distance < maskLength) {
                maskMeasure.getPosTan(distance, pos, tan);
                distance += 1;
                path_from.reset();

                // Offsets of half the brush width, rotated by the tangent angle plus 90 degrees,
                // lie across the outline. With a tangent along +x, the two points sit above and
                // below pos.
                float degrees = (float) (Math.atan2(tan[1], tan[0]) * 180.0 / Math.PI);
                path_from.postRotate(degrees + 90, pos[0], pos[1]);
                float brushXStartPositionBeforeRotation = pos[0] - brushWidth / 2;
                float brushYStartPositionBeforeRotation = pos[1];

                float brushXendPositionBeforeRotation = pos[0] + brushWidth / 2;
                float brushYendPositionBeforeRotation = pos[1];
                PointF mPoint = new PointF(brushXStartPositionBeforeRotation, brushYStartPositionBeforeRotation);
                PointF mPoint1 = new PointF(brushXendPositionBeforeRotation, brushYendPositionBeforeRotation);
                //!!rotate the path with the current tangle using the rotate point with the center point
                mPoint = rotatePoint(mPoint, new PointF(pos[0], pos[1]), degrees + 90);
                mPoint1 = rotatePoint(mPoint1, new PointF(pos[0], pos[1]), degrees + 90);
                boolean startPointContained = region.contains(Math.round(mPoint.x), Math.round(mPoint.y));
                boolean endPointContained = region.contains(Math.round(mPoint1.x), Math.round(mPoint1.y));
                if (startPointContained && endPointContained) {
                    continue;     //Because both points are inside
                }
                if (startPointContained) {//first point is inside
                    PointF tempPoint = new PointF(mPoint1.x, mPoint1.y);
                    mPoint1.set(mPoint);
                    // After the swap, mPoint is the outside point and the ray walks inward from
                    // it.
                    mPoint.set(tempPoint);
                }
                // The two points are about brushWidth apart, so each step moves 2 units. Example:
                // brushWidth 40 gives distance_ 20, and 21 samples from stop 0 to 20 reach
                // mPoint1.
                float distance_ = brushWidth / 2;
                double dX = (mPoint.x - mPoint1.x) / distance_;
                double dY = (mPoint.y - mPoint1.y) / distance_;
                float stop = 0;
                while (stop <= distance_) {
                    int x = Math.round((float) (mPoint.x - dX * stop));
                    int y = Math.round((float) (mPoint.y - dY * stop));
                    if (x < 0 || y < 0 || x >= maskBitmap.getWidth() || y >= maskBitmap.getHeight()) {//if the pixel is outside of the bounds of the mask.. use this point anyway
                        if (firstPoint_) {
                            firstPoint_ = false;
                            area.moveTo(mPoint.x, mPoint.y);
                        } else {
                            area.quadTo(lastX, lastY, (mPoint.x + lastX) / 2, (mPoint.y + lastY) / 2);
                        }
                        lastX = mPoint.x;
                        lastY = mPoint.y;
                        break;
                    }
                    // Stores the mask pixel in the outer autoColor field.
                    autoColor = maskBitmap.getPixel(x, y);

                    // Any value but opaque black ends the ray. The point added is one step back,
                    // and never before mPoint. A ray that finds no such pixel adds nothing for
                    // this sample.
                    if (autoColor != Color.BLACK) {
                        float toUse = stop - 1 >= 0 ? stop - 1 : 0;
                        float distanceX = (float) (mPoint.x - dX * toUse), distanceY = (float) (mPoint.y - dY * toUse);
                        int xA = Math.round(distanceX), yA = Math.round(distanceY);
                        if (firstPoint_) {
                            firstPoint_ = false;
                            area.moveTo(xA, yA);
                        } else {
                            area.quadTo(lastX, lastY, (xA + lastX) / 2, (yA + lastY) / 2);
                        }
                        lastX = xA;
                        lastY = yA;
                        break;
                    }
                    stop += 1;
                }
            }
        }
    }

    /**
     * onPreExecute shows the non-cancellable dialog, and runAutoFill runs in the background.
     * onPostExecute clears the chain history, so undo falls back to undoStack, then commits the
     * outline as a stroke and starts a refresh.
     */
    private class AutoFillTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (getContentHost() != null) {
                getContentHost().getLoadingDialog().setCancelable(false);
                getContentHost().getLoadingDialog().setCanceledOnTouchOutside(false);
                getContentHost().getLoadingDialog().showLayout(R.layout.dialog_bottom_sheet);
            }
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            detectUndoStack.clear();
            detectRedoStack.clear();
            if (listener != null) {
                listener.onAutoFillFinished();
            }
            if (getContentHost() != null) {
                getContentHost().getLoadingDialog().dismiss();
            }
            commitFillPath();
        }

        @Override
        protected Void doInBackground(Void... params) {
            runAutoFill();
            return null;
        }
    }


    /**
     * The host implements this. Undo and redo enablement come from the stacks' onChanged;
     * onHistoryChanged is called only after an auto fill is recorded.
     */
    public interface DrawListener {
        void onStrokeStart();

        /**
         * This view only ever passes true.
         */
        void onExtractCompleted(boolean animateActionMode);

        void onStrokeEnd();

        void setUndoEnabled(boolean enabled);

        void onHistoryChanged();

        void setRedoEnabled(boolean enabled);

        void onFirstDetectPath();

        void onHistoryUpdated();

        void onAutoFillFinished();
    }
}
