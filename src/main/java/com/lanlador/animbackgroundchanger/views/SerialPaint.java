/*
 * Wraps Android Paint as a Serializable type, built empty, from flags, or copying an existing
 * Paint's settings.
 */
package com.lanlador.animbackgroundchanger.views;

import android.graphics.Paint;

import java.io.Serializable;

public class SerialPaint extends Paint implements Serializable {
    public SerialPaint(SerialPaint copy) {
        super(copy);
    }

    public SerialPaint(Paint p) {
        super(p);
    }

    public SerialPaint(int flags) {
        super(flags);
    }

    public SerialPaint() {

    }
}
