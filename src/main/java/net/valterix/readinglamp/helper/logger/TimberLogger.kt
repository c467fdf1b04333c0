/*
 * Sends ManagedLogImpl output through Timber; initialize must run first, because it plants the
 * DebugTree without which Timber logs nowhere, and each level method tags then logs.
 */
package net.valterix.readinglamp.helper.logger

import android.content.Context
import timber.log.Timber

object TimberLogger : ManagedLogImpl {
    override fun initialize(applicationContext: Context) {
        Timber.plant(Timber.DebugTree())
    }

    override fun v(logTag: String, message: String) {
        // The tag covers only the next Timber call on this thread, so it must directly precede the
        // log call.
        Timber.tag(logTag)
        Timber.v(message)
    }

    override fun d(logTag: String, message: String) {
        Timber.tag(logTag)
        Timber.d(message)
    }

    override fun i(logTag: String, message: String) {
        Timber.tag(logTag)
        Timber.i(message)
    }

    override fun w(logTag: String, message: String) {
        Timber.tag(logTag)
        Timber.w(message)
    }

    override fun e(logTag: String, message: String) {
        Timber.tag(logTag)
        Timber.e(message)
    }
}
