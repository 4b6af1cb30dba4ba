package android.ext;

import android.os.Handler;
import android.os.Looper;

public class ThreadManager {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** Runs the task on the main thread: at once when already there, else posted to it. */
    public static void runOnUiThread(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            mainHandler.post(task);
        }
    }
}
