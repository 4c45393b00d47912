package com.lanlador.animbackgroundchanger.views;

import android.graphics.PointF;

/**
 * Recorded path that also keeps its start and end points and the end of a chain it extends
 * (-1 the start, 1 the end, 0 consumed). It defaults to 1.
 */
public class EndpointPath extends RecordedPath {
    private PointF startPoint;
    private PointF endPoint;
    private int direction=1;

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

    protected void setDirection(int direction){
        this.direction =direction;
    }
    
    protected int getDirection(){
        return direction;
    }

    protected PointF getStartPoint(){
        return startPoint;
    }

    protected PointF getEndPoint(){
        return endPoint;
    }

}
