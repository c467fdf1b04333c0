/*
 * Shows a full-screen single-color window at a chosen brightness, and keeps the screen on while it
 * is shown. When launched with the direct-start action, it reads its settings from the setup
 * activity's shared preferences. Otherwise it reads them from the intent extras that show() adds,
 * and any missing extra keeps the field default. In test mode a toast appears and any touch closes
 * the screen.
 */
package net.valterix.readinglamp

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import net.valterix.readinglamp.helper.UserInterfaceHelper

class MainActivity : AppCompatActivity() {
    private var isTest: Boolean = false
    private var backgroundColor: Int = Color.BLACK
    private var screenBrightness: Int = 255

    override fun onCreate(savedInstanceState: Bundle?) {
        Log.i(LOG_TAG, "onCreate() action: ${intent?.action}")

        // The action picks the settings source: direct start reads saved preferences and forces
        // non-test mode, while any other action, including none, reads extras.
        when (intent?.action) {
            "net.valterix.readinglamp.ACTION.DIRECT_START" -> {
                // Get preferences saved by the other activities (setup, ...)
                val preferences = this.getSharedPreferences(SetupActivity.SHARED_PREFERENCES_IDENTIFIER, Context.MODE_PRIVATE)

                backgroundColor = preferences.getInt(SetupActivity.IDENTIFIER_BACKGROUND_COLOR, ContextCompat.getColor(this, R.color.default_background_color))
                screenBrightness = preferences.getInt(SetupActivity.IDENTIFIER_SCREEN_BRIGHTNESS, screenBrightness)

                isTest = false
            }

            else -> {
                backgroundColor = intent.getIntExtra(IDENTIFIER_BACKGROUND_COLOR, backgroundColor)
                screenBrightness = intent.getIntExtra(IDENTIFIER_SCREEN_BRIGHTNESS, screenBrightness)
                isTest = intent.getBooleanExtra(IDENTIFIER_IS_TEST, isTest)
            }
        }

        val lp = window.attributes
        // Window brightness is a 0 to 1 fraction, so the 0 to 255 value is scaled: 128 gives about
        // 0.5, and 255 gives 1.0.
        lp.screenBrightness = screenBrightness.toFloat() / 255
        window.attributes = lp

        super.onCreate(savedInstanceState)

        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        window.setBackgroundDrawable(ColorDrawable(backgroundColor))

        // Newer API levels get sticky immersive mode, so bars revealed by a swipe hide again;
        // older levels get progressively fewer flags.
        window.decorView.systemUiVisibility = when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT -> View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN -> View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            else -> View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        }

        actionBar?.hide()

        if (isTest) {
            UserInterfaceHelper.showActivitySpecificToast(this, R.string.test_screen_toast, Toast.LENGTH_SHORT)

            // Any touch on the root view finishes the preview and consumes the event.
            window.decorView.setOnTouchListener(object : View.OnTouchListener {
                @SuppressLint("ClickableViewAccessibility")
                override fun onTouch(view: View, event: MotionEvent): Boolean {
                    this@MainActivity.finish()

                    return true
                }
            })
        }
    }

    override fun onPause() {
        super.onPause()

        // Finishing on pause keeps the lamp out of the back stack, so every later launch re-reads
        // its settings.
        finish()
    }

    companion object {
        private const val LOG_TAG = "MainActivity"
        private var IDENTIFIER_BACKGROUND_COLOR = "backgroundColor"
        private var IDENTIFIER_IS_TEST = "isTest"
        private var IDENTIFIER_SCREEN_BRIGHTNESS = "screenBrightness"

        fun show(context: Context, backgroundColor: Int, screenBrightness: Int, isTest: Boolean = false) {
            val intent = Intent(context, MainActivity::class.java)

            intent.putExtra(IDENTIFIER_BACKGROUND_COLOR, backgroundColor)
            intent.putExtra(IDENTIFIER_SCREEN_BRIGHTNESS, screenBrightness)

            // The test flag is only added when true, and onCreate treats a missing extra as false.
            if (isTest) {
                intent.putExtra(IDENTIFIER_IS_TEST, true)
            }

            context.startActivity(intent)
        }
    }
}
