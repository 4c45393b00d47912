/* Stand-in for Firebase's obfuscated Provider: hands out an instance on request. */
package unnamed;

public interface agb<T> {
    T a();
}
