package unnamed;

import android.content.SharedPreferences;

/**
 * Holds the preferences the main screen hands it.
 */
public class EncryptedPrefs {

    public static SharedPreferences prefs;

    public EncryptedPrefs(SharedPreferences prefs) {
        EncryptedPrefs.prefs = prefs;
    }
}
