/*
 * Tests the NumberButton composable in a Robolectric activity. The tests read its three texts
 * ("-", the value, "+"), tap the buttons, and record each value passed to onValueChange. Steps
 * past minValue or maxValue stop at that bound, and a tap that cannot change the value records
 * nothing.
 */
package android.fix.components.window

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material3.MaterialTheme
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import testutil.Compose

@RunWith(RobolectricTestRunner::class)
class NumberButtonTest {
    @Test
    fun stepsWithinItsBounds() {
        val changes = ArrayList<Int>()
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent {
            // Starts at 2 within the range 1..3, with the default step.
            MaterialTheme { NumberButton(initValue = 2, minValue = 1, maxValue = 3, onValueChange = { changes.add(it) }) }
        }
        Compose.settle()
        val root = activity.window.decorView
        assertEquals(listOf("-", "2", "+"), Compose.texts(root))
        Compose.tap(root, "+")
        // 3 + 1 would pass the maximum, so the value stays 3 and nothing is recorded.
        Compose.tap(root, "+")
        assertEquals("3", Compose.texts(root)[1])
        Compose.tap(root, "-")
        Compose.tap(root, "-")
        Compose.tap(root, "-")
        assertEquals("1", Compose.texts(root)[1])
        // The two + taps add only 3. The three - taps add 2 and 1, and the last tap stops at the
        // minimum.
        assertEquals(listOf(3, 2, 1), changes)
        Compose.typeInto(root, "1", "9")
        // Typing 9 into the value field is not accepted, so the value stays 1.
        assertEquals("1", Compose.texts(root)[1])
    }

    @Test
    fun aStepLargerThanOneStopsAtTheBounds() {
        val changes = ArrayList<Int>()
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent {
            MaterialTheme { NumberButton(initValue = 2, minValue = 1, maxValue = 4, incrementValue = 2, onValueChange = { changes.add(it) }) }
        }
        Compose.settle()
        val root = activity.window.decorView
        // 2 - 2 = 0 is below the minimum, so the value stops at 1.
        Compose.tap(root, "-")
        assertEquals("1", Compose.texts(root)[1])
        Compose.tap(root, "+")
        // 1 + 2 = 3, then 3 + 2 = 5 stops at the maximum of 4, which gives the changes 1, 3, 4.
        Compose.tap(root, "+")
        assertEquals("4", Compose.texts(root)[1])
        assertEquals(listOf(1, 3, 4), changes)
    }
}
