package unnamed;

import com.lanlador.animbackgroundchanger.views.Stroke;

/**
 * The editor's undo history at a save: its last stroke and its size.
 */
public class SaveState {
    /**
     * Both fields are final. The Stroke is held by reference, not copied here.
     */
    private final Stroke lastStroke;
    private final int undoSize;

    public SaveState(Stroke lastStroke, int undoSize) {
        this.lastStroke = lastStroke;
        this.undoSize = undoSize;
    }

    public Stroke getLastStroke() {
        return lastStroke;
    }

    public int getUndoSize() {
        return undoSize;
    }
}
