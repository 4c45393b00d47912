/* Stand-in for Firebase's obfuscated Event: an event of a given type, published through the component runtime. */
package unnamed;

public class afw<T> {
    private final Class<T> a;

    public afw(Class<T> type) {
        this.a = type;
    }

    public Class<T> a() {
        return a;
    }
}
