package android.fix.floating.utils.bean;

import android.content.Context;
import android.util.TypedValue;

public class ThemeUtils {
    /** The colour that the context's theme gives the attribute. */
    public static int getThemeColor(Context context, int attr) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(attr, value, true);
        return value.resourceId != 0 ? context.getColor(value.resourceId) : value.data;
    }
}
