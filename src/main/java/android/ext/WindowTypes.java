package android.ext;

import android.os.Build;
import android.view.WindowManager;

public class WindowTypes {
    /** The window type of the app's overlay windows. */
    public static int getOverlayType() {
        return Build.VERSION.SDK_INT >= 26
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
    }
}
