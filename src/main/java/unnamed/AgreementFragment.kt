/*
 * Abstract base Fragment for agreement screens, where subclasses supply the layout, buttons, web
 * view and agreement binding. The host activity must implement OnNextClickedListener and is
 * checked at attach. In onActivityCreated the fragment looks up the consent views, wires the
 * buttons and asks the host to build the AcceptanceController. It then links that controller back
 * to itself and starts showing the agreement. The shared dialogs field is used by the click
 * handlers and is cleaned up in onDestroyView.
 */
package unnamed

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.CheckBox
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.freestylelibre.app.es.R
import com.torvodor.app.core.App

abstract class AgreementFragment : Fragment() {
  var consentStore: ConsentTracker? = null
  var listener: OnNextClickedListener? = null
  @JvmField
  var dialogs: AcceptanceController? = null
  var checkBox: CheckBox? = null
  var checkBoxText: TextView? = null
  var hipaaGroup: RadioGroup? = null
  var hipaaYes: RadioButton? = null
  /**
   * Guards onCreate so the consent store is fetched only once per instance.
   */
  var initialized = false

  // Inject DI services.
  final override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    if (!initialized) {
      consentStore = App.appComponent.analyticsProvider.get()
      initialized = true
    }
  }

  final override fun onAttach(context: Context) {
    super.onAttach(context)
    // A host that does not implement the interface makes attach fail at once with
    // ClassCastException.
    listener = if (context is OnNextClickedListener) {
      context
    } else {
      null
    }
    if (listener == null) {
      throw ClassCastException("$context must implement OnNextClickedListener")
    }
  }

  abstract fun getLayoutResId(): Int

  final override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    // Passing false for attachToRoot leaves adding the view to container to the fragment manager.
    return inflater.inflate(getLayoutResId(), container, false)
  }

  final override fun onDestroyView() {
    // Each dialog the controller holds is dismissed before super, so none outlives the fragment's
    // view.
    if (dialogs != null && dialogs!!.acceptanceDialog != null) {
      DialogUtils.dismissSafely(dialogs!!.acceptanceDialog!!, "AgreementFragment destroying dialog=acceptanceDialog")
    }
    if (dialogs != null && dialogs!!.progressDialog != null) {
      DialogUtils.dismissSafely(dialogs!!.progressDialog!!, "AgreementFragment destroying dialog=progressDialog")
    }
    if (dialogs != null && dialogs!!.storageFullDialog != null) {
      DialogUtils.dismissSafely(dialogs!!.storageFullDialog!!, "AgreementFragment destroying dialog=storageFullDialog")
    }
    super.onDestroyView()
  }

  final override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)
    // Views must be bound before the controller is created, because their current values (null if
    // not found) are handed to it.
    bindViews()
    initListeners()
    val listener = this.listener
    dialogs = if (listener != null) {
      val checkBox = this.checkBox
      val checkBoxText = this.checkBoxText
      val hipaaGroup = this.hipaaGroup
      val hipaaYes = this.hipaaYes
      // The buttons are requested here but not passed on.
      getAcceptButton()
      getDeclineButton()
      // The host builds the controller from the consent views and web view, and the listener is
      // passed again as its acceptance callback.
      listener.createAcceptanceController(
        checkBox,
        checkBoxText,
        hipaaGroup,
        hipaaYes,
        getAgreementWebView(),
        this.listener
      )
    } else {
      null
    }
    // Gives the controller a back-reference to this fragment.
    dialogs?.fragment = this
    // Runs after dialogs is assigned, because startAgreement hands dialogs to AgreementHelper.
    bindAgreement()
    startAgreement()
  }

  abstract fun getAcceptButton(): Button?
  abstract fun getDeclineButton(): Button?

  open fun initListeners() {
    Logger2.tag("AGREEMENTS").info("AgreementAcceptance.initListeners()")
    getAcceptButton()?.setOnClickListener(ClickActionListener(this))
    getDeclineButton()?.setOnClickListener(ClickHandler(this))
  }

  // Look up the consent views; they stay null while there is no view.
  open fun bindViews() {
    checkBox = view?.findViewById(R.id.checkBox)
    checkBoxText = view?.findViewById(R.id.checkBoxText)
    hipaaGroup = view?.findViewById(R.id.radioGroupHipaa)
    hipaaYes = view?.findViewById(R.id.radioButtonHipaaYes)
  }

  abstract fun getAgreementWebView(): WebView?
  abstract fun bindAgreement()

  open fun startAgreement() {
    AgreementHelper.showAgreement(dialogs, this)
  }

  interface OnNextClickedListener {
    fun onAcceptClicked()

    fun createAcceptanceController(
      checkBox: CheckBox?,
      checkBoxText: TextView?,
      hipaaGroup: RadioGroup?,
      hipaaYes: RadioButton?,
      agreementWebView: WebView?,
      acceptanceCallback: OnNextClickedListener?
    ): AcceptanceController?
  }

  /**
   * Accept handler: it forwards the clicked view to the controller and does nothing while no
   * controller exists.
   */
  private class ClickActionListener internal constructor(
    private val fragment: AgreementFragment
  ) : View.OnClickListener {
    override fun onClick(v: View) {
      if (fragment.dialogs == null) {
        return
      }
      fragment.dialogs!!.acceptAgreement(v)
    }
  }

  /**
   * Decline handler: it logs, shows the decline dialog and then hides, rather than dismisses, the
   * acceptance dialog.
   */
  private class ClickHandler internal constructor(private val fragment: AgreementFragment) :
    View.OnClickListener {
    override fun onClick(v: View) {
      Logger2.tag("AGREEMENTS").info("AgreementAcceptance.declineButton.onClick() closing dialog=${fragment.dialogs!!.acceptanceDialog}")
      AgreementHelper.showDeclineDialog(fragment.dialogs!!, fragment)
      fragment.dialogs!!.acceptanceDialog?.hide()
    }
  }

  companion object {
    const val INITIAL_STATE = 0
  }
}
