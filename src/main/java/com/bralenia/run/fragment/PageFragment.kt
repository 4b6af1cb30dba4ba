package com.bralenia.run.fragment

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.bralenia.run.R

/** A page that shows its title. */
open class PageFragment(private val title: Int) : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        TextView(inflater.context).apply {
            setText(title)
            gravity = Gravity.CENTER
            textSize = 22f
        }
}

class HomeFragment : PageFragment(R.string.nav_home)

class MineFragment : PageFragment(R.string.nav_mine)

class AboutFragment : PageFragment(R.string.nav_about)

/** The list shown beside the settings in two-pane mode. */
class ListFragment : PageFragment(R.string.sample_list)

class SettingsFragment : PageFragment(R.string.nav_setting) {
    /** Where the settings open their detail: the second pane in two-pane mode. */
    var containerId: Int = 0
}
