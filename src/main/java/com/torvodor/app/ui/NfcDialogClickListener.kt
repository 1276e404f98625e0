/*
 * Dialog click handler that dismisses the dialog and clears App.nfcScanActive; HomeActivity uses
 * it for background-scan errors.
 */
package com.torvodor.app.ui

import android.content.DialogInterface

import com.torvodor.app.core.App

import unnamed.Logger2

object NfcDialogClickListener : (DialogInterface, Int) -> Unit {
    override fun invoke(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        Logger2.debug("[NFC] re-enabling NFC scanning")
        App.nfcScanActive = false
    }
}
