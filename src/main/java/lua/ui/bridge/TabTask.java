package lua.ui.bridge;

import android.ext.MainService;
import android.ext.Tools;
import android.fix.floating.view.MainTab;
import android.view.View;
import android.view.ViewGroup;

import org.luaj.vm2.LuaError;
import org.luaj.vm2.Varargs;

/**
 * The UI task of gg.mainTab (code 5: fixed tabs) and gg.mainTab1 (code 6: scrollable tabs): builds the
 * MainTab from the titles (argument 1) over the view (argument 2), stores it in the function's tab and
 * releases the lock, also when building fails.
 */
public class TabTask implements Runnable {
    private final MainTabFunction function;
    private final Varargs args;
    private final Object lock;
    private final int code;

    public TabTask(MainTabFunction function, Varargs args, Object lock, int code) {
        this.function = function;
        this.args = args;
        this.lock = lock;
        this.code = code;
    }

    @Override
    public void run() {
        try {
            View content = (View) args.checkuserdata(2);
            if (content.getParent() != null) {
                ((ViewGroup) content.getParent()).removeView(content);
            }
            function.tab = new MainTab(MainService.context, args.checktable(1), content, function.order, code == 6);
        } catch (LuaError e) {
            function.tab = null;
            Tools.alertBigText("选项卡错误", e, 1);
        } finally {
            synchronized (lock) {
                lock.notifyAll();
            }
        }
    }
}
