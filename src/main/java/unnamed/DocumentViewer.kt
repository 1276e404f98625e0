package unnamed

import android.app.Activity
import android.net.Uri
import android.webkit.WebView
import android.widget.ViewSwitcher
import com.freestylelibre.app.es.R
import com.torvodor.app.ui.common.BaseActivity
import com.torvodor.app.ui.common.WebViewActivity
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Shows a labeling document in the activity's web view: downloads it from the document service
 * (progress to the dialog), then loads the local copy; a failure shows the error dialog.
 */
object DocumentViewer {
    @JvmStatic
    fun showDocument(
        dialog: GenericDialog?,
        service: LabelingService,
        type: DownloadableFileType,
        activity: Activity,
        progress: WebViewActivity.ProgressListener?
    ) {
        Single.fromCallable { service.downloadDocument(type, progress) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { dialog?.buildAlertDialog() }
            .doFinally { dialog?.dismiss() }
            .subscribe({ file ->
                activity.findViewById<ViewSwitcher>(R.id.viewSwitcher)?.showNext()
                activity.findViewById<WebView>(R.id.webView_core)?.loadUrl(Uri.fromFile(file).toString())
            }) { error ->
                Logger2.error(error, "Could not show document %s", type)
                ErrorDialogHelper.showDefaultErrorDialog(activity, error, null)
            }.also { (activity as? BaseActivity)?.disposables?.add(it) }
    }
}
