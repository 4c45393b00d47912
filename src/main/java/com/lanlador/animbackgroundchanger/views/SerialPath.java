package com.lanlador.animbackgroundchanger.views;

import android.graphics.Path;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A path that records its points ({0, x, y} for moveTo, {1, x, y} for lineTo) and the size of the
 * view it was drawn in, so that it can be saved and drawn again at another size.
 */
public class SerialPath extends Path {
    /**
     * Kept in step with the drawn Path: moveTo and lineTo append, and reset clears, so the list
     * always replays the current path.
     */
    public ArrayList<float[]> list = new ArrayList<>();
    public int width;
    public int height;

    /**
     * Sets the size that createPath scales to; until it is called both are 0, and createPath puts
     * every point at (0, 0).
     */
    public void set(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public void reset() {
        super.reset();
        list.clear();
    }

    @Override
    public void moveTo(float x, float y) {
        super.moveTo(x, y);
        list.add(new float[]{0, x, y});
    }

    @Override
    public void lineTo(float x, float y) {
        super.lineTo(x, y);
        list.add(new float[]{1, x, y});
    }

    /**
     * Replays the points recorded in a view of width x height, scaled to this path's size.
     */
    public SerialPath createPath(ArrayList<float[]> points, int width, int height) {
        // Scale from the recorded size to this path's size. Example: recorded at 1080 wide, this
        // path 540 wide, so sx = 0.5 and x 200 becomes 100.
        float sx = (float) this.width / width;
        float sy = (float) this.height / height;
        for (float[] point : points) {
            // Any flag other than 0 is replayed as lineTo.
            if (point[0] == 0) {
                // These calls go through the overrides above, so the scaled points are recorded in
                // list as well.
                moveTo(point[1] * sx, point[2] * sy);
            } else {
                lineTo(point[1] * sx, point[2] * sy);
            }
        }
        return this;
    }

    /**
     * The saved form of a path, since android.graphics.Path itself is not Serializable.
     */
    public static class PathSerial implements Serializable {
        private static final long serialVersionUID = 1L;

        public ArrayList<float[]> list;
        public int width;
        public int height;
        public float strokeWidth;

        public PathSerial(ArrayList<float[]> list, int width, int height, float strokeWidth) {
            this.list = list;
            this.width = width;
            this.height = height;
            this.strokeWidth = strokeWidth;
        }
    }
}
