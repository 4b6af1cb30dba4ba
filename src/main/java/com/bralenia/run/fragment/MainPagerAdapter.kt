/*
 * Serves ViewPager2 from MainActivity's fragments list. The page count is the size of that list,
 * and each position returns the fragment object already stored there instead of creating a new
 * one.
 */
package com.bralenia.run.fragment

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.bralenia.run.MainActivity

/** The main screen's pages, in the activity's fragments order. */
class MainPagerAdapter(activity: FragmentActivity, private val mainActivity: MainActivity) : FragmentStateAdapter(activity) {
    override fun getItemCount(): Int = mainActivity.fragments.size

    override fun createFragment(position: Int): Fragment = mainActivity.fragments[position]
}
