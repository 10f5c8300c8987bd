/*
 * A one-method callback that hands the JSONObject a dialog has built back to its caller.
 */
package unnamed;

import org.json.JSONObject;

// Receives the entry a config dialog has built when its save button is pressed.
public interface ConfigCallback {
    void onConfigReady(JSONObject config);
}
