package executors

import com.bralenia.run.MainActivity
import java.util.concurrent.Executor

/** Runs the window-layout callbacks on the activity's main thread. */
class MainExecutor(private val activity: MainActivity) : Executor {
    override fun execute(command: Runnable) {
        activity.mainHandler.post(command)
    }
}
