/*
 * Holds a ScrambleKey given through setKey. setKey must be called before decode, because decode
 * reads key.alphabet on every call.
 */
package unnamed;

// A shift cipher over the alphabet of its key: decode moves each character of the alphabet back by the given number
// of places in it (wrapping round); characters outside the alphabet stay as they are.
public final class ScrambleCipher {

    public ScrambleKey key;

    public void setKey(ScrambleKey key) {
        this.key = key;
    }

    public String decode(String text, int shift) {
        String alphabet = key.alphabet;
        StringBuilder decoded = new StringBuilder(text.length());
        for (char ch : text.toCharArray()) {
            int index = alphabet.indexOf(ch);
            if (index < 0) {
                decoded.append(ch);
            } else {
                int size = alphabet.length();
                // Adding size before the second modulo keeps the index non-negative when shift
                // exceeds index. With a 26-character alphabet, index 1 and shift 3 give ((-2 % 26)
                // + 26) % 26 = 24.
                decoded.append(alphabet.charAt(((index - shift) % size + size) % size));
            }
        }
        return decoded.toString();
    }
}
