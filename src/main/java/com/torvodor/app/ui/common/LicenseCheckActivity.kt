package com.torvodor.app.ui.common

/**
 * The type of the screen that shows a failed licence check; LicenseDialogClickListener closes it.
 * The app has no such screen of its own: the licence check's result is kept in the licence flag
 * (App.activityTracker.isLocked()), which stops the uploads.
 */
abstract class LicenseCheckActivity : BaseActivity()
