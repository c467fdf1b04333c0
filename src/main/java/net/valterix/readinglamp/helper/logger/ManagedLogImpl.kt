package net.valterix.readinglamp.helper.logger

import android.content.Context
import android.util.Log

/**
 * [ManagedLogImpl] represents logging output. Like Android, Third Party library, whatever...
 * It is the interface for [ManagedLog]
 *
 * message should be constant expression. Because String.format will be called before additional execution.
 */
interface ManagedLogImpl {

    /**
     * To use like [Log] class, it is verbose log
     *
     * @param logTag is like TAG for logging
     * @param message is a message to record
     */
    fun v(logTag: String, message: String)

    /**
     * To use like [Log] class, it is verbose log
     *
     * @param logTag is like TAG for logging
     * @param message is a message to record
     * @param args are arguments for message templates, should fit the number of templates. It will called with String.format
     */
    fun v(logTag: String, message: String, vararg args: String) = v(logTag, String.format(message, *args))


    /**
     * To use like [Log] class, it is debugging log
     *
     * @param logTag is like TAG for logging
     * @param message is a message to record
     */
    fun d(logTag: String, message: String)

    /**
     * To use like [Log] class, it is debugging log
     *
     * @param logTag is like TAG for logging
     * @param message is a message to record
     * @param args are arguments for message templates, should fit the number of templates. It will called with String.format
     */
    fun d(logTag: String, message: String, vararg args: String) = d(logTag, String.format(message, *args))

    /**
     * To use like [Log] class, it is informative log
     *
     * @param logTag is like TAG for logging
     * @param message is a message to record
     */
    fun i(logTag: String, message: String)

    /**
     * To use like [Log] class, it is informative log
     *
     * @param logTag is like TAG for logging
     * @param message is a message to record
     * @param args are arguments for message templates, should fit the number of templates. It will called with String.format
     */
    fun i(logTag: String, message: String, vararg args: String) = i(logTag, String.format(message, *args))

    /**
     * To use like [Log] class, it is warning log
     *
     * @param logTag is like TAG for logging
     * @param message is a message to record
     */
    fun w(logTag: String, message: String)

    /**
     * To use like [Log] class, it is warning log
     *
     * @param logTag is like TAG for logging
     * @param message is a message to record
     * @param args are arguments for message templates, should fit the number of templates. It will called with String.format
     */
    fun w(logTag: String, message: String, vararg args: String) = w(logTag, String.format(message, *args))

    /**
     * To use like [Log] class, it is error log
     *
     * @param logTag is like TAG for logging
     * @param message is a message to record
     */
    fun e(logTag: String, message: String)

    /**
     * To use like [Log] class, it is error log
     *
     * @param logTag is like TAG for logging
     * @param message is a message to record
     * @param args are arguments for message templates, should fit the number of templates. It will called with String.format
     */
    fun e(logTag: String, message: String, vararg args: String) = e(logTag, String.format(message, *args))

    /**
     * In some cases, it can need to initialize external libraries
     */
    fun initialize(applicationContext: Context)

    /**
     * Default [Log] class implementation.
     * Plain logging with Android log.
     */
    object AndroidLogImpl: ManagedLogImpl {
        // Only the plain overloads are implemented here. The vararg ones inherit the interface
        // defaults, which run String.format first and pass the result in, so message arrives
        // already formatted.
        override fun v(logTag: String, message: String) {
            // The message reaches Log unchanged, so a literal percent sign appears as text when
            // this overload is called directly.
            Log.v(logTag, message)
        }

        // Every level passes logTag straight through, with no default and no shortening.
        override fun d(logTag: String, message: String) {
            Log.d(logTag, message)
        }

        override fun i(logTag: String, message: String) {
            Log.i(logTag, message)
        }

        override fun w(logTag: String, message: String) {
            Log.w(logTag, message)
        }

        // No Throwable is taken, so a stack trace only shows up if the caller writes it into the
        // message.
        override fun e(logTag: String, message: String) {
            Log.e(logTag, message)
        }

        // Nothing needs setup, so this object logs even if initialize is never called, and extra
        // calls have no effect.
        override fun initialize(applicationContext: Context) {
            // Android log needs no setup
        }

    }
}
