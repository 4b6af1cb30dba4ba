package android.ext;

import android.content.Context;

/** The app's helpers, reachable from any class. */
public class Tools {
    private static Context context;

    /** Keeps the application context; the activity and the script service call it when they are created. */
    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
