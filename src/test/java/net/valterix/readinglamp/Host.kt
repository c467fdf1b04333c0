package net.valterix.readinglamp

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** The intent with which the host launches the app. */
fun launcherIntent(): Intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)

/** Starts the activity that the intent resolves to through the manifest, as Android does. */
fun hostStart(intent: Intent): ActivityController<out Activity> {
    val application = RuntimeEnvironment.getApplication()
    val activityName = application.packageManager.resolveActivity(intent.setPackage(application.packageName), 0)!!.activityInfo.name
    return Robolectric.buildActivity(Class.forName(activityName).asSubclass(Activity::class.java),
            intent.setClassName(application, activityName)).setup()
}

fun lampPreferences(context: Context) = context.getSharedPreferences(SetupActivity.SHARED_PREFERENCES_IDENTIFIER, Context.MODE_PRIVATE)

/** The colour and brightness as setup saves them. */
fun saveSettings(colour: Int, brightness: Int) {
    lampPreferences(RuntimeEnvironment.getApplication()).edit()
            .putInt(SetupActivity.IDENTIFIER_BACKGROUND_COLOR, colour)
            .putInt(SetupActivity.IDENTIFIER_SCREEN_BRIGHTNESS, brightness).commit()
}

/** Runs what is posted to the main thread, such as the layout of a dialog just shown. */
fun idle() = shadowOf(Looper.getMainLooper()).idle()

fun touch(view: View, x: Float, y: Float) {
    for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0))
    }
}
