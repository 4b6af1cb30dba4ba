package android.fix.rail;

import android.ext.Tools;

import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaFunction;

/** Work a script hands to a background executor. Code 2: run the Lua body through MainRail.runFunction. */
public class DispatchRunnable implements Runnable {
    private final int code;
    private final LuaFunction body;

    public DispatchRunnable(int code, LuaFunction body) {
        this.code = code;
        this.body = body;
    }

    @Override
    public void run() {
        if (code == 2) {
            try {
                MainRail.runFunction(body);
            } catch (LuaError e) {
                Tools.alertBigText(e.getMessage(), 1);
            }
        }
    }
}
