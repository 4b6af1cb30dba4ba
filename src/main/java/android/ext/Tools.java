package android.ext;

import android.app.AlertDialog;
import android.content.Context;
import android.fix.R;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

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

    public static String getPackageName() {
        return context.getPackageName();
    }

    /** A short toast, from any thread. */
    public static void showToast(String text) {
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, text, Toast.LENGTH_SHORT).show());
    }

    public static int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /** A large-text alert in an overlay window, from any thread. */
    public static void alertBigText(String text, int type) {
        ThreadManager.runOnUiThread(() -> {
            Context themed = new ContextThemeWrapper(context, R.style.Theme_MyApp);
            TextView view = new TextView(themed);
            view.setText(text);
            view.setTextSize(18);
            view.setTextIsSelectable(true);
            int padding = dp2px(20);
            view.setPadding(padding, padding, padding, padding);
            ScrollView scroll = new ScrollView(themed);
            scroll.addView(view);
            AlertDialog dialog = new AlertDialog.Builder(themed).setView(scroll).setPositiveButton("确定", null).create();
            dialog.getWindow().setType(WindowTypes.getOverlayType());
            dialog.show();
        });
    }

    /** The alert with the error's message under the text. */
    public static void alertBigText(String text, Throwable error, int type) {
        alertBigText(text + "\n" + error.getMessage(), type);
    }
}
