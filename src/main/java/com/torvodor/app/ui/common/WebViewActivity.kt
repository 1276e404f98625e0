/*
 * Shows one of several help screens chosen by the launching intent's action: a paged sensor
 * tutorial, a labeling document handed to DocumentViewer, a user guide whose URL is fetched first,
 * or a URL loaded straight into a WebView. onCreate reads the url, alternate title and client type
 * extras, picks a layout, builds a shared progress dialog, attaches a web client chosen by client
 * type, then branches on the action. For the connected-apps type it first starts
 * ParentPasswordActivity and finishes unless that returns RESULT_OK. The waiting flag survives
 * recreation through the saved instance state, so the password screen is started only once.
 */
package com.torvodor.app.ui.common

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import android.widget.ProgressBar
import android.widget.ViewSwitcher
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.freestylelibre.app.es.R
import com.torvodor.app.core.App
import com.torvodor.app.network.NetworkService
import com.torvodor.app.ui.account.ParentPasswordActivity
import com.tbuonomo.viewpagerdotsindicator.DotsIndicator
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.lang.ref.WeakReference
import javax.inject.Inject
import kotlinx.coroutines.launch
import unnamed.AlertDialogs
import unnamed.AppComponent
import com.torvodor.app.ui.common.BaseActivity
import unnamed.ConnectedAppInfo
import unnamed.ConnectedAppsWebClient
import unnamed.DocumentViewer
import unnamed.DownloadableFileType
import unnamed.GlucoseUnit
import unnamed.Logger2
import unnamed.MutableFlag
import unnamed.SensorTutorialFragment
import unnamed.SensorTutorialsPagerAdapter
import unnamed.WebContentLoader
import unnamed.ConfigKey
import unnamed.ErrorDialogHelper
import unnamed.GenericDialog
import unnamed.LabelingService
import unnamed.WebViewClientBase
import unnamed.WebViewClientType

/** A simple helper activity for to load and display or error out on regular web content. */
class WebViewActivity : BaseActivity() {

  /**
   * Shared by every instance: each onCreate replaces progressDialog, so progress from any download
   * goes to the dialog of the most recently created screen.
   */
  companion object {
    /**
     * The WeakReference does not keep the dialog, or the activity it refers to, alive; get()
     * returns null once it has been collected.
     */
    @JvmField
    var progressDialog = WeakReference<GenericDialog?>(null)

    /** The callback through which updated download progress of content files is fed into the UI */
    @JvmField
    var progressCallback: ProgressListener = ProgressListener { percent ->
      val dialog = progressDialog.get()
      // Updates are dropped when the dialog is gone, its alert dialog has not been built, or its
      // activity has no determinate progress bar.
      if (dialog != null) {
        val progressBar = dialog.activity?.findViewById<ProgressBar>(R.id.ll_alertDialog_determ_progress_bar)
        if (dialog.alertDialog != null && progressBar != null) {
          // ProgressBar keeps the value inside its own 0..max range, which is 100 unless changed.
          progressBar.progress = percent
        }
      }
    }
  }

  /**
   * Set by component.inject in applyTheme; in the showManual branch anything other than
   * MG_PER_DECILITER, null included, selects the mmol guide.
   */
  @JvmField
  @Inject
  var glucoseUnit: GlucoseUnit? = null

  @Inject
  lateinit var apiClient: NetworkService

  /**
   * Passed to ConnectedAppsWebClient, and for the connected-apps type its url is loaded instead of
   * the url field.
   */
  @JvmField
  @Inject
  var connectedAppInfo: ConnectedAppInfo? = null

  @JvmField
  @Inject
  var appVersionCode: Int? = null

  /**
   * Provides the downloadable labeling documents and the user guide URL.
   */
  @Inject
  lateinit var mLabelingService: LabelingService

  /**
   * Comes from the "url" extra; the showManual branch replaces it with the fetched guide URL
   * before calling loadContent.
   */
  private var url: String? = null
  private var alternateTitle: String? = null

  private var webView: WebView? = null
  private var viewSwitcher: ViewSwitcher? = null
  private var webViewClient: WebViewClientBase? = null
  /**
   * Both flags are created in onCreate, and reading them earlier throws because they are lateinit.
   */
  private lateinit var waitingForParentPassword: MutableFlag<Boolean>
  /**
   * Handed to ConnectedAppsWebClient; this class never reads it.
   */
  private lateinit var shownUnrecoverableError: MutableFlag<Boolean>

  private var webViewClientType: Int = WebViewClientType.DEFAULT.ordinal
  private var clientState: WebViewClientType? = null

  /**
   * Serves as the injection point; a null component leaves every injected field unset.
   */
  override fun applyTheme(component: AppComponent?) {
    component?.inject(this)
  }

  @SuppressLint("SetJavaScriptEnabled")
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    // The three tutorial actions use the pager layout, and every other action uses
    // activity_web_view.
    when (intent.action) {
      "applySensor", "scanSensor", "glucoseReadings" -> {
        setContentView(R.layout.sensorhelp_activity)
      }

      else -> {
        setContentView(R.layout.activity_web_view)
      }
    }

    url = intent.getStringExtra("url")
    alternateTitle = intent.getStringExtra("alternate_title")
    webViewClientType = intent.getIntExtra("web_view_client_type", 0)
    waitingForParentPassword = MutableFlag(false)
    shownUnrecoverableError = MutableFlag(false)

    clientState = WebViewClientType.values()[webViewClientType]

    // Prompts only when no saved state records an ongoing wait; after a rotation during the
    // password screen the saved flag is true, so no second ParentPasswordActivity is started.
    if (clientState == WebViewClientType.CONNECTED_APPS &&
      (savedInstanceState == null || !savedInstanceState.getBoolean("waitingForParentPassword", false))
    ) {
      /* Only prompt for password on first activity creation */
      val dialog = WebViewActivity.progressDialog.get()?.buildAlertDialog()
      lifecycleScope.launch {
        // Set before starting the password screen so that onSaveInstanceState, which can run while
        // that screen is on top, saves true.
        waitingForParentPassword.value = true
        startActivityForResult(Intent(this@WebViewActivity, ParentPasswordActivity::class.java), 0)
        dialog?.dismiss()
      }
    }

    webView = findViewById(R.id.webView_core)
    viewSwitcher = findViewById(R.id.viewSwitcher)

    // Connected apps get their menu title, the compatible-sensor URL gets its help title, and any
    // other URL gets an empty title.
    title = if (clientState == WebViewClientType.CONNECTED_APPS) {
      getString(R.string.menuConnectedApps)
    } else {
      val compatibleSensorUrl = App.configuration.getString(ConfigKey.AndroidCompatibleSensorUrl)
      if (url == compatibleSensorUrl) {
        getString(R.string.helpItemTitleCompatibleSensors)
      } else {
        ""
      }
    }

    // Store progress-dialog
    WebViewActivity.progressDialog = WeakReference(
      AlertDialogs.createProgressDialog(
        this,
        true,
        R.string.loading,
        R.string.cancel
      ) {
          // Cancelling the progress dialog closes this screen.
          finish() // take user back to the parent activity
        }
    )
    // show the back button
    enableBackNavigation()

    val compatibleSensorUrl = App.configuration.getString(ConfigKey.AndroidCompatibleSensorUrl)
    // Only the compatible-sensor page swaps the up arrow for a close icon.
    if (url == compatibleSensorUrl) {
      supportActionBar?.let { actionBar ->
        actionBar.setDisplayHomeAsUpEnabled(true)
        actionBar.setHomeAsUpIndicator(R.drawable.ic_close)
      }
    }

    // Initialize webViewClient
    when (clientState) {
      WebViewClientType.CONNECTED_APPS -> {
        val appInfo = connectedAppInfo
        appVersionCode?.toInt()

        webViewClient = ConnectedAppsWebClient(this, appInfo, shownUnrecoverableError)
      }
      WebViewClientType.DEFAULT -> {
        webViewClient = WebViewClientBase(this, WebViewActivity.progressDialog.get(), alternateTitle)
      }
      else -> {}
    }

    // Client types other than CONNECTED_APPS and DEFAULT leave webViewClient null, and the WebView
    // keeps its default client.
    webViewClient?.let {
      webView?.webViewClient = it
    }

    // Set webView settings to allow dynamic pages to load properly
    val settings = webView?.settings
    settings?.apply {
      // Scripts can run but cannot open windows by themselves; pinch zoom works without the
      // on-screen zoom buttons.
      javaScriptCanOpenWindowsAutomatically = false
      javaScriptEnabled = true
      builtInZoomControls = true
      displayZoomControls = false
    }

    when (intent.action) {
      "applySensor" -> {
        setTitle(R.string.applySensorTitle)
        setUpPager()
      }

      "scanSensor" ->  {
        setTitle(R.string.scanSensorTitle)
        setUpPager()
      }

      "glucoseReadings" -> {
        setTitle(R.string.helpItemTitleGlucoseHelp)
        enableBackNavigation()
        val viewPager = findViewById<ViewPager2>(R.id.viewPager)
        val dotsIndicator = findViewById<DotsIndicator>(R.id.pageIndicator)
        viewPager.adapter = SensorTutorialsPagerAdapter(this)
        dotsIndicator.setViewPager2(viewPager)
      }

      "showInsulinPenUserGuide" -> {
        // The five document branches differ only in title and DownloadableFileType. DocumentViewer
        // gets the shared dialog and progressCallback, and none of these branches calls
        // loadContent.
        setTitle(R.string.novoInsulinPenUserGuide)
        val dialog = WebViewActivity.progressDialog.get()
        DocumentViewer.showDocument(
          dialog,
          mLabelingService,
          DownloadableFileType.INSULIN_PEN_USER_GUIDE,
          this,
          progressCallback
        )
      }

      "showProductInsert" -> {
        setTitle(R.string.product_insert)
        val dialog = WebViewActivity.progressDialog.get()
        DocumentViewer.showDocument(
          dialog,
          mLabelingService,
          DownloadableFileType.PRODUCT_INSERT,
          this,
          progressCallback
        )
      }

      "showQRG" -> {
        setTitle(R.string.quickReferenceGuide)
        val dialog = WebViewActivity.progressDialog.get()
        DocumentViewer.showDocument(
          dialog,
          mLabelingService,
          DownloadableFileType.QUICK_RESOURCE_GUIDE,
          this,
          progressCallback
        )
      }

      "showQSG" -> {
        setTitle(R.string.quickStartGuide)
        val dialog = WebViewActivity.progressDialog.get()
        DocumentViewer.showDocument(
          dialog,
          mLabelingService,
          DownloadableFileType.QUICK_START_GUIDE,
          this,
          progressCallback
        )
      }

      "showSafetyInformation" -> {
        setTitle(R.string.safetyInformation)
        val dialog = WebViewActivity.progressDialog.get()
        DocumentViewer.showDocument(
          dialog,
          mLabelingService,
          DownloadableFileType.SAFETY_INFORMATION,
          this,
          progressCallback
        )
      }

      "showManual" -> {
        setTitle(R.string.helpItemTitleUserGuide)
        val dialog = WebViewActivity.progressDialog.get()
        val mgOrMmol = if (GlucoseUnit.MG_PER_DECILITER == glucoseUnit) "mg" else "mmol"
        // Fetches on a new thread and delivers results on the main thread. The dialog is shown on
        // subscribe and dismissed after success, error or disposal, and the subscription is kept
        // in disposables.
        disposables.add(mLabelingService.getUserGuideUrl(mgOrMmol, progressCallback)
          .subscribeOn(Schedulers.newThread())
          .observeOn(AndroidSchedulers.mainThread())
          .doOnSubscribe { dialog?.show() }
          .doFinally { dialog?.dismiss() }
          .subscribe({ manualUrl ->
            url = manualUrl
            // url now holds the fetched address; on error the dialog callback calls loadContent
            // with url unchanged from the extra.
            loadContent()
          }) { error ->
            ErrorDialogHelper.showDefaultErrorDialog(this, error) { _, _ -> this.loadContent() }
          })
      }

      else -> loadContent()
    }
  }

  @SuppressLint("MissingSuperCall")
  override fun onBackPressed() {
    // run returns Unit when webView exists, so super.onBackPressed is reached only when webView is
    // null; otherwise the page history is walked back one page at a time before the screen
    // finishes.
    webView?.run {
      // if web-view has backward stack, step back through it
      if (canGoBack()) goBack()
      else finish()
    } ?: super.onBackPressed()
  }

  /**
   * The page count is the number of tutorial resource ids for the current action. Each page is a
   * new SensorTutorialFragment that gets its zero-based step and the action as arguments, so
   * FragmentStateAdapter can recreate it.
   */
  private fun setUpPager() {
    enableBackNavigation()
    val viewPager = findViewById<ViewPager2>(R.id.viewPager)
    val dotsIndicator = findViewById<DotsIndicator>(R.id.pageIndicator)
    viewPager.adapter = object : FragmentStateAdapter(this) {
      override fun getItemCount(): Int =
        SensorTutorialFragment.getSensorTutorialResIds(intent.action).size

      override fun createFragment(position: Int): Fragment {
        val action = intent.action
        val fragment = SensorTutorialFragment()
        fragment.arguments = Bundle().apply {
          putInt("stepNumber", position)
          putString("action", action)
        }
        return fragment
      }
    }
    dotsIndicator.setViewPager2(viewPager)
  }

  private fun loadContent() {
    Logger2.info(
      "Extra! Extra! Read all about it!" +
        "\nURL=" + intent.getStringExtra("url") +
        "\nAlternate Title=" + intent.getStringExtra("alternate_title") +
        "\nWebView Client Type=" + intent.getIntExtra("web_view_client_type", 0)
    )

    // All preparation done, let user interact with the page.
    viewSwitcher?.showNext()
    // Start loading the URL now
    webView?.let {
      if (clientState == WebViewClientType.CONNECTED_APPS) {
        // apply returns its receiver, so this is the possibly null connected-app URL, not the url
        // field.
        connectedAppInfo?.url.apply {
          Logger2.error("Loading URL: $this")
          WebContentLoader.loadUrl(this, "", it, applicationContext)
        }
      } else {
        WebContentLoader.loadUrl(url, "", it, applicationContext)
      }
    }
  }

  /**
   * Any request code is accepted. For connected apps the wait ends, and any result other than
   * RESULT_OK closes the screen; for example, backing out of the password screen gives
   * RESULT_CANCELED.
   */
  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    when (clientState) {
      WebViewClientType.CONNECTED_APPS -> {
        waitingForParentPassword.value = false

        if (resultCode != RESULT_OK) finish()
      }
      else -> {}
    }
  }

  override fun onSaveInstanceState(outState: Bundle) {
    super.onSaveInstanceState(outState)
    when (clientState) {
      WebViewClientType.CONNECTED_APPS -> {
        // Read back in onCreate to decide whether to start the password screen again.
        outState.putBoolean("waitingForParentPassword", waitingForParentPassword.value)
      }

      else -> {}
    }
  }

  /**
   * Being a fun interface, it lets progressCallback be written as a lambda.
   */
  fun interface ProgressListener {
    fun onProgress(percent: Int)
  }
}
