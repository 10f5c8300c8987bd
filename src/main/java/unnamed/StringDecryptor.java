/*
 * One static method with no state. decrypt never reads its key parameter.
 */
package unnamed;

// Stand-in: decrypts nothing. The app's hidden strings are not restored; decrypt returns the text it is given, unchanged.
public final class StringDecryptor {

    public static String decrypt(String text, String key) {
        return text;
    }
}
