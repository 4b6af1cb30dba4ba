package android.ext

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import testutil.Compose
import testutil.Screen
import testutil.Scripts
import java.io.File

/**
 * Runs a Lua file through MainService under Robolectric (README):
 * mvn -B test -Dtest=RunScript -Dscript=examples/demo.lua
 * Writes target/window-N.png for every overlay window the script opened and prints their visible text.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RunScript {
    @Test
    fun run() {
        Scripts.start(File(System.getProperty("script", "examples/demo.lua")))
        Scripts.until { !Scripts.scriptsRunning() }
        Compose.settle()
        Scripts.windows().forEachIndexed { i, window ->
            val file = File("target/window-$i.png")
            Screen.png(window, file)
            println("window $i: ${file.absolutePath}")
            println("visible text: ${Screen.visibleText(window)}")
        }
    }
}
