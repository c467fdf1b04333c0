// Stand-in for the part of Anko (org.jetbrains.anko) that SetupActivity uses, which no served
// registry has: alert dialogs handed on to Android's AlertDialog.Builder, and dip.
package org.jetbrains.anko

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.view.View

class AlertBuilder(context: Context) {
    private val builder = AlertDialog.Builder(context)

    var titleResource: Int = 0
        set(value) {
            field = value
            builder.setTitle(value)
        }

    var customView: View? = null
        set(value) {
            field = value
            builder.setView(value)
        }

    fun positiveButton(buttonTextResource: Int, onClicked: (dialog: DialogInterface) -> Unit) {
        builder.setPositiveButton(buttonTextResource) { dialog, _ -> onClicked(dialog) }
    }

    fun onCancelled(handler: (dialog: DialogInterface) -> Unit) {
        builder.setOnCancelListener { handler(it) }
    }

    fun show(): AlertDialog = builder.show()
}

fun Context.alert(init: AlertBuilder.() -> Unit): AlertBuilder = AlertBuilder(this).apply(init)

/** Turns dp into pixels by the display density. */
fun Context.dip(value: Int): Int = (value * resources.displayMetrics.density).toInt()
