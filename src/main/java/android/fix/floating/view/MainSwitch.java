package android.fix.floating.view;

import android.content.Context;
import android.ext.ScriptHost;
import android.widget.LinearLayout;

import com.google.android.material.materialswitch.MaterialSwitch;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LuaFunction;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;

import java.util.ArrayList;

/**
 * A script's list of labelled switches. Each starts from its item's check state; switching one writes
 * the state back to the item's table as isCheck and calls the item's func with it, off the UI thread.
 */
public class MainSwitch {
    public static class Item {
        boolean check;
        LuaTable table;
        String title;
        LuaFunction func;

        public void setCheck(boolean check) {
            this.check = check;
        }

        public void setTable(LuaTable table) {
            this.table = table;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setFunc(LuaFunction func) {
            this.func = func;
        }
    }

    private final Context context;
    private final Varargs args;
    private final ScriptHost luaHost;
    private ArrayList<Item> dataList = new ArrayList<>();
    private Globals luaGlobals;
    private LinearLayout view;

    public MainSwitch(Context context, Varargs args, ScriptHost luaHost) {
        this.context = context;
        this.args = args;
        this.luaHost = luaHost;
    }

    public void setDataList(ArrayList<Item> dataList) {
        this.dataList = dataList;
    }

    public void setLuaGlobals(Globals luaGlobals) {
        this.luaGlobals = luaGlobals;
    }

    /** The built list, or null before buildView ran. */
    public LinearLayout getView() {
        return view;
    }

    /** Builds the list on the UI thread. */
    public LinearLayout buildView() {
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        for (Item item : dataList) {
            MaterialSwitch button = new MaterialSwitch(context);
            button.setText(item.title);
            button.setChecked(item.check);
            button.setOnCheckedChangeListener((b, checked) -> {
                item.check = checked;
                item.table.set("isCheck", LuaValue.valueOf(checked));
                luaHost.call(item.func, LuaValue.valueOf(checked));
            });
            list.addView(button);
        }
        view = list;
        return list;
    }
}
