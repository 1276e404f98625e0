package com.torvodor.app.ui.account

import android.os.Bundle
import android.view.View
import android.view.ViewStub
import android.widget.Button
import android.widget.TextView
import com.freestylelibre.app.es.R
import com.torvodor.app.core.App
import com.torvodor.app.ui.common.BaseActivity
import java.util.EnumSet
import unnamed.AgreementHelper
import com.abbottdiabetescare.flashglucose.sensorabstractionservice.TimeOsFunctions
import com.torvodor.app.network.NumeraAccountRepository
import unnamed.AppComponent
import unnamed.AppDatabase
import unnamed.ResetCallbackHolder
import unnamed.SensorController
import unnamed.Logger2
import unnamed.isValidEmail

/**
 * Base of the account screens (log in, register, parent's password, profile). Its layout is a
 * toolbar, a header text, a top text and a stub that each screen fills with its own form. Text
 * watchers report each form field; a field is valid by the rules below, and the screen's submit
 * button is enabled once all of its required fields (fieldCount) are valid.
 */
abstract class AccountActivity : BaseActivity() {

    /** The form fields the account screens validate. */
    enum class Field {
        EMAIL,
        PASSWORD,
        CONFIRM_PASSWORD,
        RADIO_GROUP,
        FIRST_NAME,
        LAST_NAME,
        DATE_OF_BIRTH,
        FIRST_NAME_PARENT,
        LAST_NAME_PARENT
    }

    /** The form fields under the names the profile screen uses. */
    object FormField {
        val FIRST_NAME = Field.FIRST_NAME
        val LAST_NAME = Field.LAST_NAME
        val EMAIL = Field.EMAIL
        val PASSWORD = Field.PASSWORD
        val DATE_OF_BIRTH = Field.DATE_OF_BIRTH
        val FIRST_NAME_PARENT = Field.FIRST_NAME_PARENT
        val LAST_NAME_PARENT = Field.LAST_NAME_PARENT
    }

    /** The views of the shared account layout. */
    class AccountActivityBinding(root: View) {
        val header: TextView = root.findViewById(R.id.header)
        val topText: TextView = root.findViewById(R.id.topTextAccountActivity)
    }

    private var binding: AccountActivityBinding? = null

    /** Number of fields that must be valid before the screen may be submitted. */
    var fieldCount = 0

    /** Fields whose current text passed validation. */
    val validFields: MutableSet<Field> = EnumSet.noneOf(Field::class.java)

    /** The current text of each field, for the checks that compare two fields. */
    val fieldText = HashMap<Field, String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.account_activity)
        binding = AccountActivityBinding(findViewById(R.id.accountActivityRoot))
    }

    fun getBinding(): AccountActivityBinding = binding!!

    /**
     * Fields some account screens set in their inject hook: the app's database and account
     * service, the clock, the country and the sensor controller.
     */
    @JvmField var appDatabase: AppDatabase? = null
    @JvmField var accountRepository: NumeraAccountRepository? = null
    @JvmField var timeSource: TimeOsFunctions? = null
    @JvmField var countryProvider: ResetCallbackHolder<String>? = null
    @JvmField var sensorController: SensorController? = null

    /** getBinding under the name the login screen uses. */
    fun contentBinding(): AccountActivityBinding = getBinding()

    /**
     * The screens fill their own fields in inject (log in, registration) or injectDependencies
     * (parent's password, profile); BaseActivity has already filled the base fields.
     */
    override fun applyTheme(component: AppComponent?) {
        inject(component)
        injectDependencies(component)
    }

    open fun inject(component: AppComponent?) {
    }

    open fun injectDependencies(autoComp: AppComponent?) {
    }

    /**
     * Shows messageResId as the header (0 hides it) and fills the form stub with contentResId (0
     * leaves it empty). The stub can be filled once.
     */
    open fun setupLayout(messageResId: Int, contentResId: Int) {
        val views = getBinding()
        if (messageResId != 0) {
            views.header.setText(messageResId)
            views.header.visibility = View.VISIBLE
        } else {
            views.header.visibility = View.GONE
        }
        if (contentResId != 0) {
            findViewById<ViewStub>(R.id.viewStubAccountActivity)?.apply {
                layoutResource = contentResId
                inflate()
            }
        }
    }

    /** setupLayout under the name the login screen uses. */
    fun setUpLayout(messageResId: Int, contentResId: Int) = setupLayout(messageResId, contentResId)

    /** Uses the layout's toolbar as the action bar, with a back arrow. */
    fun initActionBar() {
        getToolbar()
        enableBackNavigation()
    }

    /** initActionBar under the names the login and registration screens use. */
    fun finishSetup() = initActionBar()

    fun prepareScreen() = initActionBar()

    /** setupLayout as the registration screen overrides it. */
    open fun setUpContent(headerRes: Int, layoutRes: Int) = setupLayout(headerRes, layoutRes)

    /** trackAccountEvent under the names the login and registration screens use. */
    fun trackEvent(accountEvent: String) = trackAccountEvent(accountEvent)

    fun logEvent(accountEvent: String) = trackAccountEvent(accountEvent)

    open fun getLogTag(): String = javaClass.simpleName

    /** The screen's name, its log tag unless the screen gives another. */
    open fun screenName(): String = getLogTag()

    /**
     * Called from onDestroy. The screen's requests run in its lifecycle scope, which ends with it,
     * so only the end is logged.
     */
    fun cleanUp(tag: String) {
        Logger2.debug("%s: destroyed, its requests end with its lifecycle", tag)
    }

    /** cleanUp under the names the login and registration screens use. */
    fun releaseTag(tag: String) = cleanUp(tag)

    fun cancelPendingRequests(tag: String) = cleanUp(tag)

    /**
     * Whether text is a valid value for field: an e-mail address, a password the account
     * service accepts (checkPasswordStrength 1), a confirmation equal to the password, a name that
     * is not blank, or a set date.
     */
    open fun isFieldValid(field: Field, text: String): Boolean = when (field) {
        Field.EMAIL -> text.trim().isValidEmail()
        Field.PASSWORD -> App.appComponent.networkServiceProvider.get()?.checkPasswordStrength(text) == 1
        Field.CONFIRM_PASSWORD -> text.isNotEmpty() && text == fieldText[Field.PASSWORD]
        Field.RADIO_GROUP -> true
        Field.FIRST_NAME, Field.LAST_NAME, Field.FIRST_NAME_PARENT, Field.LAST_NAME_PARENT -> text.isNotBlank()
        Field.DATE_OF_BIRTH -> text.isNotEmpty()
    }

    /**
     * Records the new text of field and its validity, and enables the screen's submit button
     * (R.id.submit) only while every required field is valid: fieldCount fields, or at least
     * every field reported so far. Returns that state.
     */
    open fun onFieldChanged(field: Field, text: String): Boolean {
        fieldText[field] = text
        if (isFieldValid(field, text)) validFields.add(field) else validFields.remove(field)
        // A new password may make the confirmation match or stop matching.
        if (field == Field.PASSWORD && fieldText.containsKey(Field.CONFIRM_PASSWORD)) {
            val confirm = fieldText[Field.CONFIRM_PASSWORD] ?: ""
            if (isFieldValid(Field.CONFIRM_PASSWORD, confirm)) validFields.add(Field.CONFIRM_PASSWORD)
            else validFields.remove(Field.CONFIRM_PASSWORD)
        }
        val allValid = validFields.size >= maxOf(fieldCount, fieldText.size)
        findViewById<Button>(R.id.submit)?.let {
            if (allValid) AgreementHelper.enableButton(it) else AgreementHelper.disableButton(it)
        }
        return allValid
    }

}
