/*
 * Drives the lamp screens as a user would. Setup starts from the launcher intent, a button click
 * records the next intent, and hostStart launches that intent through the manifest. The preview
 * keeps the saved settings until a touch closes it while setup stays open. The main lamp finishes
 * setup and ends when paused, and the direct-start action works without setup.
 */
package net.valterix.readinglamp

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.WindowManager
import androidx.core.content.ContextCompat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    /**
     * Brightness is saved on a 0 to 255 scale but the window takes 0 to 1, so a saved 51 must read
     * as 0.2. The mask ignores any other flags the window carries.
     */
    private fun assertLamp(lamp: Activity, colour: Int, brightness: Int) {
        assertEquals(colour, (lamp.window.decorView.background as ColorDrawable).color)
        assertEquals(brightness / 255f, lamp.window.attributes.screenBrightness, 0.0001f)
        val flags = WindowManager.LayoutParams.FLAG_FULLSCREEN or WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        assertEquals(flags, lamp.window.attributes.flags and flags)
    }

    @Test
    fun previewShowsTheSettingsUntilATouch() {
        saveSettings(Color.BLUE, 51)
        val setup = hostStart(launcherIntent()).get()
        setup.requireViewById<View>(R.id.startTestButton).performClick()
        val preview = hostStart(shadowOf(setup).nextStartedActivity).get()

        assertLamp(preview, Color.BLUE, 51)
        assertEquals(setup.getString(R.string.test_screen_toast), ShadowToast.getTextOfLatestToast())
        touch(preview.window.decorView, 10f, 10f)
        assertTrue(preview.isFinishing)
        assertFalse(setup.isFinishing)
    }

    @Test
    fun lampReplacesSetupAndEndsWhenLeft() {
        saveSettings(Color.BLUE, 51)
        val setup = hostStart(launcherIntent()).get()
        setup.requireViewById<View>(R.id.startMainButton).performClick()
        assertTrue(setup.isFinishing)
        val lamp = hostStart(shadowOf(setup).nextStartedActivity)

        assertLamp(lamp.get(), Color.BLUE, 51)
        assertFalse(lamp.get().isFinishing)
        lamp.pause()
        assertTrue(lamp.get().isFinishing)
    }

    @Test
    fun directStartUsesTheSavedSettingsElseTheDefaultColour() {
        val directStart = "net.valterix.readinglamp.ACTION.DIRECT_START"
        val application = RuntimeEnvironment.getApplication()
        // With nothing saved, the lamp must fall back to the default colour at full brightness,
        // where 255 becomes 1.0 on the window.
        assertLamp(hostStart(Intent(directStart)).get(), ContextCompat.getColor(application, R.color.default_background_color), 255)

        saveSettings(Color.GREEN, 10)
        assertLamp(hostStart(Intent(directStart)).get(), Color.GREEN, 10)
    }
}
