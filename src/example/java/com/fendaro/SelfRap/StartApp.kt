/*
 * Starts a local HTTP server on port 8731 from src/test/resources/samples, then walks the app's
 * screens under Robolectric. From the launch intent, each activity is set up, the main looper is
 * run so background work can finish, and the screen's texts and image are written out. Intents it
 * starts inside the package are queued in start order, and others are only printed. At most eight
 * screens are shown, and the server is stopped in finally.
 */
package com.fendaro.SelfRap

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import samplesserver.SamplesServer
import java.io.File
import java.time.Duration

/**
 * The README's start command: starts the samples server stand-in, runs the manifest's launcher
 * activity in Robolectric and lets the app go on by itself. Each screen that opens is printed with
 * the texts it shows and drawn to target/screens/<n>-<Activity>.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    @Test
    fun start() {
        val data = File("src/test/resources/samples")
        SamplesServer.start(8731, File(data, "samples.json").readText(), data)
        try {
            val app = RuntimeEnvironment.getApplication()
            val pending = ArrayDeque<Intent>()
            // getLaunchIntentForPackage returns null when no launcher activity exists; the !! then
            // fails the run at once.
            pending.add(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
            var shown = 0
            while (pending.isNotEmpty() && shown < 8) {
                val intent = pending.removeFirst()
                // Only intents with a component reach this point, and asSubclass throws if the
                // named class is not an Activity.
                val type = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
                val activity = Robolectric.buildActivity(type, intent).setup().get()
                settle()
                show(activity, ++shown)
                // Robolectric hands the started intents back newest first.
                generateSequence { shadowOf(app).nextStartedActivity }.toList().reversed().forEach {
                    if (it.component?.packageName == app.packageName) pending.add(it)
                    else println("  (asks the system: ${it.action} ${it.data ?: ""})")
                }
            }
        } finally {
            SamplesServer.stop()
        }
    }

    /** Runs the main looper while background work (the samples request) finishes. */
    private fun settle() {
        // Twenty rounds give 4 s of looper time (20 × 200 ms) and about 1 s of real time (20 × 50
        // ms) for background work to post its result.
        repeat(20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
            Thread.sleep(50)
        }
    }

    private fun show(activity: Activity, number: Int) {
        val root = activity.window.decorView
        println("== Screen $number: ${activity.javaClass.simpleName}${if (activity.isFinishing) " (finished)" else ""}")
        texts(root).forEach { println("  $it") }
        // A view that was never laid out has zero size, and createBitmap rejects that, so such a
        // screen is only listed.
        if (root.width > 0 && root.height > 0) {
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            val file = File("target/screens/$number-${activity.javaClass.simpleName}.png")
            file.parentFile!!.mkdirs()
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("  -> ${file.path}")
        }
    }

    /**
     * A subtree that is not visible is skipped whole, and blank texts are dropped.
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
