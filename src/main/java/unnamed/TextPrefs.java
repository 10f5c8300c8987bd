/*
 * Reads and writes strings under keys the caller chooses. Writes use apply, which updates the
 * in-memory values at once and saves to disk in the background.
 */
package unnamed;

import android.content.SharedPreferences;

/**
 * Text values of the main screen kept in the given preferences.
 */
public class TextPrefs {

    public final SharedPreferences prefs;

    public TextPrefs(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public void putValue(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public String getValue(String key) {
        // A key that was never written reads as an empty string, not null.
        return prefs.getString(key, "");
    }
}
