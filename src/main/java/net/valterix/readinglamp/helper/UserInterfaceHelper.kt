package net.valterix.readinglamp.helper

import android.app.Activity
import android.content.Context
import android.widget.Toast

import net.valterix.readinglamp.helper.logger.ManagedLog

object UserInterfaceHelper {

    private val LOG_TAG = "UserInterfaceHelper"

    /**
     * Shows a toast with a default duration of LENGTH_LONG and performs a check if the activity is finishing.
     */
    fun showActivitySpecificToast(context: Context, messageResource : Int,
                                  duration: Int = Toast.LENGTH_LONG) {
        if(context is Activity && context.isFinishing)
        {
            // Only Activity contexts are checked. The message is logged instead, so it is not
            // silently dropped.
            ManagedLog.i(LOG_TAG, "Unable to show toast: ${context.resources.getString(messageResource)}")
            return
        }

        Toast.makeText(context, messageResource, duration).show()
    }

}
