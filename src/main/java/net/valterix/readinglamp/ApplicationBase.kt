/*
 * Sets up process-wide state at application start: it publishes itself as the shared context
 * before super.onCreate, then initializes logging, then the version handler, and runs its
 * migrations.
 */
package net.valterix.readinglamp

import android.app.Application
import net.valterix.readinglamp.helper.AppVersionHandler
import net.valterix.readinglamp.helper.logger.ManagedLog

open class ApplicationBase : Application() {

    override fun onCreate() {
        context = this
        super.onCreate()
        ManagedLog.initialize(this)
        AppVersionHandler.init()
        AppVersionHandler.get().runMigrationsIfRequired()
    }

    companion object {
        val IS_DEBUG = false

        lateinit var context: Application
            private set
    }
}
