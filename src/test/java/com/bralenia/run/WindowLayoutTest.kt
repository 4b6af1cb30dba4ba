/*
 * Checks the dual-pane layout MainActivity builds when a vertical fold is reported. Before each
 * test, WindowInfoTracker is replaced by a decorator whose layout flow is the shared flow below.
 * Tests emit fold or empty layouts into that flow and settle Compose, then read the fragments, the
 * guideline and the containers. After each test the tracker is reset.
 */
package com.bralenia.run

import android.app.Activity
import android.graphics.Rect
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.window.layout.FoldingFeature
import androidx.window.layout.WindowInfoTracker
import androidx.window.layout.WindowInfoTrackerDecorator
import androidx.window.layout.WindowLayoutInfo
import com.bralenia.run.fragment.ListFragment
import com.bralenia.run.fragment.SettingsFragment
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.Flow
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSettings
import testutil.Compose

@RunWith(RobolectricTestRunner::class)
class WindowLayoutTest {
    /**
     * With replay 1, tryEmit succeeds even while nothing collects, and the latest layout is
     * delivered to the next collector.
     */
    private val layouts = MutableSharedFlow<WindowLayoutInfo>(replay = 1)

    /** A vertical hinge as a test device would report it. */
    private class Fold(override val bounds: Rect) : FoldingFeature {
        override val isSeparating = true
        override val occlusionType = FoldingFeature.OcclusionType.FULL
        override val orientation = FoldingFeature.Orientation.VERTICAL
        override val state = FoldingFeature.State.FLAT
    }

    @Before
    fun trackTestLayouts() {
        ShadowSettings.setCanDrawOverlays(true)
        // The decorator ignores the real tracker, so every activity gets the test's flow.
        WindowInfoTracker.overrideDecorator(object : WindowInfoTrackerDecorator {
            override fun decorate(tracker: WindowInfoTracker) = object : WindowInfoTracker {
                override fun windowLayoutInfo(activity: Activity): Flow<WindowLayoutInfo> = layouts
            }
        })
    }

    @After
    fun reset() = WindowInfoTracker.reset()

    @Test
    fun verticalFoldPutsSettingsAndListSideBySide() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        val width = activity.rootLayout.width
        // The fold is 20 px wide, centred on the root; if the root were 480 px wide, its bounds
        // would be 230 to 250.
        layouts.tryEmit(WindowLayoutInfo(listOf(Fold(Rect(width / 2 - 10, 0, width / 2 + 10, 400)))))
        Compose.settle()
        val frame = activity.supportFragmentManager.findFragmentById(R.id.fragment_frame)
        assertTrue(frame is SettingsFragment)
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.fragment_container) is ListFragment)
        assertEquals(View.VISIBLE, activity.fragmentContainer.visibility)
        // With that 480 px example, the guideline sits at 230, the list container starts at 250
        // and the settings pane is 230 px wide.
        assertEquals(width / 2 - 10, activity.guideline.left)
        assertEquals(width / 2 + 10, activity.fragmentContainer.left)
        assertEquals(width / 2 - 10, frame!!.requireView().width)
        assertEquals(R.id.nav_setting, activity.bottomNavigation.selectedItemId)

        // Once the activity is stopped nothing collects the flow any more, so collection is tied
        // to the started state.
        controller.pause().stop()
        Compose.settle()
        assertEquals(0, layouts.subscriptionCount.value)
    }

    @Test
    fun afterThePermissionScreenTheLayoutIsCollected() {
        ShadowSettings.setCanDrawOverlays(false)
        // Notifications are granted but overlays are not, so the permission screen comes first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.POST_NOTIFICATIONS")
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        ShadowSettings.setCanDrawOverlays(true)
        // Pausing and resuming after granting the overlay permission makes the activity check
        // permissions again.
        controller.pause().resume()
        Compose.settle()
        // Taps the Compose button with this label to leave the permission screen; only then is the
        // fold expected to produce the settings pane.
        Compose.tap(controller.get().window.decorView, "启动AGG")
        val activity = controller.get()
        val width = activity.rootLayout.width
        layouts.tryEmit(WindowLayoutInfo(listOf(Fold(Rect(width / 2 - 10, 0, width / 2 + 10, 400)))))
        Compose.settle()
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.fragment_frame) is SettingsFragment)
    }

    @Test
    fun noFoldGoesBackToOnePane() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val width = activity.rootLayout.width
        layouts.tryEmit(WindowLayoutInfo(listOf(Fold(Rect(width / 2 - 10, 0, width / 2 + 10, 400)))))
        Compose.settle()
        // An empty layout after a fold hides both panes, sets guideEnd back to 0 and shows the
        // pager again.
        layouts.tryEmit(WindowLayoutInfo(emptyList()))
        Compose.settle()
        assertEquals(View.GONE, activity.fragmentContainer.visibility)
        assertEquals(View.GONE, activity.fragmentFrame.visibility)
        assertEquals(0, (activity.guideline.layoutParams as ConstraintLayout.LayoutParams).guideEnd)
        assertTrue(activity.viewPager.isShown)
    }
}
