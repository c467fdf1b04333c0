package net.valterix.readinglamp

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLog
import java.io.File

/**
 * The app's start under Robolectric, which does the host's part: Android creates ApplicationBase
 * from the manifest, then the activity that the launcher intent resolves to, or the one for the
 * action given as -Dreadinglamp.action. It prints the texts on screen and saves the window as
 * target/<activity>.png. It is the start, not a test: `mvn -B test -Dtest=Launcher` runs it.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Launcher {

    @Test
    fun start() {
        val action = System.getProperty("readinglamp.action")
        val activity = hostStart(if (action == null) launcherIntent() else Intent(action)).get()

        val window = activity.window.decorView
        printTexts(window)
        val picture = Bitmap.createBitmap(window.width, window.height, Bitmap.Config.ARGB_8888)
        window.draw(Canvas(picture))
        val file = File("target/${activity.javaClass.simpleName}.png")
        file.outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Saved ${file.absolutePath}")
    }

    private fun printTexts(view: View) {
        if (!view.isShown) return
        if (view is TextView && view.text.isNotEmpty()) println("[${view.javaClass.simpleName}] ${view.text}")
        if (view is ViewGroup) (0 until view.childCount).forEach { printTexts(view.getChildAt(it)) }
    }

    companion object {
        @BeforeClass
        @JvmStatic
        fun logToStandardOutput() {
            ShadowLog.stream = System.out
        }
    }
}
