/*
 * Lets the user choose a background colour and a screen brightness, keeps both in private shared
 * preferences, and hands them to MainActivity.show for a test run or the real start. onCreate
 * loads the stored values into two fields and pushes them through updateBackgroundColor into
 * updateData, which is the single place that sets the fields, writes them back and refreshes the
 * colour swatch and seek bar. The seek bar and the colour picker's OK button both go through
 * updateData, so the fields, the stored values and the widgets stay in step. Depending on
 * AppVersionHandler it reveals first-start views or shows a one-time upgrade dialog.
 * updateAboutSectionVisibility runs at creation and on configuration changes to hide the about
 * section and tighten margins on short landscape screens.
 */
package net.valterix.readinglamp

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.res.Configuration
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat

import com.flask.colorpicker.ColorPickerView
import com.flask.colorpicker.builder.ColorPickerClickListener
import com.flask.colorpicker.builder.ColorPickerDialogBuilder

import net.valterix.readinglamp.helper.AppVersionHandler
import net.valterix.readinglamp.helper.UserInterfaceHelper
import net.valterix.readinglamp.helper.logger.ManagedLog

import org.jetbrains.anko.alert
import org.jetbrains.anko.dip

/**
 * The two fields hold the values shown on screen and are what startTestActivity and
 * startMainActivity pass on.
 */
class SetupActivity : Activity() {

    // CLASS VARIABLES (with default values)
    private var backgroundColor: Int = Color.MAGENTA
    /**
     * 128 is only the fallback when the preferences hold no brightness yet.
     */
    private var screenBrightness: Int = 128

    /**
     * Android calls this instead of recreating the activity only for the changes it is declared to
     * handle, so the size check is repeated here to keep the layout right after rotation.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        updateAboutSectionVisibility()
    }

    /**
     * On activity creation
     * @param savedInstanceState The SavedInstanceState object
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Fetch shared data
        val sharedPreferences = getSharedPreferences(SHARED_PREFERENCES_IDENTIFIER, Context.MODE_PRIVATE)

        // A missing colour key falls back to the colour resource; the loaded value then goes
        // through updateBackgroundColor, which drops its alpha and writes both values back at
        // every start.
        backgroundColor = sharedPreferences.getInt(IDENTIFIER_BACKGROUND_COLOR, ContextCompat.getColor(this, R.color.default_background_color))
        // The current field value, 128, is the default passed for a missing key.
        screenBrightness = sharedPreferences.getInt(IDENTIFIER_SCREEN_BRIGHTNESS, screenBrightness)

        // Initialize view
        setContentView(R.layout.activity_setup)

        // Update background
        updateBackgroundColor(backgroundColor)

        // Update brightness indication
        findViewById<SeekBar?>(R.id.brightnessIndication)?.apply {
            // The start and stop callbacks stay empty, so each progress step is stored immediately
            // rather than only when the drag ends.
            setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onStartTrackingTouch(seekBar: SeekBar) {
                }

                override fun onStopTrackingTouch(seekBar: SeekBar) {
                }

                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    // updateData also sets the bar's progress itself, which fires this callback
                    // with fromUser false; without this check every store would trigger another
                    // updateData call.
                    if (fromUser) {
                        // Keeps the current colour and stores only the new brightness.
                        updateData(backgroundColor, progress)
                    }
                }
            })
        }

        // Show first-start addition
        if (AppVersionHandler.get().isFirstStart) {
            // Shows the extra first-start block and hides the separator that would otherwise sit
            // above it.
            findViewById<View?>(R.id.firstStartAddition)?.apply {
                visibility = View.VISIBLE
                // Inside apply, this is the found View, whose findViewById searches only its own
                // children, so the activity is named to search the whole layout.
                this@SetupActivity.findViewById<View?>(R.id.firstRunSeparator)?.apply {
                    visibility = View.GONE
                }
            }
        } else if (AppVersionHandler.get().isUpdate) {
            // Display information dialog
            when (AppVersionHandler.get().lastVersionCode) {
                // The dialog appears only when upgrading from version code 1 and before the user
                // has dismissed it; every other previous version takes the empty branch.
                1 -> if (!AppVersionHandler.get().wasUpdateAcknowledgedByUser) {
                    alert {
                        titleResource = R.string.upgrade_notice_version_1_title

                        customView = TextView(this@SetupActivity).apply {
                            val message = this@SetupActivity.resources.getString(R.string.upgrade_notice_version_1_description)

                            // The two-argument Html.fromHtml exists from API 24 (N); older devices
                            // use the one-argument form.
                            text = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY)
                            } else {
                                Html.fromHtml(message)
                            }
                            // Tapping a link whose intent no installed app can handle throws
                            // ActivityNotFoundException; catching it logs the link text, shows a
                            // toast and returns false so the touch is reported as not handled
                            // instead of crashing the activity.
                            movementMethod = object : LinkMovementMethod() {
                                override fun onTouchEvent(widget: TextView, buffer: Spannable,
                                                          event: MotionEvent): Boolean {
                                    try {
                                        return super.onTouchEvent(widget, buffer, event)
                                    } catch (e: ActivityNotFoundException) {
                                        ManagedLog.w(LOG_TAG, "Could not open activity for link (" + e.message + ")(" + buffer + ")")
                                        UserInterfaceHelper.showActivitySpecificToast(widget.context, R.string.open_link_loading_error, Toast.LENGTH_LONG)

                                        return false
                                    }
                                }
                            }
                            // dip turns 20 density-independent pixels into device pixels; the
                            // bottom padding is left at 0.
                            setPadding(dip(20), dip(20), dip(20), 0)
                            gravity = Gravity.CENTER
                        }

                        // Both the OK button and cancelling with back or an outside tap mark the
                        // update as acknowledged, so either way the dialog is not shown again.
                        positiveButton(android.R.string.ok) {
                            // Mark update as acknowledged by user
                            AppVersionHandler.get().markUpdateAsAcknowledgedByUser()
                        }

                        // Ensure that this dialog is only displayed once
                        onCancelled {
                            // Mark update as acknowledged by user
                            AppVersionHandler.get().markUpdateAsAcknowledgedByUser()
                        }

                    }.show()
                }
                else -> {
                }
            }
        }

        // Responsive design for small screens
        updateAboutSectionVisibility()
    }

    /**
     * Update about-section visibility based on screen size
     */
    private fun updateAboutSectionVisibility() {
        // Get device display specification
        val orientation = resources.configuration.orientation
        // Portrait is never treated as a small screen, whatever its size.
        val isLandscape = orientation == Configuration.ORIENTATION_LANDSCAPE
        val wm: WindowManager? = getSystemService(Context.WINDOW_SERVICE) as? WindowManager

        val dm = DisplayMetrics()
        // Without a WindowManager the metrics stay at zero, so the checks below report the height
        // as not narrow.
        wm?.defaultDisplay?.getMetrics(dm)

        // The 100 cm start value only matters if metrics are missing, and heightIsNarrow checks
        // for that case again anyway.
        var screenHeightInCm = 100F
        val hasHeightInPixels = dm.heightPixels > 0
        val hasHeightDpi = dm.ydpi > 0

        if (hasHeightInPixels && hasHeightDpi) {
            // Pixels divided by vertical dots per inch give inches, which are turned into
            // centimetres; for example 1080 px at 400 dpi gives 2.7 in, about 6.86 cm, which is
            // below 8 and therefore narrow.
            val screenHeightInInches = dm.heightPixels / dm.ydpi
            screenHeightInCm = 2.54f * screenHeightInInches
        }

        // Update layout based on calculations
        val heightIsNarrow = hasHeightInPixels && hasHeightDpi && screenHeightInCm < 8

        ManagedLog.v(LOG_TAG, "isLandscape: $isLandscape, heightIsNarrow: $heightIsNarrow")
        var smallScreenMode = false

        // Small-screen mode needs both landscape and a height under 8 cm.
        if (isLandscape && heightIsNarrow) {
            smallScreenMode = true
        }

        // Handle small screen mode
        findViewById<LinearLayout?>(R.id.aboutSection)?.visibility = if (smallScreenMode) {
            View.GONE
        } else {
            View.VISIBLE
        }

        // Custom layout dimensions
        val layoutParamsResource = if (smallScreenMode) {
            R.dimen.setup_small_screen_vertical_margin
        } else {
            R.dimen.setup_default_vertical_margin
        }

        // getDimension returns pixels as a float; toInt truncates the fraction.
        val verticalMargin = resources.getDimension(layoutParamsResource).toInt()

        // Update vertical margins
        findViewById<LinearLayout?>(R.id.mainContent)?.apply {
            // Only the top and bottom padding change; the horizontal padding stays as it was.
            setPadding(paddingLeft, verticalMargin, paddingRight, verticalMargin)
        }

        // Update TextView titleComponent
        findViewById<TextView?>(R.id.titleComponent)?.apply {
            (layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
                // The safe cast skips the margin update if the parent does not use margin layout
                // params.
                bottomMargin = verticalMargin
            }
        }

        // Update LinearLayout startGroup
        findViewById<LinearLayout?>(R.id.startGroup)?.apply {
            (layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
                // Both margins of this group get the same value, giving equal spacing above and
                // below.
                topMargin = verticalMargin
                bottomMargin = verticalMargin
            }
        }

        // Update LinearLayout settingsGroup
        findViewById<LinearLayout?>(R.id.settingsGroup)?.apply {
            (layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
                topMargin = verticalMargin
            }
        }

        // Update LinearLayout first-run startGroup
        findViewById<LinearLayout?>(R.id.startGroupFirstRun)?.apply {
            (layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
                topMargin = verticalMargin
            }
        }
    }

    /**
     * Event handler method: Background color changing
     * @param v The click source view
     */
    @Suppress("UNUSED_PARAMETER")
    fun changeBackgroundColor(v: View) {
        // The picker opens on the current colour and hides the alpha slider; the colour-selected
        // listener does nothing, so a colour is applied only when OK is pressed, and Cancel
        // changes nothing.
        ColorPickerDialogBuilder.with(this)
                .setTitle(R.string.setup_screen_color_chooser_dialog_title)
                .initialColor(backgroundColor)
                .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                .density(12)
                .showAlphaSlider(false)
                .setOnColorSelectedListener { _ -> }
                .setPositiveButton(resources.getString(R.string.general_ok), object : ColorPickerClickListener {
                    // Only the final colour counts; allColors is ignored.
                    override fun onClick(dialog: DialogInterface, lastSelectedColor: Int, allColors: Array<Int>) {
                        updateBackgroundColor(lastSelectedColor)
                    }
                })
                .setNegativeButton(resources.getString(R.string.general_cancel))
                { _, _ -> /* Nothing to do */ }
                .build()
                .show()
    }

    /**
     * Set new background color
     * @param color The background color
     */
    private fun updateBackgroundColor(color: Int) {
        // Rebuilding the colour from its red, green and blue channels forces alpha to 255, so for
        // example 0x80FF0000 is stored as 0xFFFF0000 and the background is always opaque;
        // brightness stays as it is.
        updateData(Color.rgb(Color.red(color), Color.green(color), Color.blue(color)), screenBrightness)
    }

    /**
     * Update and persist background color and screen brightness
     * @param color The background color
     * @param brightness The screen brightness
     */
    private fun updateData(color: Int, brightness: Int) {
        // Update object variables
        backgroundColor = color
        // The fields are set first because the stored values and the widget updates below both
        // read them.
        screenBrightness = brightness

        // Storage
        val sharedPreferences = getSharedPreferences(SHARED_PREFERENCES_IDENTIFIER, Context.MODE_PRIVATE)
        val editor = sharedPreferences.edit()

        editor.putInt(IDENTIFIER_BACKGROUND_COLOR, backgroundColor)
        editor.putInt(IDENTIFIER_SCREEN_BRIGHTNESS, screenBrightness)
        // commit writes synchronously on the calling thread, and its success result is ignored;
        // with the seek bar this happens on every progress step.
        editor.commit()

        // Update demo color indication
        findViewById<View?>(R.id.backgroundColorIndication)?.setBackgroundColor(backgroundColor)
        // Setting progress here calls onProgressChanged with fromUser false, which the listener
        // ignores.
        findViewById<SeekBar?>(R.id.brightnessIndication)?.progress = screenBrightness
    }


    /**
     * Event handler method: Open about dialog
     * @param v The click source view
     */
    @Suppress("UNUSED_PARAMETER")
    fun openAboutDialog(v: View) {
        // The description string is filled with the website address and name, support email,
        // support forum and the build's version name in brackets, then read as HTML so links can
        // be tapped.
        alert {
            titleResource = R.string.about_dialog_title

            customView = TextView(this@SetupActivity).apply {
                val message = this@SetupActivity.resources.getString(R.string.about_dialog_description,
                        this@SetupActivity.resources.getString(R.string.general_website_address),
                        this@SetupActivity.resources.getString(R.string.general_website_name),
                        this@SetupActivity.resources.getString(R.string.general_support_email),
                        this@SetupActivity.resources.getString(R.string.general_support_forum),
                        "(v" + BuildConfig.VERSION_NAME + ")")

                text = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY)
                } else {
                    Html.fromHtml(message)
                }
                movementMethod = object : LinkMovementMethod() {
                    override fun onTouchEvent(widget: TextView, buffer: Spannable,
                                              event: MotionEvent): Boolean {
                        try {
                            return super.onTouchEvent(widget, buffer, event)
                        } catch (e: ActivityNotFoundException) {
                            ManagedLog.w(LOG_TAG, "Could not open activity for link (" + e.message + ")(" + buffer + ")")
                            // Here a plain Toast reports the failed link instead of the
                            // UserInterfaceHelper call used in the upgrade dialog.
                            Toast.makeText(widget.context, R.string.open_link_loading_error, Toast.LENGTH_LONG).show()

                            return false
                        }
                    }
                }
                setPadding(dip(20), dip(20), dip(20), 0)
                gravity = Gravity.CENTER
            }

            // The OK button only closes the dialog; nothing is saved.
            positiveButton(android.R.string.ok) {
            }
        }.show()
    }

    /**
     * Event handler method: Start test screen
     * @param v The click source view
     */
    @Suppress("UNUSED_PARAMETER")
    fun startTestActivity(v: View) {
        // Start actual activity
        MainActivity.show(this, backgroundColor, screenBrightness, true)
    }

    /**
     * Event handler method: Start main screen
     * @param v The click source view
     */
    @Suppress("UNUSED_PARAMETER")
    fun startMainActivity(v: View) {
        // Finish and kill current activity
        finish()

        // Start actual activity
        MainActivity.show(this, backgroundColor, screenBrightness)
    }

    /**
     * These keys are used both when reading in onCreate and when writing in updateData, so
     * changing one of them leaves earlier stored settings unread.
     */
    companion object {

        // IDENTIFIERS
        private val LOG_TAG = "SetupActivity"
        var SHARED_PREFERENCES_IDENTIFIER = "ReadingLamp"
        var IDENTIFIER_BACKGROUND_COLOR = "backgroundColor"
        var IDENTIFIER_SCREEN_BRIGHTNESS = "screenBrightness"
        var IDENTIFIER_IS_FIRST_APP_START = "isFirstAppStart"
    }
}
