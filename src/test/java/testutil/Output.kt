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

    val lines: List<String> get() = buffer.toString("UTF-8").lines().filter { it.isNotEmpty() }

    override fun close() = System.setOut(original)
}
