package android.ext;

import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;

import java.io.File;

/**
 * The thread that runs one script. While it runs, gg.threadTable holds {name = script name, this = thread}
 * for it at keys 1..n. A Lua error is reported through Tools.alertBigText and ends only this script.
 */
public class ScriptThread extends Thread {
    private final ScriptHost host;
    private final File file;

    public ScriptThread(ScriptHost host, File file) {
        super("script-" + file.getName());
        this.host = host;
        this.file = file;
    }

    @Override
    public void run() {
        LuaTable threads = MainService.threadTable;
        LuaTable entry = new LuaTable();
        entry.set("name", file.getName());
        entry.set("this", LuaValue.userdataOf(this));
        synchronized (threads) {
            threads.insert(threads.length() + 1, entry);
        }
        try {
            host.globals.loadfile(file.getPath()).call();
        } catch (LuaError e) {
            if (!isInterrupted()) {
                Tools.alertBigText("脚本错误", e, 1);
            }
        } finally {
            synchronized (threads) {
                for (int i = 1; i <= threads.length(); i++) {
                    if (threads.get(i) == entry) {
                        threads.remove(i);
                        break;
                    }
                }
            }
        }
    }
}
