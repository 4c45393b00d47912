/*
 * Makes an Android Path marked Serializable, copyable through its constructor or created empty.
 */
package com.lanlador.animbackgroundchanger.views;

import android.graphics.Path;

import java.io.Serializable;

public class RecordedPath extends Path implements Serializable {
    public RecordedPath(RecordedPath path) {
        super(path);
    }

    public RecordedPath() {
        super();
    }
}
