/*
 * Holds a code and two object slots whose roles depend on the code. For 12, arg is the MainSwitch
 * to show. For 18 and 20, target is the object whose view is built and arg is the monitor a script
 * thread waits on. run switches on the code, and any other code does nothing.
 */
package uitask;

import android.ext.MainService;
import android.ext.Tools;
import android.ext.WindowTypes;
import android.fix.floating.FloatingManager;
import android.fix.floating.view.MainSwitch;
import android.fix.floating.view.ThreadListView;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * The UI tasks of the script bridge. 12: show a MainSwitch in its own overlay window (the script does
 * not wait). 18: build a MainSwitch's view; 20: build a ThreadListView's view; both then release the
 * lock the script waits on, also when building fails.
 */
public class UiRunnable implements Runnable {
    private final int code;
    /**
     * Only read for codes 18 and 20, where it is cast to MainSwitch or ThreadListView to match the
     * code.
     */
    private final Object target;
    private final Object arg;
    private final boolean flag;

    public UiRunnable(int code, Object target, Object arg) {
        this(code, target, arg, false);
    }

    public UiRunnable(int code, Object target, Object arg, boolean flag) {
        this.code = code;
        this.target = target;
        this.arg = arg;
        this.flag = flag;
    }

    @Override
    public void run() {
        switch (code) {
            case 12:
                showSwitchPanel((MainSwitch) arg);
                break;
            case 18:
            case 20:
                try {
                    if (code == 18) {
                        ((MainSwitch) target).buildView();
                    } else {
                        ((ThreadListView) target).buildView();
                    }
                } catch (RuntimeException e) {
                    // A build failure is shown as an alert instead of being thrown, so execution
                    // still reaches the finally block.
                    Tools.alertBigText("界面错误", e, 1);
                } finally {
                    // notifyAll requires holding arg's monitor. The block runs on success and on
                    // failure, so the waiting script always wakes.
                    synchronized (arg) {
                        arg.notifyAll();
                    }
                }
                break;
        }
    }

    private static void showSwitchPanel(MainSwitch mainSwitch) {
        FloatingManager manager = FloatingManager.getInstance(MainService.context);
        // The view that buildView returns gets a white background, 12dp padding on each side and a
        // close button added as its last child.
        LinearLayout panel = mainSwitch.buildView();
        panel.setBackgroundColor(0xFFFFFFFF);
        int padding = Tools.dp2px(12);
        panel.setPadding(padding, padding, padding, padding);
        Button close = new Button(MainService.context);
        close.setText("关闭");
        // Closing removes the panel's whole window from the manager, not just the button.
        close.setOnClickListener(v -> manager.removeView(panel));
        panel.addView(close);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowTypes.getOverlayType(), WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        // FLAG_NOT_FOCUSABLE above keeps key input with the window behind, and this gravity
        // centres the panel on screen.
        params.gravity = Gravity.CENTER;
        manager.addView(panel, params);
    }
}
