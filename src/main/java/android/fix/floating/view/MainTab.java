package android.fix.floating.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.material.tabs.TabLayout;

import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;

/**
 * A tab bar over a script's view: one tab per title of the table (1..n), fixed or scrollable. The
 * selected tab (1-based) is kept in the function's order table as order.selected.
 */
public class MainTab extends LinearLayout {
    private final LuaTable order;

    public MainTab(Context context, LuaTable titles, View content, LuaTable order, boolean scrollable) {
        super(context);
        this.order = order;
        setOrientation(VERTICAL);
        TabLayout tabs = new TabLayout(context);
        tabs.setTabMode(scrollable ? TabLayout.MODE_SCROLLABLE : TabLayout.MODE_FIXED);
        for (int i = 1; i <= titles.length(); i++) {
            tabs.addTab(tabs.newTab().setText(titles.get(i).checkjstring()));
        }
        order.set("selected", titles.length() > 0 ? 1 : 0);
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                order.set("selected", tab.getPosition() + 1);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        addView(tabs, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** The selected tab, 1-based (0 with no tabs). */
    public int getSelected() {
        return order.get("selected").toint();
    }
}
