/*
 * Plays back a stroke path as a tutorial animation over an image, and can record a new one by
 * touch. After startRecording, a finger drag builds a SerialPath; on release it is saved to a
 * private file, with its stroke width as a fraction of view width. startAnimation stops recording,
 * loads a path from a raw resource and rebuilds it for the current view size. dispatchDraw then
 * traces that path 3 units per frame, drawing the growing line and dots at its ends. Once the
 * trace is done, it is cleared and a tiled shader is swept down the view 2% per frame.
 */
package com.lanlador.animbackgroundchanger.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.Log;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

import com.lanlador.smart.background.changer.R;

import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class TutorView extends AppCompatImageView {

    private Bitmap bitmap;
    private Path path = new Path();
    /**
     * Scratch buffer that getPosTan fills with the x, y point at the current progress distance.
     */
    private float[] pos = new float[2];
    private PathMeasure pathMeasure;
    /**
     * Touch-drawn path while recording; null until the first ACTION_DOWN, then drawn on every
     * frame.
     */
    private SerialPath recordedPath;

    /**
     * Share of the view height covered by the reveal, growing 0.02 per frame, so about 50 frames
     * to reach 1.
     */
    private float revealFraction = 0;
    private Rect bitmapRect = new Rect();

    private Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);



    Paint shaderPaint = new Paint();

    /**
     * Distance traced along the loaded path, compared against pathLength to switch from tracing to
     * revealing.
     */
    float progress = 0;
    private float pathLength;

    private PointF startPoint;
    private PointF endPoint;

    public TutorView(Context context) {
        super(context);
        initShader();
    }
    public TutorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initShader();
    }
    public TutorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initShader();
    }


    /**
     * Tiles the transparent drawable in both directions so the reveal rectangle shows it repeated;
     * every constructor runs this.
     */
    private void initShader() {
        BitmapShader bitmapShader = new BitmapShader(BitmapFactory.decodeResource(getResources(), R.drawable.transparent), Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        shaderPaint.setShader(bitmapShader);
        shaderPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Once the whole path has been traced, reveal the shader top-down
        if (progress > 0 && progress>=pathLength) {
            revealFraction += 0.02f;
            // On a 1000 px tall canvas the first reveal frame covers 20 px and the tenth 200 px.
            canvas.drawRect(new RectF(0, 0, canvas.getWidth(),  canvas.getHeight() * revealFraction), shaderPaint);
            // Clearing the trace and both end dots on each reveal frame removes the yellow line
            // while the reveal runs.
            path.reset();
            startPoint = null;
            endPoint = null;
            // Redraws are only requested until full height, which ends the frame loop.
            if(revealFraction<1.0f) {
                invalidate();
            }

        }

        if (bitmap != null) {
            // The whole source image is stretched to the full canvas, ignoring its aspect ratio.
            canvas.drawBitmap(bitmap, bitmapRect, new RectF(0, 0, canvas.getWidth(), canvas.getHeight()), null);

        }


        // Advance along the recorded path a step per frame
        if(progress<pathLength) {
            pathMeasure.getPosTan(progress, pos, null);
            // The first step starts the subpath and sets the start dot; later steps add straight
            // segments and move the end dot.
            if (progress == 0) {
                path.moveTo(pos[0], pos[1]);
                if (startPoint == null) {
                    startPoint = new PointF();
                }
                startPoint.set(pos[0], pos[1]);
            } else {
                path.lineTo(pos[0], pos[1]);
                if (endPoint == null) {
                    endPoint = new PointF();
                }
                endPoint.set(pos[0], pos[1]);
            }
            // At 3 units a frame, a 300-unit path takes 100 frames; invalidate keeps the frames
            // coming.
            progress += 3;
            invalidate();
        }

        canvas.drawPath(path,strokePaint);


        if(startPoint!=null){
            // Radius-1 circles drawn with the stroke paint, so their visible size comes mostly
            // from the stroke width and round cap.
            canvas.drawCircle(startPoint.x,startPoint.y,1,strokePaint);
        }

        if(endPoint!=null){
            canvas.drawCircle(endPoint.x,endPoint.y,1,strokePaint);
        }


        if(recordedPath!=null) {
            canvas.drawPath(recordedPath, strokePaint);
        }
    }


    public void setBitmap(Bitmap image) {
        bitmap = image;
        // The image must be non-null, since its size is read at once for the source rectangle.
        bitmapRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
    }

    private boolean recording = false;

    public void startAnimation() {

        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(Color.YELLOW);
        strokePaint.setAlpha(100);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        progress = 0;
        revealFraction = 0;
        // On a null result nothing is started, though progress and revealFraction are already
        // reset.
        SerialPath path = loadRecordedPath();
        if (path != null) {
            // The stored width is a fraction of view width, so 0.02 on a 1080 px wide view gives
            // 21.6 px; the resource is read a second time for it.
            float widthFactor= (float)getWidth();
            strokePaint.setStrokeWidth(getPathSerial().strokeWidth * widthFactor);
            // Clears any touch-drawn path so it is not drawn over the playback.
            if (recordedPath != null) {
                recordedPath.reset();
            }

            // With forceClosed false the length covers only the path as drawn, with no closing
            // segment.
            this.pathMeasure = new PathMeasure(path, false);
            this.pathLength = pathMeasure.getLength();

            invalidate();
        }
    }

    public void startRecording() {
        recording = true;
        strokePaint.setStrokeWidth(dpToPx(20));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(Color.YELLOW);
        strokePaint.setAlpha(100);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Touches are consumed but ignored while not recording.
        if(!recording)
            return true;

        float tx = event.getX();
        float ty = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Each ACTION_DOWN replaces the previous recording with a new SerialPath given the
                // current view size.
                recordedPath =new SerialPath();
                recordedPath.set(getWidth(),getHeight());
                recordedPath.reset();
                recordedPath.moveTo(tx,ty);
                break;
            case MotionEvent.ACTION_MOVE: {
                recordedPath.lineTo(tx, ty);
                break;
            }
            case MotionEvent.ACTION_UP: {
                float widthFactor= (float)getWidth();
                // Saved as a fraction of view width: 53 px over a 1080 px wide view is about
                // 0.049.
                float width = strokePaint.getStrokeWidth()/widthFactor;
                saveRecordedPath(new SerialPath.PathSerial(recordedPath.list,recordedPath.width,recordedPath.height,width));
                break;
            }
        }
        // Redraws so the path drawn so far shows under the finger.
        invalidate();

        return true;
    }


    /**
     * Scales by horizontal dpi over the 160 dpi baseline and rounds: 20 dp at 420 xdpi is 52.5,
     * rounded to 53.
     */
    private float dpToPx(float dp) {
        return Math.round(dp * (getContext().getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }


    /**
     * Write failures are logged.
     */
    private void saveRecordedPath(SerialPath.PathSerial path) {
        // MODE_PRIVATE replaces any earlier file; try-with-resources closes both streams even when
        // writing fails.
        try (FileOutputStream fos = getContext().openFileOutput("recordpath.path",Context.MODE_PRIVATE);
             ObjectOutputStream oos = new ObjectOutputStream(fos)) {
            oos.writeObject(path);
            oos.flush();
        }catch (Exception e){
            Log.println(Log.ASSERT,"sucess_E","3"+e);
        }
    }

    /**
     * Returns the stored points rebuilt for the current view size from the size they were recorded
     * at, or null when reading or rebuilding throws.
     */
    private SerialPath loadRecordedPath() {
        recording = false;
        try {
            SerialPath.PathSerial path = getPathSerial();
            SerialPath povPath = new SerialPath();
            povPath.set(getWidth(), getHeight());
            return povPath.createPath(path.list,path.width,path.height);
        } catch (Exception e) {
            Log.println(Log.ASSERT,"sucess_E","1"+e);
            return null;
        }
    }

    private SerialPath.PathSerial getPathSerial() {
        try {
            // Reads the bundled raw resource, not the file saveRecordedPath writes; any failure
            // gives null.
            ObjectInputStream ois = new ObjectInputStream(getResources().openRawResource(com.lanlador.smart.background.changer.R.raw.recordpath));
            SerialPath.PathSerial pathSerial = (SerialPath.PathSerial) ois.readObject();
            ois.close();
            return pathSerial;
        } catch (Exception e) {
            Log.println(Log.ASSERT,"sucess_E","2"+e);
            return null;
        }
    }
}
