/*
 * One static method with no state. The key parameter is never read.
 */
package unnamed;

// Stand-in: decodes nothing. The app's hidden strings are not restored; decode returns the text it is given, unchanged.
public final class StringDecoder {

    public static String decode(String text, String key) {
        return text;
    }
}
