package com.lanlador.animbackgroundchanger.views;

import android.graphics.PointF;

import java.io.Serializable;

/**
 * One editing stroke. It records its tool mode, paint and path, plus the canvas size and origin it
 * was drawn at.
 */
public class Stroke implements Serializable {

    public int width;
    public int height;

    public PointF origin;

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

    public Stroke setGeometry(int i, int i1, PointF mOrigin) {
        this.origin = mOrigin;
        this.width = i;
        this.height = i1;
        return this;
    }
}
