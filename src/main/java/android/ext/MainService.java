package android.ext;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.fix.R;
import android.os.IBinder;
import android.view.ContextThemeWrapper;

import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;

import java.io.File;

/**
 * The app's script service. Started with an Intent whose extra "file" names a Lua file, it runs that
 * file on a ScriptThread with its own ScriptHost.
 */
public class MainService extends Service {
    /** The Material3-themed context that script panels are built with. */
    public static Context context;
    public static MainService instance;
    /** gg.threadTable of every script: {name = ..., this = ScriptThread} for each running script thread. */
    public static final LuaTable threadTable = new LuaTable();

    @Override
    public void onCreate() {
        super.onCreate();
        Tools.init(this);
        context = new ContextThemeWrapper(this, R.style.Theme_MyApp);
        instance = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String file = intent == null ? null : intent.getStringExtra("file");
        if (file != null) {
            new ScriptHost().start(new File(file));
        }
        return START_NOT_STICKY;
    }

    /** Stops the running script threads and empties gg.threadTable. */
    public void clearThread() {
        synchronized (threadTable) {
            for (int i = 1; i <= threadTable.length(); i++) {
                ((Thread) threadTable.get(i).get("this").checkuserdata()).interrupt();
            }
            for (int i = threadTable.length(); i >= 1; i--) {
                threadTable.set(i, LuaValue.NIL);
            }
        }
    }

    /**
     * Stand-in for the host side's hotkey watch (the volume-key shortcut of the host program, which is
     * not part of this app): it does nothing.
     */
    public void startHotkeyDetection() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
