/*
 * Keeps one 48dp icon in its own overlay window at the screen's left edge, centred vertically, and
 * lets the caller switch it on and off. The window is added to the FloatingManager only on the
 * first show; after that, show and hide only change the icon's visibility, so the window stays
 * attached while hidden. setFloatingView must run before the icon is tapped, because the click
 * handler uses the stored rail.
 */
package android.fix.floating.view;

import android.content.Context;
import android.ext.Tools;
import android.ext.WindowTypes;
import android.fix.R;
import android.fix.floating.FloatingManager;
import android.fix.rail.MainRail;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

/** The small overlay icon a hidden MainRail leaves on screen; a tap shows the rail again. */
public class MinimizeView {
    private final ImageView icon;
    private final WindowManager.LayoutParams params;
    private final FloatingManager windowManager;
    private MainRail rail;
    /**
     * Set after the first addView, so later show calls do not add the same view to the window
     * manager again.
     */
    private boolean added;

    public MinimizeView(Context context) {
        windowManager = FloatingManager.getInstance(context);
        icon = new ImageView(context);
        icon.setImageResource(R.drawable.rail_default_icon);
        icon.setContentDescription("显示悬浮窗");
        // The rail is read when the tap happens, so the last rail passed to setFloatingView is the
        // one shown.
        icon.setOnClickListener(v -> rail.show());
        int size = Tools.dp2px(48);
        params = new WindowManager.LayoutParams(size, size, WindowTypes.getOverlayType(),
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
    }

    public void setFloatingView(MainRail rail) {
        this.rail = rail;
    }

    public void show() {
        if (!added) {
            windowManager.addView(icon, params);
            added = true;
        }
        icon.setVisibility(View.VISIBLE);
    }

    public void hide() {
        // GONE hides the icon but leaves its window attached; the next show only makes it visible
        // again.
        icon.setVisibility(View.GONE);
    }
}
