/*
 * Launches MainActivity under Robolectric and checks which screen and navigation it shows. The
 * overlay permission is set through ShadowSettings before each launch and stays in effect for
 * later launches within the same test. launch runs the activity's lifecycle to resumed and then
 * settles Compose. The width rules are also checked directly through AdaptiveUtils with chosen
 * widths.
 */
package com.bralenia.run

import android.view.View
import android.widget.TextView
import com.bralenia.run.utils.AdaptiveUtils
import listeners.SelectionListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSettings
import testutil.Compose

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    private fun launch(): MainActivity {
        // setup() drives create, start and resume; settle then runs the Compose frames those steps
        // posted.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        Compose.settle()
        return activity
    }

    /**
     * Unlike Screen.visibleText, this keeps empty strings and does not read Compose content.
     */
    private fun visibleTexts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is android.view.ViewGroup -> (0 until view.childCount).flatMap { visibleTexts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun permissionScreenFirstThenMainScreenAndItsPages() {
        // Without the overlay permission the first screen is the Compose permission list; its card
        // texts are matched by prefix because merged nodes join several texts.
        val start = launch()
        val texts = Compose.texts(start.window.decorView)
        for (card in listOf("悬浮窗权限", "使用访问权限", "通知访问权限", "发布通知")) {
            assertTrue(texts.toString(), texts.any { it.startsWith(card) })
        }
        // The analytics service is started even while permissions are missing.
        val service = shadowOf(RuntimeEnvironment.getApplication()).nextStartedService
        assertEquals(AnalyticsService::class.java.name, service.component!!.className)

        // The second launch sees overlays allowed, so the main screen with its pager is shown;
        // under the default narrow qualifiers that means bottom navigation.
        ShadowSettings.setCanDrawOverlays(true)
        val activity = launch()
        assertEquals(View.VISIBLE, activity.bottomNavigation.visibility)
        assertEquals(View.GONE, activity.navigationRail.visibility)
        assertTrue(visibleTexts(activity.viewPager).contains("首页"))
        // The loop ends on home, and each step checks that the selected page's fragment is resumed
        // and shows its title, and that the rail's selection follows the bottom navigation.
        for ((item, page) in listOf(R.id.nav_mine to "我的", R.id.nav_setting to "设置", R.id.nav_about to "关于", R.id.nav_home to "首页")) {
            activity.bottomNavigation.selectedItemId = item
            Compose.settle()
            val shown = activity.fragments[activity.viewPager.currentItem]
            assertTrue(shown.isResumed)
            assertEquals(page, (shown.view as TextView).text)
            assertEquals(item, activity.navigationRail.selectedItemId)
        }
    }

    @Test
    @Config(qualifiers = "w900dp-h600dp")
    fun wideScreenShowsTheRail() {
        ShadowSettings.setCanDrawOverlays(true)
        val activity = launch()
        assertEquals(View.VISIBLE, activity.navigationRail.visibility)
        assertEquals(View.GONE, activity.bottomNavigation.visibility)
        activity.navigationRail.selectedItemId = R.id.nav_about
        Compose.settle()
        assertEquals(3, activity.viewPager.currentItem)
    }

    @Test
    fun navigationItemsMapToPagesInPagerOrder() {
        // Home, mine, setting and about map to pages 0 to 3, and any other id maps to -1.
        assertEquals(listOf(0, 1, 2, 3, -1),
            listOf(R.id.nav_home, R.id.nav_mine, R.id.nav_setting, R.id.nav_about, R.id.container).map { SelectionListener.pageOf(it) })
    }

    @Test
    fun widthRulesPickTheNavigation() {
        ShadowSettings.setCanDrawOverlays(true)
        val a = launch()
        // Calls the layout rule directly with a width and reports which of bottom navigation, rail
        // and drawer end up visible.
        fun shown(width: Int): List<Boolean> {
            AdaptiveUtils.updateNavigationViewLayout(width, a.drawerLayout, a.navigationView, a.floatingActionButton,
                a.bottomNavigation, a.navigationRail, a.drawerNavigationView, a.extendedFab)
            return listOf(a.bottomNavigation, a.navigationRail, a.drawerNavigationView).map { it.visibility == View.VISIBLE }
        }
        // Below 600 bottom navigation is used, from 600 to 1239 the rail, and from 1240 the
        // drawer.
        assertEquals(listOf(true, false, false), shown(599))
        assertEquals(listOf(false, true, false), shown(600))
        assertEquals(listOf(false, true, false), shown(1239))
        assertEquals(listOf(false, false, true), shown(1240))
    }
}
