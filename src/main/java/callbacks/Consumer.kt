package callbacks

import android.content.res.Configuration
import android.view.View
import androidx.window.layout.FoldingFeature
import androidx.window.layout.WindowLayoutInfo
import com.bralenia.run.MainActivity

/**
 * Follows the window's layout: a vertical fold splits the screen there into settings and list; with no
 * such fold, a landscape window splits at half its width and a portrait one goes back to one pane.
 */
class Consumer(private val activity: MainActivity) : androidx.core.util.Consumer<WindowLayoutInfo> {
    override fun accept(value: WindowLayoutInfo) {
        val fold = value.displayFeatures.filterIsInstance<FoldingFeature>()
            .firstOrNull { it.orientation == FoldingFeature.Orientation.VERTICAL }
        val root = activity.rootLayout
        val left = IntArray(2).also { root.getLocationInWindow(it) }[0]
        val twoPanes = fold != null || activity.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        activity.fragmentFrame.visibility = if (twoPanes) View.VISIBLE else View.GONE
        activity.fragmentContainer.visibility = if (twoPanes) View.VISIBLE else View.GONE
        when {
            fold != null -> MainActivity.switchTab(activity, left + root.width - fold.bounds.left, fold.bounds.width())
            twoPanes -> MainActivity.switchTab(activity, root.width / 2, 0)
            else -> activity.guideline.setGuidelineEnd(0)
        }
    }
}
