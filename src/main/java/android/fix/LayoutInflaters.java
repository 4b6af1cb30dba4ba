package android.fix;

import android.ext.Tools;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class LayoutInflaters {
    /** Inflates a layout for an overlay window, in the app's Material3 theme. */
    public static View inflateStatic(int layout, ViewGroup root) {
        return LayoutInflater.from(new ContextThemeWrapper(Tools.getContext(), R.style.Theme_MyApp)).inflate(layout, root);
    }
}
