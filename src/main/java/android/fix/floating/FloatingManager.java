/*
 * Wraps one WindowManager in a lazily created static instance, so every overlay add, move and
 * remove goes through the same service. The first getInstance call fixes the context, and later
 * contexts are ignored.
 */
package android.fix.floating;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;

/** The overlay windows of the app, over the WindowManager of the context it is first asked with. */
public class FloatingManager {
    private static FloatingManager instance;
    private final WindowManager windowManager;

    private FloatingManager(Context context) {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    public static synchronized FloatingManager getInstance(Context context) {
        if (instance == null) {
            instance = new FloatingManager(context.getApplicationContext());
        }
        return instance;
    }

    public void addView(View view, WindowManager.LayoutParams params) {
        windowManager.addView(view, params);
    }

    public void updateViewLayout(View view, WindowManager.LayoutParams params) {
        windowManager.updateViewLayout(view, params);
    }

    public void removeView(View view) {
        // A view that is not attached is skipped, so removing it twice or before addView does
        // nothing.
        if (view.isAttachedToWindow()) {
            windowManager.removeView(view);
        }
    }
}
