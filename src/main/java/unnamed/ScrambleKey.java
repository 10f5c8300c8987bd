/*
 * The alphabet is fixed once, at construction, from StringDecoder.decode, and never changes.
 */
package unnamed;

// The key of ScrambleCipher: the alphabet its shift runs over (a hidden value).
public final class ScrambleKey {

    public final String alphabet = StringDecoder.decode("", "");
}
