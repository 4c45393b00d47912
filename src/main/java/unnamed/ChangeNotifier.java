/*
 * One-method callback, implemented by ObservableList to signal that its contents changed.
 */
package unnamed;

public interface ChangeNotifier {

    void onChanged();
}
