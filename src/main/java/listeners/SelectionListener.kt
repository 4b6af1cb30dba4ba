package listeners

import android.view.MenuItem
import androidx.core.view.GravityCompat
import com.bralenia.run.MainActivity
import com.bralenia.run.R
import com.google.android.material.navigation.NavigationBarView
import com.google.android.material.navigation.NavigationView

/**
 * Selection on the main screen's navigation: mode 0 for the bottom bar and the rail, mode 1 for the
 * drawers. Each shows the item's page and keeps the other navigation views in step; the drawers close.
 */
class SelectionListener(private val activity: MainActivity, private val mode: Int) :
    NavigationBarView.OnItemSelectedListener, NavigationView.OnNavigationItemSelectedListener {

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        val page = pageOf(item.itemId)
        if (page < 0) return false
        activity.viewPager.currentItem = page
        if (page == 0) activity.clearBadges()
        // Checking the menu items directly moves the other views' selection without calling their listeners.
        activity.bottomNavigation.menu.findItem(item.itemId).isChecked = true
        activity.navigationRail.menu.findItem(item.itemId).isChecked = true
        activity.navigationView.setCheckedItem(item.itemId)
        activity.drawerNavigationView.setCheckedItem(item.itemId)
        if (mode == 1) activity.drawerLayout.closeDrawer(GravityCompat.START)
        return true
    }

    companion object {
        /** The pager page of a navigation item, -1 for none. */
        @JvmStatic
        fun pageOf(itemId: Int): Int = listOf(R.id.nav_home, R.id.nav_mine, R.id.nav_setting, R.id.nav_about).indexOf(itemId)
    }
}
