package com.torvodor.app.ui.common

import unnamed.AppComponent
import unnamed.Logger2

/**
 * The screen that asks whether to switch to a new sensor; the answer goes to switchListener
 * (ClickHandler 3 answers false: the switch was cancelled).
 */
class SwitchSensorActivity : BaseActivity() {
    /** Told whether the user switched sensors. */
    fun interface SwitchListener {
        fun onResult(switched: Boolean)
    }

    @JvmField
    var switchListener: SwitchListener = SwitchListener { switched ->
        Logger2.info("Switch sensor answered: %s", switched)
        setResult(if (switched) RESULT_OK else RESULT_CANCELED)
    }

    /** BaseActivity injects the fields this screen reads. */
    override fun applyTheme(appComponent: AppComponent) {
    }

    companion object {
        const val REQUEST_CODE = 2101
    }
}
