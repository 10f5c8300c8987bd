/*
 * Provides file and asset reading, clipboard and rename helpers, plus the encoding and decryption
 * chain the app uses for its stored configuration. A native library loaded in the static block
 * backs the token, ID and Dex/Dez transforms. getInstance() must run before storeFixToken, loadKey
 * or anything built on getKey(), because only the constructor assigns the static prefs and
 * prefsEditor. storeFixToken saves the native token under StringConstants.fixTokenKey, and loadKey
 * reads that entry back and decrypts it into the key. That key then drives
 * encryptText/decryptText, the scramble functions and decryptPayload.
 */
package app.pridevex.vpncore.privatesocialv2ray.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.pridevex.vpncore.privatesocialv2ray.PrideVexApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.util.Scanner;

import unnamed.CipherUtil;
import unnamed.ScrambleCipher;
import unnamed.ScrambleKey;
import unnamed.StringDecryptor;
import unnamed.StringIds;
import unnamed.AesGcmCrypto;
import unnamed.Logger;
import unnamed.StringConstants;
import unnamed.XxteaCipher;

public class FileUtils {

    /**
     * Shared by every static method but assigned only in the constructor, so it stays null until
     * getInstance() is first called.
     */
    public static SharedPreferences prefs;
    public static SharedPreferences.Editor prefsEditor;

    static {
        // Runs once when the class loads, so the native methods below resolve before any caller
        // can reach them.
        String s1 = StringDecryptor.decrypt("", "");
        System.loadLibrary(s1);
    }

    public FileUtils() {
       // Writing to static fields here means each new FileUtils replaces the preferences used by
       // all static helpers.
       prefs = PrideVexApplication.getDefaultPrefs();
       prefsEditor = prefs.edit();
    }

    public static FileUtils instance;

    /**
     * Lazy singleton with no synchronization; concurrent first calls can each construct an
     * instance and reassign prefs.
     */
    public static FileUtils getInstance() {
        if (instance == null)
            instance = new FileUtils();
        return instance;

    }

    /**
     * Получает текст внутри выбранного файла.
     * @param context - контекст приложения.
     * @param uri - uri файла.
     * @return - читаемый текст файла; null, если файл не открылся или не дочитан.
     */
    public static String readUriText(Context context, Uri uri) {
        // Each line is appended with "\n", so CRLF endings are normalized and the result always
        // ends in a newline when the file has text.
        StringBuilder stringBuilder = new StringBuilder();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(context.getContentResolver().openInputStream(uri)));
            String line;
            while ((line = reader.readLine()) != null) {
                stringBuilder.append(line).append("\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Returns false for a null path, otherwise whatever File.renameTo reports, which is also false
     * on failure.
     */
    public static boolean renameFile(String oldPath, String newPath) {
        if (oldPath == null || newPath == null) {
            return false;
        }

        File oldFile = new File(oldPath);
        File newFile = new File(newPath);
        return oldFile.renameTo(newFile);
    }

    public static String encryptText(String text) {
        // The key is a decrypted constant followed by the stored key, so it throws through loadKey
        // if getInstance() has not run.
        String saltedKey = StringDecryptor.decrypt("", "") + getKey();
        String encryptedText;
        try {
            // Empty input short-circuits to "" without encrypting; a null text throws here and
            // falls into the catch.
            if (text.isEmpty()) return "";
            // The plaintext passes through the native Dez transform before AES-GCM, and
            // decryptText does not undo that step.
            encryptedText = AesGcmCrypto.encrypt(saltedKey, decodeDezSafe(text));
        } catch (Exception e) {
            // Any encryption failure returns a fixed decrypted constant instead of throwing.
            encryptedText = StringDecryptor.decrypt("", "");
        }
        return encryptedText;
    }

    public static String decryptText(String text) {
        String saltedKey = StringDecryptor.decrypt("", "") + getKey();
        String decryptedText ;
        try {
            // Uses the same salted key as encryptText; a wrong key or bad input returns the
            // fallback constant rather than an exception.
            decryptedText = AesGcmCrypto.decrypt(saltedKey, text);
        } catch (Exception e) {
            decryptedText = StringDecryptor.decrypt("", "");
        }
        return decryptedText;
    }

    public static void writeFile(Context context, String filename, String data) throws IOException {
        // MODE_PRIVATE overwrites any existing file of that name, and getBytes uses the platform
        // default charset.
        FileOutputStream outputStream = context.openFileOutput(filename, Context.MODE_PRIVATE);
        try {
            outputStream.write(data.getBytes());
        } finally {
            outputStream.close();
        }
    }

    // Копирует текст в буфер обмена.
    public static boolean copyToClipboard(Context context, String text) {
        try {
            // Both the service name and the clip label come from decrypted constants; any failure
            // is logged and reported as false.
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(StringDecryptor.decrypt("", ""));
            clipboard.setPrimaryClip(ClipData.newPlainText(StringDecryptor.decrypt("", ""), text));
            return true;
        } catch (Exception e) {
            Logger.log(e.getMessage());
            return false;
        }
    }


    /**
     * Returns null for a null path and also for a path with no parent component.
     */
    public static String getParentPath(String path) {
        if (path != null) {
            File file = new File(path);
            return file.getParent();
        }
        return null;
    }

    /**
     * Emits one decrypted mask unit per input character, so the output length scales with the
     * input and an empty input yields "".
     */
    public static String mask(String input) {
        StringBuilder masked = new StringBuilder();

        for (int i = 0; i < input.length(); i++) {
            masked.append(StringDecryptor.decrypt("", ""));
        }

        return masked.toString();
    }

    public static void storeFixToken(Context context) {
        try {
            // Writes only when the native token differs from the stored value, which avoids
            // needless apply() calls; all failures, including a null prefs, are silently ignored.
            if (!getFixToken(context).equals(prefs.getString(StringConstants.fixTokenKey, StringDecryptor.decrypt("", ""))))
                prefsEditor.putString(StringConstants.fixTokenKey, getFixToken(context)).apply();
        }
        catch (Exception ignored){}
    }

    // Получаем содержимое файла из ассета.
    public static String readAssetText(Context context, String assetName) throws IOException {
        InputStream input = context.getResources().getAssets().open(assetName);
        // A limit of 0 disables the size check in readStreamLimited.
        return readStreamLimited(input, 0, assetName);
    }

    /**
     * Copies the named asset into the app files directory in 1024-byte chunks and returns the new
     * File, or null on any exception.
     */
    public static File copyAssetToFiles(Context context) {
        InputStream is = null;
        OutputStream os = null;
        try {
            String fileName = StringDecryptor.decrypt("", "");
            File core = new File(context.getFilesDir(), fileName);
            String assetName = StringDecryptor.decrypt("", "");
            is = context.getAssets().open(assetName);
            os = new FileOutputStream(core);
            byte[] data = new byte[1024];
            int bytesRead = 0;
            while ((bytesRead = is.read(data, 0, 1024)) > 0) {
                os.write(data, 0, bytesRead);
            }
            os.flush();
            os.close();
            is.close();
            return core;
        } catch (Exception e) {
            return null;
        } finally {
            try {
                if (os != null) os.close();
                if (is != null) is.close();
            } catch (IOException ignored) {
            }
        }
    }

    // Получаем содержимое файла из внутреннего хранилища приложения.
    public static String readFileText(Context context, String fileName) throws IOException {
        return readStreamLimited(context.openFileInput(fileName), 0, fileName);
    }

    /**
     * Prefers a copy in internal storage and falls back to the bundled asset of the same name. It
     * then runs the text through decryptPayload, so a decoding failure returns "" while a read
     * failure shows a Toast and returns null.
     */
    public static String readConfigText(AppCompatActivity context, String fileName) {
        BufferedReader br = null;
        try {
            File file = new File(context.getFilesDir(), fileName);
            StringBuilder stringBuilder = new StringBuilder();
            char[] buffer = new char[1024];
            if (file.exists()) {
                br = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
            } else {
                br = new BufferedReader(new InputStreamReader(context.getAssets().open(fileName)));
            }
            int bytesRead = 0;
            while ((bytesRead = br.read(buffer, 0, 1024)) > 0) {
                stringBuilder.append(buffer, 0, bytesRead);
            }
            return decryptPayload(stringBuilder.toString());
        } catch (Exception e) {
            String errorPrefix = StringDecryptor.decrypt("", "");
            Toast.makeText(context, errorPrefix + e.getMessage(), Toast.LENGTH_LONG).show();
            return null;
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static String readRawResource(Context context, int resourceId) {
        String charsetName = StringDecryptor.decrypt("", "");
        InputStream inputStream = context.getResources().openRawResource(resourceId);
        // Tokens are concatenated without their delimiter, so every delimiter match is removed
        // from the returned text.
        Scanner scanner = new Scanner(inputStream, charsetName).useDelimiter(StringDecryptor.decrypt("", ""));
        StringBuilder stringBuilder = new StringBuilder();
        while (scanner.hasNext()) {
            stringBuilder.append(scanner.next());
        }
        scanner.close();
        return stringBuilder.toString();
    }

    /**
     * maxBytes is compared with the character count, not bytes, and any value of 0 or below turns
     * the check off. The check runs after each append, so up to one 4096-char buffer may be read
     * before the exception. The input is closed in finally on both success and failure.
     */
    public static String readStreamLimited(InputStream input, long maxBytes, String label) throws IOException {
        try {
            BufferedReader br = new BufferedReader(new InputStreamReader(input));
            StringBuilder sb = new StringBuilder();
            char[] buffer = new char[4096];
            int bytesRead = 0;
            while ((bytesRead = br.read(buffer, 0, buffer.length)) > 0) {
                sb.append(buffer, 0, bytesRead);
                if (maxBytes > 0 && sb.length() > maxBytes) {
                    throw new SizeLimitException(label, maxBytes);
                }
            }
            return sb.toString();
        } finally {
            input.close();
        }
    }

    /**
     * The message is built from a localized format string, filled with the label and the limit.
     */
    public static class SizeLimitException extends IOException {
        public SizeLimitException(String target, long maxBytes) {
            super(String.format(PrideVexApplication.getResourceString(StringIds.readLimitExceeded), target, maxBytes));
        }
    }

    /**
     * The Safe wrappers map null or empty input to "" so the native methods only ever receive
     * non-empty strings.
     */
    public static String decodeIdSafe(String value) {
        if (value == null || value.isEmpty()) {
            return "";
        }
        return decodeID(value);
    }

    public static String encodeIdSafe(String value) {
        if (value == null || value.isEmpty()) {
            return "";
        }
        return encodeID(value);
    }

    /**
     * Value stored by storeFixToken and later decrypted by loadKey into the working key.
     */
    public static String getFixToken(Context context) {
        return getServiceFixTokenAK(context);
    }

    public static String decodeDexSafe(String value) {
        if (value == null || value.isEmpty()) {
            return "";
        }
        return Dex(value);
    }

    public static String decodeDezSafe(String value) {
        if (value == null || value.isEmpty()) {
            return "";
        }
        return Dez(value);
    }

    private static native String getServiceFixTokenAK(Context context);

    private static native String decodeID(String value);
    private static native String encodeID(String value);
    private static native String Dex(String value);
    private static native String Dez(String value);

    /**
     * Hex-encodes the key with the custom alphabet and keeps the first four characters, i.e. the
     * first two key bytes; a key shorter than two bytes throws.
     */
    public static String getKeyPrefix() {
        String key = loadKey();
        return toHex(key).substring(0, 4);
    }

    /**
     * Three stages: the native Dex decode, XXTEA from Base64 keyed by the four-char prefix, then
     * the double scramble decode. Any exception, or an empty XXTEA result, yields "".
     */
    public static String decryptPayload(String payload) {
        try {
            String rawPayload = decodeDexSafe(payload);
            String prefix = getKeyPrefix();
            String decoded = XxteaCipher.decryptFromBase64(rawPayload, prefix);
            if (!decoded.isEmpty()) return decryptWithKey(decoded);
        } catch (Exception ignored) {
        }
        return "";
    }

    public static String decryptWithKey(String payload) {
        ScrambleCipher scrambleCipher = new ScrambleCipher();
        scrambleCipher.setKey(new ScrambleKey());
        // The prefix must parse as a decimal integer; otherwise NumberFormatException propagates,
        // which decryptPayload catches and turns into "".
        int shift = Integer.parseInt(getKeyPrefix());
        String deScrambled;
        deScrambled = scrambleCipher.decode(payload, shift);
        // The decode is applied twice with the same shift, so the payload is expected to have been
        // encoded twice.
        deScrambled = scrambleCipher.decode(deScrambled, shift);
        return deScrambled;
    }

    public static String decodeId(String text) {
        return decodeIdSafe(text);
    }

    public static String toHex(String input) {
        return bytesToHex(input.getBytes());
    }

    public static String loadKey() {
        try {
            // Reads the token saved by storeFixToken and decrypts it with a key stored as
            // alphabet-hex in CipherUtil; failures, including null prefs, are rethrown unchecked.
            String encryptedKey = prefs.getString(StringConstants.fixTokenKey, StringDecryptor.decrypt("", ""));
            String keyHex = CipherUtil.encodedKey;
            String keyAscii = fromAlphabetHex(keyHex);
            return CipherUtil.decrypt(encryptedKey, keyAscii);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static String getKey() {
        return loadKey();
    }

    /**
     * Each character pair becomes one byte: the positions of the two characters in the alphabet
     * give the high and low nibbles. For example, positions 3 and 10 give 3*16+10 = 58. An odd
     * trailing character is ignored because byteLength rounds down.
     */
    public static String fromAlphabetHex(String hex) {
        String alphabet = CipherUtil.hexAlphabet;
        char[] hexChars = hex.toCharArray();
        int byteLength = hex.length() / 2;
        byte[] bytes = new byte[byteLength];
        for (int i = 0; i < byteLength; i++) {
            int high = alphabet.indexOf(hexChars[i * 2]);
            int low = alphabet.indexOf(hexChars[i * 2 + 1]);
            bytes[i] = (byte) ((high * 16 + low) & 0xFF);
        }
        return new String(bytes);
    }

    /**
     * Inverse of fromAlphabetHex for the same alphabet. Masking before shifting avoids sign
     * extension: byte -1 gives index 15 for both nibbles.
     */
    public static String bytesToHex(byte[] bytes) {
        char[] hexArray = CipherUtil.hexAlphabet.toCharArray();
        StringBuilder sb = new StringBuilder();

        for (byte b : bytes) {
            sb.append(hexArray[(b & 0xF0) >> 4]);
            sb.append(hexArray[b & 0x0F]);
        }

        return sb.toString();
    }

    public static String scrambleValue(String input) {
        return scrambleText(input);
    }

    // Сдвигает латинские буквы на 7 позиций; буквы без регистра пропускаются.
    public static String rotateLetters(String text) {
        StringBuilder rotated = new StringBuilder();

        for (char ch : text.toCharArray()) {
            if (Character.isLetter(ch)) {
                char base;
                if (Character.isUpperCase(ch)) {
                    base = 'A';
                } else if (Character.isLowerCase(ch)) {
                    base = 'a';
                } else {
                    continue;
                }
                // Wraps within the alphabet, e.g. 'z' gives (25+7)%26 = 6, which is 'g'.
                rotated.append((char) ((ch - base + 7) % 26 + base));
            } else {
                rotated.append(ch);
            }
        }
        return rotated.toString();
    }

    /**
     * XORs with the key character cycled by index, then rotates the result if it lands in a digit
     * or letter range. Example: 'A' (65) XOR '1' (49) = 112, which is 'p'; (15+18)%26 = 7 gives
     * 'h'. Results outside these ranges are kept as they are.
     */
    public static char scrambleChar(char ch, int index, String key) {
        char keyChar = key.charAt(index % key.length());
        int result = ch ^ keyChar;

        if (result >= '0' && result <= '9') {
            result = ((result - '0' + 6) % 10) + '0';
        } else if (result >= 'a' && result <= 'z') {
            result = ((result - 'a' + 18) % 26) + 'a';
        } else if (result >= 'A' && result <= 'Z') {
            result = ((result - 'A' + 18) % 26) + 'A';
        }

        return (char) result;
    }

    // СКРАМБЛЕР
    public static String scrambleText(String input) {
        StringBuilder scrambled = new StringBuilder();
        // Throws StringIndexOutOfBoundsException if the stored key has fewer than four characters;
        // unscrambleText builds the identical key so the two stay paired.
        String key = StringDecryptor.decrypt("", "") + getKey().substring(0, 4).toUpperCase();

        for (int i = 0; i < input.length(); i++) {
            char ch = input.charAt(i);
            scrambled.append(scrambleChar(ch, i, key));
        }

        return scrambled.toString();
    }

    /**
     * Функция обратная scrambleChar(char ch, int index, String key)
     */
    public static char unscrambleChar(char ch, int index, String key) {
        // Undoes the rotation first, because scrambleChar rotated after the XOR. Adding 4 of 10
        // and 8 of 26 cancels the +6 and +18. Example: 'h' gives (7+8)%26 = 15, which is 'p', and
        // 112 XOR 49 = 65, which is 'A'.
        char keyChar = key.charAt(index % key.length());
        int result = ch;

        if (ch >= '0' && ch <= '9') {
            result = ((ch - '0' + 4) % 10) + '0';
        } else if (ch >= 'a' && ch <= 'z') {
            result = ((ch - 'a' + 8) % 26) + 'a';
        } else if (ch >= 'A' && ch <= 'Z') {
            result = ((ch - 'A' + 8) % 26) + 'A';
        }

        result ^= keyChar; // XOR обратная операция
        return (char) result;
    }

    // Функция обратная scrambleText.
    public static String unscrambleText(String scrambled) {
        StringBuilder unscrambled = new StringBuilder();
        // Must match the key in scrambleText exactly, index for index, or the XOR does not cancel.
        String key = StringDecryptor.decrypt("", "") + getKey().substring(0, 4).toUpperCase();

        for (int i = 0; i < scrambled.length(); i++) {
            char ch = scrambled.charAt(i);
            unscrambled.append(unscrambleChar(ch, i, key));
        }

        return unscrambled.toString();
    }


}
