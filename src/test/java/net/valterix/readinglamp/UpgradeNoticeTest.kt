package net.valterix.readinglamp

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLog

/** The start after an upgrade from version 1, which left "isFirstAppStart" in the lamp's preferences. */
class UpgradedFromVersion1 : ApplicationBase() {
    override fun onCreate() {
        lampPreferences(this).edit().putBoolean(SetupActivity.IDENTIFIER_IS_FIRST_APP_START, false).commit()
        super.onCreate()
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(application = UpgradedFromVersion1::class)
class UpgradeNoticeTest {

    /** Alone in its JVM (surefire reuseForks=false), so the version handler sees the upgrade. */
    @Test
    fun noticeShowsOnceUntilOkOrCancelAcknowledgesIt() {
        val application = RuntimeEnvironment.getApplication()
        assertTrue(ShadowLog.getLogsForTag("AppVersionHandler").any { it.msg == "Migrations finished" })

        for (acknowledge in listOf<(AlertDialog) -> Unit>({ it.getButton(DialogInterface.BUTTON_POSITIVE).performClick() }, { it.cancel() })) {
            hostStart(launcherIntent())
            val notice = ShadowAlertDialog.getLatestAlertDialog()
            assertTrue(notice.isShowing)
            assertEquals(application.getString(R.string.upgrade_notice_version_1_title), shadowOf(notice).title)

            acknowledge(notice)
            idle()
            hostStart(launcherIntent())
            assertSame(notice, ShadowAlertDialog.getLatestAlertDialog())

            // As after the next upgrade, so that the other way of closing the notice is tried too.
            application.getSharedPreferences("AppVersionPreferences", Context.MODE_PRIVATE).edit()
                    .putBoolean("updateWasAcknowledgedByUser", false).commit()
        }
    }
}
