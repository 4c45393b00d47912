/*
 * Records the hook calls an ObservableList subclass makes while it is used as an undo history.
 * Going by the expected events, each add reports changed with the new size and then added. Removal
 * by index reports removed with the entry left on top and then changed, and clear reports only
 * changed 0.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class ObservableListTest {
    private final List<String> events = new ArrayList<>();
    private final ObservableList<String> history = new ObservableList<String>() {
        @Override
        public void onChanged() {
            events.add("changed " + size());
        }

        @Override
        public void onAdded(Object o) {
            events.add("added " + o);
        }

        @Override
        public void onRemoved(Object o) {
            events.add("removed " + o);
        }
    };

    @Test
    public void undoHistoryReportsEachChangeAndTheEntryLeftOnTop() {
        history.add("a");
        history.add("b");
        // The expected events show "removed a" here: onRemoved receives the new last entry, not
        // the removed one.
        assertEquals("b", history.remove(history.size() - 1));
        assertEquals("a", history.peekLast());
        history.add("c");
        history.clear();
        // peekLast on an empty list returns null.
        assertNull(history.peekLast());
        history.add("d");
        // Removing the only entry leaves nothing on top, so onRemoved receives null.
        history.remove(0);
        assertEquals(Arrays.asList("changed 1", "added a", "changed 2", "added b", "removed a", "changed 1",
                "changed 2", "added c", "changed 0", "changed 1", "added d", "removed null", "changed 0"), events);
    }
}
