/*
 * Hosts the app's main screen. init() looks up the drawer, bottom bar, navigation rail, floating
 * buttons and a ViewPager2, connects both kinds of navigation to shared selection listeners, and
 * fills process-wide theme lists once. layout() creates flowHolder, so the window-layout listener
 * can only be registered after it has run; startCollecting and stopCollecting then follow onStart,
 * onStop and configuration changes. init() also starts an update check on a background thread, and
 * onActivityResult installs the APK file whose path initUpdate stored when request 10001 returns
 * OK. The companion object holds the current instance and switchTab, which rearranges the layout
 * into a two-pane settings and list view.
 */
package com.bralenia.run

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.ext.BaseActivity
import android.ext.Tools
import android.fix.floating.utils.bean.ThemeUtils
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.FileProvider
import androidx.constraintlayout.widget.ReactiveGuide
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.viewpager2.widget.ViewPager2
import androidx.window.java.layout.WindowInfoTrackerCallbackAdapter
import androidx.window.layout.WindowInfoTracker
import callbacks.Consumer
import com.bralenia.run.fragment.MineFragment
import com.bralenia.run.fragment.AboutFragment
import com.bralenia.run.fragment.SettingsFragment
import com.bralenia.run.fragment.ListFragment
import com.bralenia.run.fragment.HomeFragment
import com.bralenia.run.fragment.MainPagerAdapter
import com.bralenia.run.utils.AdaptiveUtils
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.navigation.NavigationView
import com.google.android.material.navigationrail.NavigationRailView
import executors.MainExecutor
import java.io.File
import java.util.ArrayList
import listeners.SelectionListener
import parsing.VersionParser
import updater.UpdateConfig
import updater.UpdateDialog
import updater.UpdateTask

class MainActivity : BaseActivity(), View.OnClickListener {

    val mainHandler = Handler(Looper.getMainLooper())
    lateinit var drawerLayout: DrawerLayout
    lateinit var rootLayout: ConstraintLayout
    lateinit var navigationView: NavigationView
    lateinit var fragmentContainer: View
    lateinit var guideline: ReactiveGuide
    lateinit var viewPager: ViewPager2
    lateinit var bottomNavigation: BottomNavigationView    // 导航栏(底航栏)
    val settingsFragment = SettingsFragment()     // 设置界面
    val listFragment = ListFragment()   // 示例列表
    val homeFragmentInstance = HomeFragment()         // 首页
    val aboutFragment = AboutFragment()         // 关于
    val mineFragment = MineFragment()           // 我的
    /**
     * Filled in init with four fragments in the order home, mine, settings, about.
     */
    val fragments = ArrayList<Fragment>()
    lateinit var fragmentFrame: FrameLayout
    lateinit var floatingActionButton: FloatingActionButton // 浮动按钮
    lateinit var navigationRail: NavigationRailView         // 导航栏(侧航栏)
    lateinit var drawerNavigationView: NavigationView       // 导航内容视图
    lateinit var extendedFab: ExtendedFloatingActionButton
    lateinit var configuration: Configuration
    lateinit var mainFragmentManager: FragmentManager
    override fun init() {
        instance = this
        // themeStyles and themeColors are companion lists, so they outlive this activity. The
        // isEmpty check fills them only on the first init in the process, adding 12 overlay styles
        // and 12 colours, and any recreated activity reuses them.
        if (themeStyles.isEmpty()) {
            themeStyles.add(R.style.ThemeOverlay_MyApp_Background_Blue)
            themeStyles.add(R.style.ThemeOverlay_MyApp_Background_Purple)
            themeStyles.add(R.style.ThemeOverlay_MyApp_Background_Green)
            themeStyles.add(R.style.ThemeOverlay_MyApp_Background_Brown)
            themeStyles.add(R.style.ThemeOverlay_MyApp_Background_Grey)
            themeStyles.add(R.style.ThemeOverlay_MyApp_Background_Sky_Blue)
            themeStyles.add(R.style.ThemeOverlay_MyApp_Background_Light_Purple)
            themeStyles.add(R.style.ThemeOverlay_MyApp_Background_Light_Green)
            themeStyles.add(R.style.ThemeOverlay_MyApp_Background_Light_Brown)
            themeStyles.add(R.style.ThemeOverlay_MyApp_Background_Light_Grey)
            themeStyles.add(R.style.ThemeOverlay_MyApp_Background_Light_Yellow)
            themeStyles.add(R.style.ThemeOverlay_MyApp_Background_Pink)
            themeColors.add(ThemeUtils.getThemeColor(this, R.attr.blue))
            themeColors.add(ThemeUtils.getThemeColor(this, R.attr.primaryColor))
            themeColors.add(resources.getColor(R.color.md_theme_light_primary))
            themeColors.add(resources.getColor(R.color.md_theme_dark_primary))
            themeColors.add(resources.getColor(R.color.md_theme_purple_light_primary))
            themeColors.add(resources.getColor(R.color.md_theme_purple_dark_primary))
            themeColors.add(resources.getColor(R.color.md_theme_green_light_primary))
            themeColors.add(resources.getColor(R.color.md_theme_green_dark_primary))
            themeColors.add(resources.getColor(R.color.md_theme_brown_light_primary))
            themeColors.add(resources.getColor(R.color.md_theme_brown_dark_primary))
            themeColors.add(resources.getColor(R.color.md_theme_grey_light_primary))
            themeColors.add(resources.getColor(R.color.md_theme_grey_dark_primary))
        }

        drawerLayout = findViewById(R.id.drawer_layout)
        rootLayout = findViewById(R.id.container)
        navigationView = findViewById(R.id.nav_view)
        fragmentContainer = findViewById(R.id.fragment_container)
        guideline = findViewById(R.id.guideline)

        fragmentFrame = findViewById(R.id.fragment_frame)
        // The frame takes the drawer's background, so the fragment that switchTab places in
        // fragment_frame sits on the same background as the rest of the screen.
        fragmentFrame.background = drawerLayout.background

        bottomNavigation = findViewById(R.id.bottom_navigation)
        // This guard keeps the list at four entries if init runs again on the same instance; a new
        // activity starts with an empty list and adds all four.
        if (fragments.size < 4) {
            fragments.add(homeFragmentInstance)
            fragments.add(mineFragment)
            fragments.add(settingsFragment)
            fragments.add(aboutFragment)
        }
        viewPager = findViewById(R.id.vp_view_pager)
        // With swiping turned off, pages change only when code sets the current item.
        viewPager.isUserInputEnabled = false
        viewPager.setAdapter(MainPagerAdapter(this, this))
        // The bottom bar and the rail share one listener object, and the two drawer views share
        // another, so each pair reacts to a selection the same way.
        bottomNavigation.setOnItemSelectedListener(bottomNavListener)

        floatingActionButton = findViewById(R.id.floating_action_button)

        navigationRail = findViewById(R.id.navigation_rail)
        navigationRail.setOnItemSelectedListener(bottomNavListener)

        drawerNavigationView = findViewById(R.id.navigation_view)

        extendedFab = findViewById(R.id.extended_floating_action_button)
        extendedFab.hide()

        configuration = resources.configuration
        mainFragmentManager = supportFragmentManager
        // Only the width at init time is passed here; onConfigurationChanged below re-registers
        // the layout listener but does not call this again.
        AdaptiveUtils.updateNavigationViewLayout(
            configuration.screenWidthDp, drawerLayout, navigationView,
            floatingActionButton, bottomNavigation, navigationRail, drawerNavigationView, extendedFab
        )

        navigationView.setNavigationItemSelectedListener(drawerListener)
        drawerNavigationView.setNavigationItemSelectedListener(drawerListener)

        // popBackStack queues one pop per call and runs it later, so the count is read once first
        // and the loop queues that many pops. For example, 3 entries gives 3 queued pops, which
        // leaves the back stack empty once they run.
        val count = mainFragmentManager.backStackEntryCount
        for (i in 0 until count) {
            mainFragmentManager.popBackStack() // 移除所有片段回退栈的记录
        }

        // The companion homeFragment is set only while it is null, so after a recreation it keeps
        // pointing at the first activity's HomeFragment, not at the new homeFragmentInstance.
        if (homeFragment == null) {
            homeFragment = homeFragmentInstance
        }
        floatingActionButton.hide()

        initUpdate()
        startCollecting() // 权限界面之后才到这里时 onStart 已过
    }

    private fun initUpdate(){
        // Inside apply, this is the UpdateConfig, so UpdateTask and UpdateDialog below receive the
        // config, while ctx and activity need this@MainActivity to receive the activity.
        val updateConfig = UpdateConfig().apply {
            updateUrl = "https://updates.example/releases/raw/master/"
            // This is built from updateUrl, so updateUrl has to be assigned first within this
            // block.
            updateJsonUrl = "${updateUrl}app"
            parser = VersionParser()
            curVersion = 1.0
            forceUpdate = false
            versionCheckListener = UpdateTask(this, 1)
            listener = UpdateDialog(this)
            ctx = this@MainActivity
            // apkFile is a static on UpdateConfig, not part of this config object;
            // onActivityResult reads it back to build the install URI.
            UpdateConfig.apkFile = File(getExternalFilesDir(null), "APP.apk")
            activity = this@MainActivity
        }
        // 在后台线程中执行更新检查
        Thread(UpdateTask(updateConfig, 0)).start()
    }
    /**
     * Besides returning the layout id, this creates flowHolder; until it has run, startCollecting
     * and stopCollecting do nothing because of their null-safe calls.
     */
    override fun layout(): Int {
        // 准备 flowHolder 使用的追踪器后端
        flowHolder = WindowInfoTrackerCallbackAdapter(WindowInfoTracker.getOrCreate(this))
        return R.layout.activity_main
    }

    /**
     * executor and consumer are created once with the activity and then reused, so stopCollecting
     * removes the same consumer object that startCollecting added.
     */
    val executor = MainExecutor(this)
    val consumer = Consumer(this)
    var flowHolder: WindowInfoTrackerCallbackAdapter? = null
    fun startCollecting() {
        // 每个 consumer 只启动一个收集任务
        flowHolder?.addWindowLayoutInfoListener(this, executor, consumer)
    }

    fun stopCollecting() {
        flowHolder?.removeWindowLayoutInfoListener(consumer)
    }

    // 隐藏并清除导航项徽章上的数字
    fun clearBadges() {
        // These checks let this be called before init has looked up the views, in which case it
        // does nothing. Otherwise each call hides the home badge on both bars and removes its
        // number, creating the badge first if it is missing.
        if (::navigationRail.isInitialized && ::bottomNavigation.isInitialized) {
            navigationRail.getOrCreateBadge(R.id.nav_home).apply { isVisible = false; clearNumber() }
            bottomNavigation.getOrCreateBadge(R.id.nav_home).apply { isVisible = false; clearNumber() }
        }
    }

    val bottomNavListener =
        SelectionListener(this, 0)

    val drawerListener =
        SelectionListener(this, 1)

    override fun onClick(v: View) {
        when (v.id) {
        }
    }

    /**
     * This only re-registers the window layout listener; the navigation layout set up in init is
     * not recomputed here.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        startCollecting()
    }

    override fun onStart() {
        super.onStart()
        // This is paired with stopCollecting in onStop, so the listener is registered only between
        // onStart and onStop.
        startCollecting()
    }

    override fun onStop() {
        super.onStop()
        stopCollecting()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The identity check stops an older activity, destroyed after its replacement ran init,
        // from clearing the newer instance.
        if (instance === this) instance = null
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 安装未知来源请求码
        val requestInstallPackageRequestCode = 10001
        // Any other request code falls through, and only the super call runs.
        if (requestCode == requestInstallPackageRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                val authority = "$packageName.fileprovider"
                // The authority is the package name plus ".fileprovider" and must match the
                // FileProvider declared for the app. UpdateConfig.apkFile must also lie under a
                // path that provider shares, or getUriForFile throws IllegalArgumentException.
                val uri = FileProvider.getUriForFile(this, authority, UpdateConfig.apkFile) // 获取 content URI
                val installIntent = Intent(Intent.ACTION_VIEW)
                installIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                // The installer reads the APK through the content URI, so it needs this read
                // grant. NEW_TASK is assigned first and the grant is added to it, so both flags
                // remain set.
                installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                installIntent.setDataAndType(uri, "application/vnd.android.package-archive")
                startActivity(installIntent)
            } else {
                Tools.showToast("未打开'安装未知来源'开关,无法安装,请打开后重试")
            }
        }
    }
    companion object{
        @JvmField
        var instance: MainActivity? = null
        @JvmField
        var homeFragment: HomeFragment? = null
        @JvmField
        val themeStyles: ArrayList<Int> = ArrayList()
        @JvmField
        val themeColors: ArrayList<Int> = ArrayList()
        @JvmField
        var stateFlag = false

        @JvmStatic
        fun switchTab(instance: MainActivity, guidelineEnd: Int, marginEnd: Int) {
            // Cloning copies the current constraints of rootLayout, so only the one margin changes
            // when they are applied back.
            val constraintSet = ConstraintSet()
            constraintSet.clone(instance.rootLayout)
            constraintSet.setMargin(R.id.fragment_container, ConstraintSet.START, marginEnd)
            constraintSet.applyTo(instance.rootLayout) // 应用约束
            instance.guideline.setGuidelineEnd(guidelineEnd) // ReactiveGuide 的布局由 guideline_end 属性控制
            val settingsFragment = SettingsFragment() // 分页里的设置片段已有容器,双栏用新实例
            settingsFragment.containerId = R.id.fragment_container     // 设置与列表的容器
            @SuppressLint("CommitTransaction") val transaction = instance.mainFragmentManager.beginTransaction()
            transaction.replace(R.id.fragment_frame, settingsFragment, null) // 设置片段 Fragment 到 FrameLayout
            // listFragment is the activity's single instance, so repeated calls reuse the same
            // fragment object instead of creating new ones.
            transaction.replace(R.id.fragment_container, instance.listFragment, null) // 列表片段 Fragment 到容器
            // commit schedules the transaction rather than running it at once, so the fragments
            // appear only after this method returns.
            transaction.commit()
            // Both navigation views are set to the settings item, so whichever one is showing
            // marks settings as selected.
            instance.bottomNavigation.setSelectedItemId(R.id.nav_setting)
            instance.navigationRail.setSelectedItemId(R.id.nav_setting)
        }

    }
}
