/* Stand-in for Firebase's obfuscated Publisher: a marker type the component runtime serves (the project calls no member of it). */
package unnamed;

public interface afy {
}
