package com.torvodor.app.ui.common

/** The pen sync flag of the base screen (BaseActivity.pendingPenSync), as the pen list sets it. */
object PenSyncFlags {
    var pendingPenSync: Boolean
        get() = BaseActivity.pendingPenSync
        set(value) {
            BaseActivity.pendingPenSync = value
        }
}
