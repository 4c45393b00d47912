package com.lanlador.animbackgroundchanger.views;

import android.graphics.PointF;

import java.io.Serializable;

/**
 * One editing stroke. It records its tool mode, paint and path, plus the fill colour, tolerance and
 * seed point of an auto fill.
 */
public class Stroke implements Serializable {

    public int fillColor;
    public int tolerance;

    public PointF seed;

    public boolean closed =false;

    public ToolMode mode;
    public RecordedPath path;

    public SerialPaint paint;


    public Stroke(ToolMode mode, SerialPaint paint) {
        this.mode = mode;
        // The paint is copied, so later changes to the caller's paint don't affect this stroke.
        this.paint = new SerialPaint(paint);
    }

    public Stroke setPath(RecordedPath path) {
        this.path = new RecordedPath(path);
        return this;
    }


    /**
     * Behaves the same as setPath; both store a copy.
     */
    public Stroke setPathCopy(RecordedPath path) {
        this.path = new RecordedPath(path);
        return this;
    }

    public void close() {
        closed =true;
    }

    public Stroke setFill(int color, int tolerance, PointF seed) {
        this.seed = seed;
        this.fillColor = color;
        this.tolerance = tolerance;
        return this;
    }
}
