/*
 * Passes a title and a message on to SystemInfo.showToast, which shows them together as one long
 * toast.
 */
package unnamed;

/**
 * Messages to the user about the app's own work (such as loading the default configuration).
 */
public class Messages {

    public static void show(String title, String message) {
        SystemInfo.showToast(title, message);
    }
}
