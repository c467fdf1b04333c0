/*
 * Checks the setup screen through its views and the lamp preferences, starting it each time from
 * the launcher intent. Every change a user makes must appear in the indicator views and also be
 * written to the preferences. Colour changes go through the picker dialog and are kept only on OK.
 * The about dialog must list its contacts and version as links that open a viewer, and must show
 * an error when no app opens them. The about section must also hide on a short landscape screen.
 */
package net.valterix.readinglamp

import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.Spannable
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.flask.colorpicker.ColorPickerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SetupActivityTest {

    /**
     * The indicator shows the colour as its background, so the drawable's colour is what the user
     * sees.
     */
    private fun shownColour(setup: SetupActivity) = (setup.requireViewById<View>(R.id.backgroundColorIndication).background as ColorDrawable).color

    private fun startSetup() = hostStart(launcherIntent()).get() as SetupActivity

    @Test
    fun firstStartShowsTheWelcomeAndTheDefaults() {
        val setup = startSetup()

        // A first start shows the welcome addition and hides the separator that would come before
        // it.
        assertEquals(View.VISIBLE, setup.requireViewById<View>(R.id.firstStartAddition).visibility)
        assertEquals(View.GONE, setup.requireViewById<View>(R.id.firstRunSeparator).visibility)
        val defaultColour = ContextCompat.getColor(setup, R.color.default_background_color)
        assertEquals(defaultColour, shownColour(setup))
        // The seek bar runs from 0 to 255, so with nothing saved it sits at 128, about the middle.
        assertEquals(128, setup.requireViewById<SeekBar>(R.id.brightnessIndication).progress)
        // The default colour is written to the preferences on start, not only shown.
        assertEquals(defaultColour, lampPreferences(setup).getInt(SetupActivity.IDENTIFIER_BACKGROUND_COLOR, 0))
    }

    @Test
    fun savedSettingsAreShownAndStoredWithoutAlpha() {
        // The alpha byte 0x80 makes this colour half transparent.
        saveSettings(0x80123456.toInt(), 77)

        val setup = startSetup()

        // Setup forces the alpha to 0xFF, turning 0x80123456 into 0xFF123456, and writes that
        // back, so the lamp never gets a translucent colour.
        assertEquals(0xFF123456.toInt(), shownColour(setup))
        assertEquals(0xFF123456.toInt(), lampPreferences(setup).getInt(SetupActivity.IDENTIFIER_BACKGROUND_COLOR, 0))
        assertEquals(77, setup.requireViewById<SeekBar>(R.id.brightnessIndication).progress)
    }

    @Test
    fun movingTheSeekBarStoresTheBrightness() {
        val setup = startSetup()
        val seekBar = setup.requireViewById<SeekBar>(R.id.brightnessIndication)

        // A tap one pixel inside the right end moves the bar to its maximum, and the new value is
        // stored right away.
        touch(seekBar, seekBar.width - 1f, seekBar.height / 2f)

        assertEquals(255, seekBar.progress)
        assertEquals(255, lampPreferences(setup).getInt(SetupActivity.IDENTIFIER_SCREEN_BRIGHTNESS, 0))
    }

    @Test
    fun colourTouchedOnTheWheelIsStoredOnOkOnly() {
        val setup = startSetup()
        // Opens the picker, idles so the dialog gets laid out and the wheel has a size, touches
        // the wheel at mid height and then presses the given button.
        fun pick(x: (ColorPickerView) -> Float, button: Int) {
            setup.requireViewById<View>(R.id.changeBackgroundColorButton).performClick()
            idle()
            val dialog = ShadowAlertDialog.getLatestAlertDialog()
            val wheel = shadowOf(dialog).view as ColorPickerView
            touch(wheel, x(wheel), wheel.height / 2f)
            dialog.getButton(button).performClick()
            idle()
        }

        // Hue 0, red, lies on the right of the wheel, cyan on the left.
        pick({ it.width - 1f }, DialogInterface.BUTTON_POSITIVE)
        // At x = width − 1 and mid height, the angle from the centre is 0°, so the wheel selects
        // index 0, hue 0.
        assertEquals(Color.RED, shownColour(setup))
        assertEquals(Color.RED, lampPreferences(setup).getInt(SetupActivity.IDENTIFIER_BACKGROUND_COLOR, 0))

        // Touching cyan and then cancelling must leave red both shown and stored.
        pick({ 0f }, DialogInterface.BUTTON_NEGATIVE)
        assertEquals(Color.RED, shownColour(setup))
        assertEquals(Color.RED, lampPreferences(setup).getInt(SetupActivity.IDENTIFIER_BACKGROUND_COLOR, 0))
    }

    private fun openAbout(setup: SetupActivity): TextView {
        setup.requireViewById<View>(R.id.openAboutButton).performClick()
        idle()
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).view as TextView
    }

    /**
     * The tap goes through the text view's touch handling, as a user's would, rather than calling
     * the span directly. One character into the span avoids landing on its boundary. x comes from
     * the glyph position plus padding, and y is the middle of that line.
     */
    private fun tapLink(text: TextView, link: Any) {
        val spanned = text.text as Spannable
        val offset = spanned.getSpanStart(link) + 1
        val line = text.layout.getLineForOffset(offset)
        touch(text, text.totalPaddingLeft + text.layout.getPrimaryHorizontal(offset),
                text.totalPaddingTop + (text.layout.getLineTop(line) + text.layout.getLineBottom(line)) / 2f)
    }

    @Test
    fun aboutShowsContactsAndVersionWithLinksThatOpen() {
        val setup = startSetup()
        val about = openAbout(setup)

        // The website name must be followed by a line break, keeping it on its own line.
        assertTrue(about.text.contains(setup.getString(R.string.general_website_name) + "\n"))
        assertTrue(about.text.contains("(v" + BuildConfig.VERSION_NAME + ")"))
        // The links must come in this order: website, support email as a mailto URL, then forum.
        val links = (about.text as Spannable).getSpans(0, about.text.length, URLSpan::class.java)
        assertEquals(listOf(setup.getString(R.string.general_website_address), "mailto:" + setup.getString(R.string.general_support_email),
                setup.getString(R.string.general_support_forum)), links.map { it.url })
        tapLink(about, links.first())
        // The link opens through the application context, so the started activity is recorded
        // there, as a view intent for the website address.
        val opened = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals(setup.getString(R.string.general_website_address), opened.dataString)
    }

    @Test
    fun aboutLinkThatNoAppOpensShowsAnError() {
        val setup = startSetup()
        val about = openAbout(setup)
        val text = about.text as Spannable
        val link = text.getSpans(0, text.length, URLSpan::class.java).first()
        // This platform's URLSpan catches ActivityNotFoundException itself, so a link that throws it
        // stands in for one that no app opens.
        val linkWithNoApp = object : ClickableSpan() {
            override fun onClick(widget: View) = throw ActivityNotFoundException(link.url)
        }
        // The new span covers the same range as the old one, so tapLink hits it at the same place.
        text.setSpan(linkWithNoApp, text.getSpanStart(link), text.getSpanEnd(link), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        text.removeSpan(link)
        tapLink(about, linkWithNoApp)

        // The failure must end in the error toast rather than a crash.
        assertEquals(setup.getString(R.string.open_link_loading_error), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun shortLandscapeScreenHidesTheAboutSectionAlsoOnAConfigurationChange() {
        val controller = hostStart(launcherIntent())
        val setup = controller.get()
        val aboutSection = setup.requireViewById<View>(R.id.aboutSection)
        val mainContent = setup.requireViewById<View>(R.id.mainContent)
        // The default screen is short (about 7.5 cm) but held in portrait.
        assertEquals(View.VISIBLE, aboutSection.visibility)
        // In portrait, the content keeps the default top margin.
        assertEquals(setup.resources.getDimension(R.dimen.setup_default_vertical_margin).toInt(), mainContent.paddingTop)

        RuntimeEnvironment.setQualifiers("+land")
        controller.configurationChange()

        // The same instance after the change shows the activity is not recreated. Hiding the
        // section and switching to the small-screen margin therefore has to happen on the living
        // views.
        assertSame(setup, controller.get())
        assertEquals(View.GONE, aboutSection.visibility)
        assertEquals(setup.resources.getDimension(R.dimen.setup_small_screen_vertical_margin).toInt(), mainContent.paddingTop)
    }
}
