/*
 * Host callbacks for saved or updated image paths, back navigation and closing the editor.
 */
package unnamed;

public interface NavigationHost {
    void onImageSaved(String path);
    void onImageUpdated(String path);
    void onBackPressed();
    void closeEditor();
}
