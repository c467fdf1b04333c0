/*
 * Reports non-fatal errors: in debug builds ERROR and CRITICAL_ERROR throw a RuntimeException; any
 * other report is logged with its originator and shown to the user as a long toast.
 */
package net.valterix.readinglamp.helper

import android.widget.Toast

import net.valterix.readinglamp.ApplicationBase
import net.valterix.readinglamp.helper.logger.ManagedLog

object ErrorManager {

    private val LOG_TAG = "ErrorManager"

    /**
     * Handles all possible non-fatal exceptions and user errors.
     */
    fun handleError(severity: Severity, originator: String, message: String) {
        if (ApplicationBase.IS_DEBUG) {
            when (severity) {
                ErrorManager.Severity.ERROR, ErrorManager.Severity.CRITICAL_ERROR ->
                    throw RuntimeException(message)

                else -> {}
            }
        }

        ManagedLog.e(LOG_TAG, "[$originator] $message")
        // The toast uses the application context, so no activity is needed, and it shows only the
        // message, not the originator.
        Toast.makeText(ApplicationBase.context, message, Toast.LENGTH_LONG).show()
    }

    enum class Severity {
        WARNING,

        ERROR,

        CRITICAL_ERROR
    }
}
