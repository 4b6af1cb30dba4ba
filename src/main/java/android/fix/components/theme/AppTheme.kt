/*
 * Gives components one theme object: colours and typography are read from the enclosing
 * MaterialTheme on each access, while size, shape and spacing are fixed instances created once.
 */
package android.fix.components.theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Dp

/** The components' theme: colours and type from the surrounding MaterialTheme, fixed sizes, shapes and spacings. */
object AppTheme {
    val colors: AppColors
        @Composable @ReadOnlyComposable
        get() = MaterialTheme.colorScheme.run {
            // Argument order matters here: surfaceContainer fills the container field, so
            // components asking for container get the scheme's surfaceContainer.
            AppColors(primary, secondaryContainer, onPrimary, surfaceContainer, onSurfaceVariant)
        }
    val typography: Typography
        @Composable @ReadOnlyComposable
        get() = MaterialTheme.typography
    /**
     * These are created once with their defaults; for example, s48 is 48dp and r200 rounds corners
     * by 8dp.
     */
    val size = AppSize()
    val shape = AppShape()
    val spacing = AppSpacing()
}

class AppColors(
    val primary: Color,
    val secondaryContainer: Color,
    val onPrimary: Color,
    val container: Color,
    val onSurfaceVariant: Color,
)

class AppSize(val s48: Dp = Dp(48f))

class AppShape(val r200: Shape = RoundedCornerShape(Dp(8f)))

class AppSpacing(val s300: Dp = Dp(12f), val s400: Dp = Dp(16f))
