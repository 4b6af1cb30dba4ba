/*
 * Launches MainActivity with the permission and qualifiers given as system properties, draws its
 * window to a PNG and prints its visible text.
 */
package com.bralenia.run

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowSettings
import testutil.Compose
import testutil.Screen
import java.io.File

/**
 * Starts the app under Robolectric (README): mvn -B test -Dtest=StartApp [-Doverlay=missing] [-Dqualifiers=w900dp-h600dp]
 * Writes target/app.png and prints the screen's visible text.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        // Qualifiers are applied before the activity is built, so its resources resolve against
        // them.
        System.getProperty("qualifiers")?.let { RuntimeEnvironment.setQualifiers(it) }
        // Any value other than "missing", including no property at all, grants the overlay
        // permission.
        ShadowSettings.setCanDrawOverlays(System.getProperty("overlay") != "missing")
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        Compose.settle()
        val screen = activity.window.decorView
        val file = File("target/app.png")
        Screen.png(screen, file)
        println("screen: ${file.absolutePath}")
        println("visible text: ${Screen.visibleText(screen)}")
    }
}
