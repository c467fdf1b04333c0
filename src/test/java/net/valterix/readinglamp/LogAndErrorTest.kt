/*
 * Checks the two ways problems are reported. ErrorManager must write an error-level log line that
 * prefixes the origin in brackets, and must show the bare message as a toast. Each of the two
 * loggers must pass all five levels to Android's log with the format arguments filled in.
 */
package net.valterix.readinglamp

import android.util.Log
import net.valterix.readinglamp.helper.ErrorManager
import net.valterix.readinglamp.helper.logger.ManagedLog
import net.valterix.readinglamp.helper.logger.ManagedLogImpl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LogAndErrorTest {

    @Test
    fun errorIsLoggedAndShownAsToast() {
        ErrorManager.handleError(ErrorManager.Severity.CRITICAL_ERROR, "Origin", "Update logic failed")

        assertEquals("Update logic failed", ShadowToast.getTextOfLatestToast())
        assertTrue(ShadowLog.getLogsForTag("ErrorManager").any { it.type == Log.ERROR && it.msg == "[Origin] Update logic failed" })
    }

    @Test
    fun eachLevelReachesTheLogWithItsTagAndFilledArguments() {
        // Both loggers get the same calls, each under its own tag, so the lines one writes can't
        // satisfy the check for the other.
        for ((tag, logger) in listOf("Timber" to ManagedLog, "Android" to ManagedLogImpl.AndroidLogImpl)) {
            logger.v(tag, "v %s", "1")
            logger.d(tag, "d %s", "2")
            logger.i(tag, "i %s", "3")
            logger.w(tag, "w %s", "4")
            logger.e(tag, "e %s", "5")

            // Every application start plants one more Timber tree, each writing the same line.
            assertEquals(listOf(Log.VERBOSE to "v 1", Log.DEBUG to "d 2", Log.INFO to "i 3", Log.WARN to "w 4", Log.ERROR to "e 5"),
                    ShadowLog.getLogsForTag(tag).map { it.type to it.msg }.distinct())
        }
    }
}
