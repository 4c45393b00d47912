package com.lanlador.animbackgroundchanger.views;

import android.graphics.PointF;

/**
 * Recorded path that also keeps its start and end points and a line width. Width defaults to 1.
 */
public class EndpointPath extends RecordedPath {
    private PointF startPoint;
    private PointF endPoint;
    private int lineWidth=1;

    protected EndpointPath() {
        super();
    }


    protected void setEndPoint(PointF pointF){
        // Points are copied, so callers can reuse their PointF without changing this path.
        this.endPoint = new PointF(pointF.x,pointF.y);
    }

    protected void setStartPoint(PointF pointF){
        this.startPoint = new PointF(pointF.x,pointF.y);
    }

    protected void setLineWidth(int width){
        this.lineWidth =width;
    }
    
    protected int getLineWidth(){
        return lineWidth;
    }

    protected PointF getStartPoint(){
        return startPoint;
    }

    protected PointF getEndPoint(){
        return endPoint;
    }

}
