/* Stand-in for Firebase's obfuscated EventHandler: receives the events it subscribed to. */
package unnamed;

public interface afx<T> {
    void a(afw<T> event);
}
