/*
 * Subclasses give the arguments and an optional start hook. run builds the command from the
 * executable's path in the native library folder plus those arguments, starts it with output and
 * errors written to a log file in the cache folder, and waits for it to end. The finally block
 * destroys the process however run ends, including on interrupt or a failure after the start.
 */
package app.pridevex.vpncore.privatesocialv2ray.core.vpnutils;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.List;

import unnamed.Logger;

/**
 * A thread that runs one of the executables shipped in the app's native library folder until it ends or the
 * thread is interrupted, which stops it. An executable that cannot be started (missing) is logged.
 */
abstract class ExecutableThread extends Thread {
    public final Context context;
    public final String executableName;
    /**
     * Volatile because it is set on this thread and may be read from other threads while the
     * executable runs.
     */
    public volatile Process process;

    ExecutableThread(Context context, String executableName) {
        this.context = context;
        this.executableName = executableName;
    }

    public File getExecutable() {
        return new File(context.getApplicationInfo().nativeLibraryDir, executableName);
    }

    /**
     * @return The arguments the executable is run with
     */
    public abstract List<String> buildArguments() throws IOException;

    /**
     * Called once the executable runs.
     */
    public void onStarted() throws InterruptedException {
    }

    @Override
    public void run() {
        try {
            List<String> command = buildArguments();
            // Inserting at index 0 needs a modifiable list, so buildArguments must not return a
            // fixed-size one.
            command.add(0, getExecutable().getAbsolutePath());
            // The log file is named after the executable, and each start replaces it.
            process = new ProcessBuilder(command)
                    .redirectErrorStream(true)
                    .redirectOutput(new File(context.getCacheDir(), executableName + ".log"))
                    .start();
            onStarted();
            process.waitFor();
        } catch (IOException e) {
            Logger.log(e.toString());
        } catch (InterruptedException stopped) {
            // interrupt() stops the executable below
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
    }
}
