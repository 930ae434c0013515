/*
 * Shows a themed confirmation dialog that finishes the calling activity when the user confirms,
 * and only closes itself when the user declines.
 */
package com.vallavo.vallavo.fixos.botao_sair

import android.app.Activity
import android.content.Context
import android.graphics.drawable.ColorDrawable
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import com.vallavo.vallavo.R

fun showExitDialog(context: Context) {
    val builder = AlertDialog.Builder(context, R.style.Cores_Botao_Sair)
    builder.setTitle(context.getString(R.string.sair))
    builder.setMessage(context.getString(R.string.deseja_sair))

    // The cast requires the passed context to be an Activity; any other context type throws
    // ClassCastException when this button is pressed.
    builder.setPositiveButton(context.getString(R.string.deseja_sair_sim)) { _, _ ->
        (context as Activity).finish()
    }
    builder.setNegativeButton(context.getString(R.string.deseja_sair_nao)) { dialog, _ ->
        dialog.dismiss()
    }

    val dialog = builder.create()
    // Button colors are set in the show listener because getButton returns the buttons only after
    // the dialog has been shown.
    dialog.setOnShowListener {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE)
            .setTextColor(ContextCompat.getColor(context, R.color.cor_deseja_sair_sim))
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE)
            .setTextColor(ContextCompat.getColor(context, R.color.cor_deseja_sair_nao))
    }

    dialog.window?.setBackgroundDrawable(
        ColorDrawable(ContextCompat.getColor(context, R.color.cor_do_fundo_botao_sair))
    )
    dialog.show()
}
