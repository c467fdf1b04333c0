/*
 * Checks what the application does on the first start of its process under Robolectric. It
 * registers itself as the shared context and plants one Timber tree. Its version handler reports a
 * first start, stores the version code in its own preferences and logs that no migrations are
 * needed.
 */
package net.valterix.readinglamp

import android.content.Context
import net.valterix.readinglamp.helper.AppVersionHandler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import timber.log.Timber

@RunWith(RobolectricTestRunner::class)
class ApplicationBaseTest {

    /** Alone in its JVM (surefire reuseForks=false), so this is the first start of the process. */
    @Test
    fun firstStartStoresTheVersionAndLogsThroughTimber() {
        val application = RuntimeEnvironment.getApplication()
        assertSame(application, ApplicationBase.context)
        // Exactly one tree holds only because no earlier start ran in this JVM, since each start
        // would plant another.
        assertEquals(1, Timber.treeCount())

        assertTrue(AppVersionHandler.get().isFirstStart)
        val versionPreferences = application.getSharedPreferences("AppVersionPreferences", Context.MODE_PRIVATE)
        assertEquals(3, versionPreferences.getInt("lastInstalledVersionCode", -1))
        assertTrue(ShadowLog.getLogsForTag("AppVersionHandler").any { it.msg == "First application start, no migrations required" })
    }
}
