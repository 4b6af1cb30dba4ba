package android.ext;

import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.VarArgFunction;

/** A function of the `gg` table: Lua's call goes to invoke2. */
public abstract class LuaApiFunction extends VarArgFunction {
    @Override
    public Varargs invoke(Varargs args) {
        return invoke2(args);
    }

    public abstract Varargs invoke2(Varargs args);

    public abstract int getMaxArgs();

    public abstract String usage();
}
