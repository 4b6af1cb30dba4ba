package com.bralenia.run

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.ext.BaseActivity
import android.ext.Tools
import android.fix.floating.utils.bean.ThemeUtils
import android.net.Uri
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.i_2
import androidx.compose.material3.p2_2
import androidx.compose.material3.r2_2
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ReactiveGuide
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.viewpager2.widget.ViewPager2
import arrays.ArrayLists
import backend.LayoutBackend
import callbacks.Consumer
import channels.Overflow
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
import constraints.ConstraintSet
import context.NoContext
import coroutines.CoroutineBuilders
import coroutines.ExecutorDispatcher
import coroutines.Job
import coroutines.JobHandle
import executors.MainExecutor
import extension.ExtensionLoader
import extension.ExtensionVersion
import flow.CallbackFlow
import flow.FlowSource
import java.io.File
import java.io.IOException
import java.math.BigInteger
import java.util.ArrayList
import java.util.LinkedHashMap
import java.util.concurrent.locks.ReentrantLock
import listeners.SelectionListener
import mainthread.EmptyContext
import mapping.LayoutMapper
import operators.FlowFusion
import org.xmlpull.v1.XmlPullParserException
import parsing.VersionParser
import provider.PathProvider
import provider.PathStrategy
import registry.ListenerRegistry
import sidecar.SidecarAdapter
import sidecar.SidecarBackend
import sidecar.SidecarProbe
import tracking.FlowHolder
import updater.UpdateConfig
import updater.UpdateTask
import windowinfo.MetricsCalculator
import windowinfo.TrackerDefaults
import windowinfo.WindowTracker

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
        fragmentFrame.background = drawerLayout.background

        bottomNavigation = findViewById(R.id.bottom_navigation)
        if (fragments.size < 4) {
            fragments.add(homeFragmentInstance)
            fragments.add(mineFragment)
            fragments.add(settingsFragment)
            fragments.add(aboutFragment)
        }
        viewPager = findViewById(R.id.vp_view_pager)
        viewPager.isUserInputEnabled = false
        viewPager.setAdapter(MainPagerAdapter(this, this))
        bottomNavigation.setOnItemSelectedListener(bottomNavListener)

        floatingActionButton = findViewById(R.id.floating_action_button)

        navigationRail = findViewById(R.id.navigation_rail)
        navigationRail.setOnItemSelectedListener(bottomNavListener)

        drawerNavigationView = findViewById(R.id.navigation_view)

        extendedFab = findViewById(R.id.extended_floating_action_button)
        extendedFab.j(1)

        configuration = resources.configuration
        mainFragmentManager = supportFragmentManager
        AdaptiveUtils.updateNavigationViewLayout(
            configuration.screenWidthDp, drawerLayout, navigationView,
            floatingActionButton, bottomNavigation, navigationRail, drawerNavigationView, extendedFab
        )

        navigationView.setNavigationItemSelectedListener(drawerListener)
        drawerNavigationView.setNavigationItemSelectedListener(drawerListener)

        val count = mainFragmentManager.backStackEntryCount
        for (i in 0 until count) {
            mainFragmentManager.popBackStack() // 移除所有片段回退栈的记录
        }

        if (homeFragment == null) {
            homeFragment = homeFragmentInstance
        }
        floatingActionButton.d(true)

        initUpdate()
    }

    private fun initUpdate(){
        val updateConfig = UpdateConfig().apply {
            updateUrl = "https://updates.example/releases/raw/master/"
            updateJsonUrl = "${updateUrl}app"
            parser = VersionParser()
            curVersion = 1.0
            forceUpdate = false
            versionCheckListener = UpdateTask(this, 1)
            listener = i_2(4, this)
            ctx = this@MainActivity
            UpdateConfig.apkFile = File(Environment.getExternalStorageDirectory(), "APP.apk")
            activity = this@MainActivity
        }
        // 在后台线程中执行更新检查
        Thread(UpdateTask(updateConfig, 0)).start()
    }
    override fun layout(): Int {
        // 准备 flowHolder 使用的追踪器后端
        var backend = TrackerDefaults.extensionBackend.value as LayoutBackend?
        if (backend == null) {
            if (SidecarBackend.instance == null) {
                val lock = SidecarBackend.lock
                lock.lock()
                try {
                    if (SidecarBackend.instance == null) {
                        var sidecar: SidecarAdapter? = null
                        try {
                            val version = SidecarProbe.version()
                            if (version != null) {
                                val minimum = ExtensionVersion.MINIMUM
                                val current = version.bigInteger.value as BigInteger
                                if (current.compareTo(minimum.bigInteger.value as BigInteger) >= 0) {
                                    val candidate = SidecarAdapter(this)
                                    if (candidate.isValid()) {
                                        sidecar = candidate
                                    }
                                }
                            }
                        } catch (ignored: Throwable) {
                        }
                        SidecarBackend.instance = SidecarBackend(sidecar)
                    }
                } finally {
                    lock.unlock()
                }
            }
            backend = SidecarBackend.instance!!
        }
        val calculator = MetricsCalculator()
        ArrayLists.asList(arrayOf(1, 2, 4, 8, 16, 32, 64, 128))
        val mapper = LayoutMapper(24)
        ExtensionLoader.load()
        val tracker = WindowTracker(calculator, backend, mapper)
        flowHolder = FlowHolder(tracker)
        return R.layout.activity_main
    }

    val executor = MainExecutor(3, this)
    val consumer = Consumer(2, this)
    var flowHolder: FlowHolder? = null
    fun startCollecting() {
        val holder = flowHolder
        if (holder != null) {
            val registry = holder.adapter as ListenerRegistry
            val tracker = holder.tracker as WindowTracker
            val producer = r2_2(tracker, this, null, 19)
            val overflow = Overflow.SUSPEND
            val emptyContext = NoContext.INSTANCE
            val callbackFlow = CallbackFlow(producer, emptyContext, -2, overflow)
            var source: FlowSource = callbackFlow
            val mainContext = EmptyContext.dispatcher
            if (mainContext.get(Job.key) != null) {
                throw IllegalArgumentException("Flow context cannot contain job in it. Had $mainContext")
            }
            if (mainContext != emptyContext) {
                source = FlowFusion.fuse(callbackFlow, mainContext, 0, null, 6)
            }
            val jobs = registry.jobs as LinkedHashMap<Any?, Any?>
            val lock = registry.lock as ReentrantLock
            lock.lock()
            try {
                // 每个 consumer 只启动一个收集任务
                if (jobs[consumer] == null) {
                    jobs[consumer] = CoroutineBuilders.launch(
                        CoroutineBuilders.createScope(ExecutorDispatcher(executor)),
                        null,
                        p2_2(source, consumer, null, 17),
                        3
                    )
                }
            } finally {
                lock.unlock()
            }
        }
    }

    fun stopCollecting() {
        val holder = flowHolder
        if (holder != null) {
            val registry = holder.adapter as ListenerRegistry
            val jobs = registry.jobs as LinkedHashMap<Any?, Any?>
            val lock = registry.lock as ReentrantLock
            lock.lock()
            try {
                val job = jobs[consumer] as JobHandle?
                job?.cancel(null)
                jobs.remove(consumer)
            } finally {
                lock.unlock()
            }
        }
    }

    // 隐藏并清除导航项徽章上的数字
    fun clearBadges() {
        if (::navigationRail.isInitialized && ::bottomNavigation.isInitialized) {
            val railBadge = navigationRail.b(R.id.nav_home)
            railBadge.setShown(false)
            val railState = railBadge.state
            val railCurrent = railState.current
            if (railCurrent.number != -1) {
                railState.overrides.number = -1
                railCurrent.number = -1
                if (!railState.hasText()) {
                    railBadge.textHelper.widthDirty = true
                    railBadge.refreshContent()
                    railBadge.updateBounds()
                    railBadge.invalidateSelf()
                }
            }
            val bottomBadge = bottomNavigation.b(R.id.nav_home)
            bottomBadge.setShown(false)
            val bottomState = bottomBadge.state
            val bottomCurrent = bottomState.current
            if (bottomCurrent.number != -1) {
                bottomState.overrides.number = -1
                bottomCurrent.number = -1
                if (!bottomState.hasText()) {
                    bottomBadge.textHelper.widthDirty = true
                    bottomBadge.refreshContent()
                    bottomBadge.updateBounds()
                    bottomBadge.invalidateSelf()
                }
            }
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

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        startCollecting()
    }

    override fun onStop() {
        super.onStop()
        stopCollecting()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 安装未知来源请求码
        val requestInstallPackageRequestCode = 10001
        if (requestCode == requestInstallPackageRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                val authority = "$packageName.fileprovider"
                val file = File(UpdateConfig.apkFile.path)
                val cache = PathProvider.cache
                // 按 authority 缓存解析出的路径配置
                val strategy: PathStrategy = synchronized(cache) {
                    var cached = cache[authority] as PathStrategy?
                    if (cached == null) {
                        try {
                            cached = PathProvider.parse(this, authority)
                        } catch (e: IOException) {
                            throw IllegalArgumentException("Failed to parse android.support.FILE_PROVIDER_PATHS meta-data", e)
                        } catch (e: XmlPullParserException) {
                            throw IllegalArgumentException("Failed to parse android.support.FILE_PROVIDER_PATHS meta-data", e)
                        }
                        cache[authority] = cached
                    }
                    cached!!
                }
                val canonicalPath = try {
                    file.canonicalPath
                } catch (e: IOException) {
                    throw IllegalArgumentException("Failed to resolve canonical path for $file")
                }
                // 选出包含该文件的最长根路径
                var entry: Map.Entry<*, *>? = null
                for (candidate in strategy.roots.entries) {
                    val path = (candidate.value as File).path
                    if (PathProvider.normalize(canonicalPath).startsWith(PathProvider.normalize(path) + "/")
                        && (entry == null || path.length > (entry.value as File).path.length)
                    ) {
                        entry = candidate
                    }
                }
                if (entry == null) {
                    throw IllegalArgumentException("Failed to find configured root that contains $canonicalPath")
                }
                val rootPath = (entry.value as File).path
                val relativePath = if (rootPath.endsWith("/")) canonicalPath.substring(rootPath.length)
                else canonicalPath.substring(rootPath.length + 1)
                val encodedPath = Uri.encode(entry.key as String) + "/" + Uri.encode(relativePath, "/")
                val uri = Uri.Builder().scheme("content").authority(strategy.authority).encodedPath(encodedPath).build() // 获取 content URI
                val installIntent = Intent(Intent.ACTION_VIEW)
                installIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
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
            val constraintSet = ConstraintSet()
            constraintSet.c(instance.rootLayout)
            constraintSet.l(R.id.fragment_container, 6, marginEnd)
            constraintSet.a(instance.rootLayout) // 应用约束
            instance.guideline.setGuidelineEnd(guidelineEnd) // ReactiveGuide 的布局由 guideline_end 属性控制
            val settingsFragment = instance.settingsFragment
            settingsFragment.containerId = R.id.fragment_container     // 设置与列表的容器
            @SuppressLint("CommitTransaction") val transaction = instance.mainFragmentManager.beginTransaction()
            transaction.replace(R.id.fragment_frame, settingsFragment, null) // 设置片段 Fragment 到 FrameLayout
            transaction.replace(R.id.fragment_container, instance.listFragment, null) // 列表片段 Fragment 到容器
            transaction.commit()
            instance.bottomNavigation.setSelectedItemId(R.id.nav_setting)
            instance.navigationRail.setSelectedItemId(R.id.nav_setting)
        }

    }
}
