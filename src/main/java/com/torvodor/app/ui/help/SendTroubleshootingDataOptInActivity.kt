package com.torvodor.app.ui.help

import com.torvodor.app.ui.common.BaseActivity
import unnamed.AppComponent

/** The screen where the user agrees to send troubleshooting data; opened from the event log. */
class SendTroubleshootingDataOptInActivity : BaseActivity() {
    /** BaseActivity injects the fields this screen reads. */
    override fun applyTheme(appComponent: AppComponent) {
    }

    companion object {
        const val REQUEST_CODE = 2104
    }
}
