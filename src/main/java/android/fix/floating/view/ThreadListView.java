/*
 * Turns the Items the caller supplies through setDataList into a vertical LinearLayout, one row
 * per item. Each row has a bold title and a subtitle stacked on the left and a stop button on the
 * right. getView returns the layout from the last buildView call, or null if buildView has not run
 * yet.
 */
package android.fix.floating.view;

import android.content.Context;
import android.ext.ScriptThread;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.luaj.vm2.Globals;
import org.luaj.vm2.Varargs;

import java.util.ArrayList;

/** The running script threads, a row each at its position: the script's name, the thread's name and a stop button. */
public class ThreadListView {
    public static class Item {
        ScriptThread thread;
        String title;
        String subTitle;
        /**
         * A wanted row index, not a count. buildView limits it to the number of rows already
         * added.
         */
        int size;

        public void setThread(ScriptThread thread) {
            this.thread = thread;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setSubTitle(String subTitle) {
            this.subTitle = subTitle;
        }

        public void setSize(int size) {
            this.size = size;
        }
    }

    private final Context context;
    private final Varargs args;
    private ArrayList<Item> dataList = new ArrayList<>();
    private Globals luaGlobals;
    private LinearLayout view;

    public ThreadListView(Context context, Varargs args) {
        this.context = context;
        this.args = args;
    }

    public void setDataList(ArrayList<Item> dataList) {
        this.dataList = dataList;
    }

    public void setLuaGlobals(Globals luaGlobals) {
        this.luaGlobals = luaGlobals;
    }

    public LinearLayout getView() {
        return view;
    }

    /** Builds the list on the UI thread; a row's stop button interrupts its thread, which ends the script. */
    public LinearLayout buildView() {
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        for (Item item : dataList) {
            LinearLayout row = new LinearLayout(context);
            row.setGravity(Gravity.CENTER_VERTICAL);
            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(LinearLayout.VERTICAL);
            TextView title = new TextView(context);
            title.setText(item.title);
            title.setTypeface(Typeface.DEFAULT_BOLD);
            TextView subTitle = new TextView(context);
            subTitle.setText(item.subTitle);
            texts.addView(title);
            texts.addView(subTitle);
            // With a width of 0 and a weight of 1, the text column fills whatever width the button
            // leaves.
            row.addView(texts, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            Button stop = new Button(context);
            stop.setText("停止");
            // The lambda captures this row's item, so the tap interrupts the thread that item held
            // when the view was built.
            stop.setOnClickListener(v -> item.thread.interrupt());
            row.addView(stop);
            // Insertion index is min(size, rows so far). For example, two items with size 0 put
            // the second row above the first. One item with size 5 after a single row goes to
            // index 1, which is the end.
            list.addView(row, Math.min(item.size, list.getChildCount()));
        }
        // Kept so getView can return the same layout later.
        view = list;
        return list;
    }
}
