/*
 * Lists the editing tool modes a stroke can record.
 */
package com.lanlador.animbackgroundchanger.views;

import java.io.Serializable;

public enum ToolMode implements Serializable {auto,autoremove,extract,eraser,repaire}
