/*
 * Finds the Compose roots inside a view tree, collects their merged semantics nodes and turns each
 * node into text. node finds the first node whose text matches exactly, and tap and typeInto act
 * on that node. settle advances the main looper clock so posted recompositions and frames run; the
 * helpers that act call it afterwards.
 */
package testutil

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.semantics.getAllSemanticsNodes
import org.robolectric.Shadows.shadowOf
import android.os.Looper

/** Reads and drives Compose content in a view tree through its semantics, as a user would see and touch it. */
object Compose {
    fun settle() {
        // Five 20 ms steps advance the clock by 100 ms in total and run every task due by then,
        // including delayed ones.
        repeat(5) { shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20)) }
    }

    /**
     * Does not look inside a Compose root for further roots.
     */
    fun roots(view: View): List<ViewRootForTest> = when {
        view is ViewRootForTest -> listOf(view)
        view is ViewGroup -> (0 until view.childCount).flatMap { roots(view.getChildAt(it)) }
        else -> emptyList()
    }

    fun nodes(view: View): List<SemanticsNode> =
        roots(view).flatMap { it.semanticsOwner.getAllSemanticsNodes(mergingEnabled = true) }

    fun text(node: SemanticsNode): String =
        (node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            listOfNotNull(node.config.getOrNull(SemanticsProperties.EditableText)?.text)).joinToString(" ")

    fun texts(view: View): List<String> = nodes(view).map { text(it) }.filter { it.isNotEmpty() }

    fun node(view: View, text: String): SemanticsNode =
        nodes(view).firstOrNull { text(it) == text } ?: error("no node '$text' in ${texts(view)}")

    /** A real tap (down and up) at the middle of the node with this text. */
    fun tap(view: View, text: String) {
        // The bounds are in window coordinates, so the events go to the root view and are
        // hit-tested as a real touch.
        val center = node(view, text).boundsInWindow.center
        val root = view.rootView
        val time = SystemClock.uptimeMillis()
        root.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, center.x, center.y, 0))
        // Up comes 50 ms after down at the same point, so it is a short tap.
        root.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, center.x, center.y, 0))
        settle()
    }

    fun typeInto(view: View, text: String, newText: String) {
        // Fails if the node has no SetText action, because the config lookup throws, or if its
        // action is null.
        node(view, text).config[SemanticsActions.SetText].action!!(androidx.compose.ui.text.AnnotatedString(newText))
        settle()
    }
}
