/*
 * Constructing a PrefsHolder replaces the static prefs that every reader shares, so the last one
 * constructed wins.
 */
package unnamed;

import android.content.SharedPreferences;

/**
 * Holds the preferences the main screen hands it.
 */
public class PrefsHolder {

    public static SharedPreferences prefs;

    public PrefsHolder(SharedPreferences prefs) {
        PrefsHolder.prefs = prefs;
    }
}
