/*
 * Sets app-wide state at start. init replaces the StrictMode policy of the calling thread only, so
 * it must run on the main thread to cover the screens.
 */
package unnamed;

import android.content.Context;
import android.os.StrictMode;

/**
 * App-wide setup run first when the app starts.
 */
public class AppBootstrap {

    public static void init(Context context) {
        // the screens reach the network from the main thread (the server checks), as the service allows it
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitNetwork().build());
    }
}
