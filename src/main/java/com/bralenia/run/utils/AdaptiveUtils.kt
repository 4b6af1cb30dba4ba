package com.bralenia.run.utils

import android.view.View
import androidx.drawerlayout.widget.DrawerLayout
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.navigation.NavigationView
import com.google.android.material.navigationrail.NavigationRailView

/** Which navigation the main screen shows at which width. */
object AdaptiveUtils {
    const val MEDIUM_SCREEN_WIDTH = 600
    const val LARGE_SCREEN_WIDTH = 1240

    /**
     * Under 600dp the bottom bar and the FAB; under 1240dp the rail with the extended FAB shrunk;
     * wider, the standing drawer with it extended. The modal drawer is only opened by a swipe from
     * the rail's width on.
     */
    @JvmStatic
    fun updateNavigationViewLayout(
        screenWidth: Int, drawerLayout: DrawerLayout, modalNavDrawer: NavigationView, fab: FloatingActionButton,
        bottomNav: BottomNavigationView, navRail: NavigationRailView, navDrawer: NavigationView,
        navFab: ExtendedFloatingActionButton
    ) {
        val small = screenWidth < MEDIUM_SCREEN_WIDTH
        val large = screenWidth >= LARGE_SCREEN_WIDTH
        drawerLayout.setDrawerLockMode(if (small) DrawerLayout.LOCK_MODE_LOCKED_CLOSED else DrawerLayout.LOCK_MODE_UNLOCKED, modalNavDrawer)
        fab.visibility = if (small) View.VISIBLE else View.GONE
        bottomNav.visibility = if (small) View.VISIBLE else View.GONE
        navRail.visibility = if (!small && !large) View.VISIBLE else View.GONE
        navDrawer.visibility = if (large) View.VISIBLE else View.GONE
        if (large) navFab.extend() else navFab.shrink()
    }
}
