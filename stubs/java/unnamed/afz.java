/* Stand-in for Firebase's obfuscated Subscriber: subscribes a handler to events of a type. */
package unnamed;

public interface afz {
    <T> void a(Class<T> type, afx<? super T> handler);
}
