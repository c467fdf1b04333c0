package net.valterix.readinglamp.helper

import android.app.backup.BackupManager
import android.content.Context
import android.content.SharedPreferences

import net.valterix.readinglamp.ApplicationBase
import net.valterix.readinglamp.SetupActivity
import net.valterix.readinglamp.helper.logger.ManagedLog

/**
 * Private constructor with one lazy instance, because construction overwrites the stored version
 * code; a second instance in the same process would always see isUpdate false.
 */
class AppVersionHandler private constructor() {

    companion object {

        private val IDENTIFIER_APP_VERSION_SHARED_PREFERENCES = "AppVersionPreferences"
        // Stores the last installed versionCode as Int
        private val LAST_INSTALLED_VERSION_CODE = "lastInstalledVersionCode"
        // Stores the value of whether or not the update was acknowledged as boolean
        private val UPDATE_WAS_ACKNOWLEDGED_BY_USER = "updateWasAcknowledgedByUser"

        private val LOG_TAG = "AppVersionHandler"

        /**
         * Built on the first init() or get() call, which reads and writes preferences through
         * ApplicationBase.context, so that context must already be set.
         */
        private val instance by lazy { AppVersionHandler() }

        fun init() {
            instance.printToLog()
        }

        // Getter
        fun get(): AppVersionHandler {
            return instance
        }
    }


    // Current versionCode
    var currentVersionCode = 3
        private set

    // Last known/saved versionCode, "null" if no version is saved yet
    var lastVersionCode: Int? = null
        private set

    // Is the current start a update to a new versionCode?
    var isUpdate: Boolean = false
        private set

    // Is this the first application start at all (no version saved yet)?
    var isFirstStart: Boolean = false
        private set


    // Was the new version acknowledged by the user?
    val wasUpdateAcknowledgedByUser: Boolean
        get() {
            val sharedPref = sharedPreferences(ApplicationBase.context)
            // The default true applies only while the flag was never written. Every update,
            // including the first start, stores false before this can be read.
            return sharedPref.getBoolean(UPDATE_WAS_ACKNOWLEDGED_BY_USER, true)
        }

    // This value is "true" once runMigrations was run
    private var updateWasHandled = false



    // This block is called on class construction...
    init {
        ManagedLog.d(LOG_TAG, "Initializing...")
        val context = ApplicationBase.context

        // Must run before the stored code is overwritten below.
        this.lastVersionCode = this.lastInstalledVersionCode(context)

        // A null last code also counts as an update. Example: stored 2, current 3 gives isUpdate
        // true, isFirstStart false; stored 3 gives both false.
        this.isUpdate = this.lastVersionCode == null || this.lastVersionCode != currentVersionCode
        this.isFirstStart = this.lastVersionCode == null

        // Save the new 'last start version code'
        this.updateLastInstalledVersionCode(context, currentVersionCode)

        // A new version has to be acknowledged by the user again
        if (isUpdate) {
            this.updateUpdateAcknowledgedByUserFlag(context, false)
        }
    }

    private fun printToLog() {
        ManagedLog.i(LOG_TAG, "Application start(current version: ${currentVersionCode}, "
                + "last version: ${lastVersionCode}, isFirstStart: ${isFirstStart}, isUpdate: ${isUpdate})")
    }

    private fun sharedPreferences(context: Context): SharedPreferences {
        return context.getSharedPreferences(
                IDENTIFIER_APP_VERSION_SHARED_PREFERENCES, Context.MODE_PRIVATE)
    }

    /**
     * Uses the given function to modify and save the saved shared-preferences of the app version values
     */
    private fun sharedPreferencesEditor(context: Context, editorFunction: (editor: SharedPreferences.Editor) -> Unit) {
        val sharedPref = this.sharedPreferences(context)
        with(sharedPref.edit()) {
            editorFunction(this)

            // commit() blocks until the values are on disk; its Boolean result is ignored.
            this.commit()// Synchronous write

            // Tells the backup manager that the data was changed
            BackupManager.dataChanged(context.packageName)
        }
    }

    private fun lastInstalledVersionCode(context: Context): Int? {
        // -1 marks "not stored"; any value of 0 or below falls through to the older check.
        val versionCode = sharedPreferences(context).getInt(LAST_INSTALLED_VERSION_CODE, -1)
        if (versionCode > 0)
            return versionCode

        // Outdated. Check if the user finished the app setup before we stored that information in the new shared preferences
        val sharedPref = context.getSharedPreferences(SetupActivity.SHARED_PREFERENCES_IDENTIFIER, Context.MODE_PRIVATE)
        // Only the key's presence matters, whatever its value. Such an install is treated as
        // version 1, so migrations run from 1 to 3.
        if (sharedPref.contains(SetupActivity.IDENTIFIER_IS_FIRST_APP_START))
            return 1

        return null
    }

    private fun updateLastInstalledVersionCode(context: Context, value: Int) {
        sharedPreferencesEditor(context) { editor ->
            editor.putInt(LAST_INSTALLED_VERSION_CODE, value)
        }
    }

    fun markUpdateAsAcknowledgedByUser(context: Context = ApplicationBase.context) {
        updateUpdateAcknowledgedByUserFlag(context, true)
    }

    private fun updateUpdateAcknowledgedByUserFlag(context: Context, value: Boolean) {
        sharedPreferencesEditor(context) { editor ->
            editor.putBoolean(UPDATE_WAS_ACKNOWLEDGED_BY_USER, value)
        }
    }


    /**
     * Runs all required migrations to migrate to the current version or finishes gracefully
     * if no migrations are required.
     */
    fun runMigrationsIfRequired() {
        if (!isUpdate) {
            ManagedLog.i(LOG_TAG, "Normal application start")
            return
        }

        if (isFirstStart) {
            ManagedLog.i(LOG_TAG, "First application start, no migrations required")
            // Migrations are NOT required on first install
            return
        }

        ManagedLog.i(LOG_TAG, "Running app migrations (versions: last: ${lastVersionCode}, current: ${currentVersionCode})")
        // Guards against repeated calls only within this process, since the flag lives in the
        // single instance.
        if (updateWasHandled) {
            ErrorManager.handleError(ErrorManager.Severity.CRITICAL_ERROR, LOG_TAG, "Update logic triggered multiple times!")
            return
        }

        // lastVersionCode is non-null here because a null value returned early as a first start.
        runMigrations(lastVersionCode!!, currentVersionCode)
        // Set only after runMigrations returns normally.
        updateWasHandled = true
        ManagedLog.i(LOG_TAG, "Migrations finished")

    }

    /**
     * All migration functions to call to run to migrate to the currently installed version.
     */
    private fun runMigrations(lastVersionCode: Int, currentVersionCode: Int) {
        // TODO Create migration logic if required using the 'lastVersionCode' and 'currentVersionCode' params

    }

}
