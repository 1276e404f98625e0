package com.torvodor.app.ui.common

import android.nfc.NfcAdapter
import android.nfc.Tag
import android.os.Bundle
import unnamed.AppComponent
import unnamed.Logger2

/**
 * A screen that only hosts the scan of a sensor tag handed to it in its intent (EXTRA_TAG): the
 * tag goes through the base screen's NFC routing to ScanSensorFragment, which finishes this
 * screen when the scan is done.
 */
class NFCScanActivity : BaseActivity() {

    /** BaseActivity injects the fields this screen reads. */
    override fun applyTheme(appComponent: AppComponent?) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        @Suppress("DEPRECATION")
        val tag = intent.getParcelableExtra<Tag>(NfcAdapter.EXTRA_TAG)
        if (tag == null) {
            Logger2.warn("[NFC] Scan screen started without a tag")
            finish()
            return
        }
        if (savedInstanceState == null) {
            routeNfcTag(tag, false)
        }
    }
}
