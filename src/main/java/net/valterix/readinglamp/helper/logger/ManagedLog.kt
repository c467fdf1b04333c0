package net.valterix.readinglamp.helper.logger

/**
 * [ManagedLog] is the class that should be equipped for log service
 * Then we can delegate [ManagedLogImpl] easy to realize Android log, Timber or Crashlytics log
 */
// this is kind of unique idiom for delegation
object ManagedLog : ManagedLogImpl by TimberLogger
