package testutil

import java.io.ByteArrayOutputStream
import java.io.PrintStream

/** Collects what scripts print: luaj's print writes to System.out as it stood when the script's globals were made. */
class Output : AutoCloseable {
    private val buffer = ByteArrayOutputStream()
    private val original = System.out

    init {
        System.setOut(PrintStream(buffer, true, "UTF-8"))
    }

    /** The complete lines so far: a line a script is still printing (luaj prints it piece by piece) is left out. */
    val lines: List<String> get() = buffer.toString("UTF-8").substringBeforeLast('\n', "").lines().filter { it.isNotEmpty() }

    override fun close() = System.setOut(original)
}
