/*
 * Renders a view tree into a PNG file and lists the texts a user would see, including Compose
 * text.
 */
package testutil

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.io.File

/** What a person sees of a view tree: a PNG of it, and its visible text (Views and Compose). */
object Screen {
    fun png(view: View, file: File) {
        // Each side is at least 1 px, because a bitmap cannot be 0 px wide or high.
        val bitmap = Bitmap.createBitmap(maxOf(view.width, 1), maxOf(view.height, 1), Bitmap.Config.ARGB_8888)
        // The white fill shows behind transparent areas.
        bitmap.eraseColor(Color.WHITE)
        view.draw(Canvas(bitmap))
        file.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    fun visibleText(view: View): List<String> = when {
        // isShown is false if the view or any ancestor is hidden, so hidden subtrees add nothing.
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotEmpty() }
        // ComposeView is a ViewGroup, so it must be checked first, or its Compose text would be
        // missed.
        view is androidx.compose.ui.platform.ComposeView -> Compose.texts(view)
        view is ViewGroup -> (0 until view.childCount).flatMap { visibleText(view.getChildAt(it)) }
        else -> emptyList()
    }
}
