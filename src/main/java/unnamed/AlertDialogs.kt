/*
 * Builds the app's alert dialogs on one shared layout. Each factory method resolves its strings
 * and resources, picks a numeric type code, button text ids and an icon, and passes them to
 * buildDialog. buildDialog takes a custom view or inflates one, then shows, hides, labels and
 * recolours its title, message, icon, buttons and type-specific widgets. It wraps the result in a
 * GenericDialog together with the show and dismiss listeners. Button clicks, except the progress
 * dialog's cancel button, reach the dialog only through the onShowListener, which receives the
 * AlertDialog. Nothing appears until the caller calls show or build on the returned GenericDialog.
 */
package unnamed

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.res.Resources
import android.graphics.Typeface
import android.text.Html
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat as FontLoader
import androidx.fragment.app.FragmentActivity as DialogHost
import androidx.lifecycle.LifecycleCoroutineScope
import com.freestylelibre.app.es.R
import com.freestylelibre.penabstractionservice.constants.PenDoseErrors
import com.torvodor.app.network.NetworkService
import com.torvodor.app.ui.account.AccountActivity
import kotlinx.coroutines.CoroutineScope as DialogScope
import unnamed.PreferenceEditors as PreferenceStore

object AlertDialogs {
    /**
     * Looks up the email field in a view built from the password reset layout. buildDialog makes
     * that field visible only for type 6.
     */
    @JvmStatic
    fun findEmailField(view: View): EditText {
        return view.findViewById(R.id.ll_alertDialog_email)
    }

    /**
     * Despite the name, negTextId is 0, so buildDialog hides the cancel button and the middle bar
     * and shows only the positiveText button. The callback is wrapped in a DialogCallbackWrapper
     * that runs when the dialog is shown.
     */
    @JvmStatic
    fun createTwoActionDialog(
        activity: Activity?,
        title: String?,
        message: String?,
        positiveText: Int,
        iconId: Int,
        onAcceptDialog: ((DialogInterface, Int) -> Unit)?
    ): GenericDialog {
        return buildDialog(
            1,
            activity,
            false,
            title,
            message,
            positiveText,
            0,
            iconId,
            null,
            onShowListener = DialogCallbackWrapper(onAcceptDialog)
        )
    }

    /**
     * Type 6 shows the email field and starts with the accept button disabled and grey. The
     * caller's email holder, error handler, coroutine scope and network service all go to the show
     * listener, so the password reset itself runs from there.
     */
    @JvmStatic
    fun createPasswordResetDialog(
        activity: AccountActivity,
        email: MutableValue<String?>?,
        presenter: NetworkService,
        errorHandler: ResetCallbackHolder<Boolean>,
        androidScope: LifecycleCoroutineScope
    ): GenericDialog {
        // The same InputMethodManager instance goes to both the show and the dismiss listener.
        val manager = ContextCompat.getSystemService(activity, InputMethodManager::class.java)

        val view = inflateDialogLayout(activity, R.layout.ll_alert_dialog_title_message)
        val message = activity.getString(R.string.passwordResetMessage)

        // Both listeners need the inflated view. If inflation fails because the activity is null,
        // the dialog is still built, but without listeners and without configuration.
        val onShowListener =
            if (view != null) SearchDialogInitializer(view, email, manager, errorHandler, activity, androidScope, presenter)
            else null

        val onDismissListener =
            if (view != null) PasswordResetDismissListener(manager, view)
            else null

        // The title is null, so the message text is the dialog's only heading. Done and Cancel are
        // the two buttons.
        return buildDialog(
            6,
            activity,
            false,
            null,
            message,
            R.string.done,
            R.string.cancel,
            0,
            null,
            view,
            onShowListener,
            onDismissListener,
            null
        )
    }

    /**
     * Inflates the common dialog frame and swaps the requested layout into its ViewStub. The frame
     * is inflated with a null parent, so its root layout params are not resolved against a
     * container.
     */
    @JvmStatic
    fun inflateDialogLayout(activity: Activity?, layout: Int): View? {
        val inflater = activity?.layoutInflater
        val dialogView = inflater?.inflate(R.layout.ll_alert_dialog, null)
        val viewStub = dialogView?.findViewById<ViewStub>(R.id.ll_alertDialog_viewStub)

        // A layout of 0 returns null, not the empty frame. buildDialog treats a null view as
        // "configure nothing", so the dialog is wrapped with no custom view.
        if (layout != 0) {
            viewStub?.setLayoutResource(layout)
            viewStub?.inflate()
        } else return null

        return dialogView
    }

    /**
     * Uses Next as the positive button. A cancel button appears only when onCancelDialog is
     * non-null. The icon flag chooses between the fixed grey and red notification icon and no icon
     * at all.
     */
    @JvmStatic
    fun createConfirmDialog(
        activity: Activity?,
        title: String?,
        message: String?,
        icon: Boolean,
        onOkDialog: ((DialogInterface, Int) -> Unit)?,
        onCancelDialog: ((DialogInterface, Int) -> Unit)?
    ): GenericDialog {
        // When onCancelDialog is null, 0 makes buildDialog hide the cancel button, the middle bar
        // and the cancel header. createNextDialog relies on this to get a single-button dialog.
        val cancelButton = if (onCancelDialog == null) 0 else R.string.cancel
        // Both handlers are attached only after the AlertDialog exists, because AgreementHelper
        // needs that dialog to reach its buttons.
        val onShowListener: (AlertDialog) -> Unit = { alertDialog ->
            AgreementHelper.setAcceptClickListener(alertDialog, onOkDialog)
            AgreementHelper.setCancelClickListener(alertDialog, onCancelDialog)
        }

        return if (icon) {
            buildDialog(
                1,
                activity,
                false,
                title,
                message,
                R.string.next,
                cancelButton,
                R.drawable.ic_stat_notify_unavailable_grey_red,
                null,
                onShowListener = onShowListener
            )
        } else {
            buildDialog(
                1,
                activity,
                false,
                title,
                message,
                R.string.next,
                cancelButton,
                0,
                null,
                onShowListener = onShowListener
            )
        }
    }

    @JvmStatic
    fun createNextDialog(
        activity: Activity?,
        title: String?,
        message: String?,
        icon: Boolean,
        onOkDialog: ((DialogInterface, Int) -> Unit)?
    ): GenericDialog {
        // Passing a null cancel handler leaves only the Next button, as the cancelButton rule in
        // createConfirmDialog shows.
        return AlertDialogs.createConfirmDialog(activity, title, message, icon, onOkDialog, null)
    }

    /**
     * Builds a type 9 caution dialog from a DialogContents record. The message is made of its
     * message string ids joined together. It can be filled in as a format string. The record's
     * error message, if present, is shown in the error text view.
     */
    @JvmStatic
    fun createDialogFromContents(
        uy: DialogHost?,
        scope: DialogScope,
        dialogContents: DialogContents,
        en: String?,
        format: String?,
        onDismiss: DismissCallback
    ): GenericDialog {
        Logger2.log("dialog contents: $dialogContents")

        val view = inflateDialogLayout(uy, R.layout.ll_alert_dialog_title_message)
        val message = view?.findViewById<TextView>(R.id.ll_alertDialog_message)

        // The finished text is kept in the holder so that ContentsDialogCallback can read the same
        // string the dialog shows.
        val sh = StringHolder()
        val ids = dialogContents.messageResIds
        val sb = StringBuilder()

        // The second entry is emphasised and set apart from the first one
        for ((i, id) in ids.withIndex()) {
            // Only index 1 gets the break and bold wrapping. Example: ids resolving to "A", "B",
            // "C" give "A<br/><br/><b> B </b><br/>C". The tags take effect because buildDialog
            // renders the message with Html.fromHtml.
            if (i == 1) {
                sb.append(
                    StringBuilder("<br/><br/><b> ")
                        .append(DialogResources.getString(uy, id))
                        .append(" </b><br/>")
                        .toString()
                )
            } else {
                sb.append(DialogResources.getString(uy, id))
            }
        }

        val text = sb.toString()
        sh.setValue(text)
        // When en is non-null, the joined text is used as a format pattern with en and format as
        // its two arguments. Placeholders in the resources are therefore filled only in this case.
        // A pattern that needs more arguments than these two throws.
        if (en != null) {
            sh.setValue(String.format(text, en, format))
        }

        // These strings are not button labels. The labels come from positiveButtonResId and
        // negativeButtonResId below. The resolved header, negative button and extra strings are
        // passed only to ContentsDialogCallback.
        val positiveButton = DialogResources.getString(uy, dialogContents.headerResId)
        val negativeButton = DialogResources.getString(uy, dialogContents.negativeButtonResId)
        val extra = DialogResources.getString(uy, dialogContents.extraResId)

        // The message view looked up above is handed to the callback as well. The callback can
        // therefore change the visible message after the dialog is shown.
        return buildDialog(
            9,
            uy,
            false,
            uy?.getString(dialogContents.titleResId),
            sh.getValue(),
            dialogContents.positiveButtonResId,
            dialogContents.negativeButtonResId,
            R.drawable.ic_modal_caution,
            dialogContents.errorMessage,
            view,
            ContentsDialogCallback(scope, uy, onDismiss, negativeButton, message, positiveButton, extra, sh),
            null,
            null
        )
    }

    /**
     * Returns null unless both steps succeed: result must map to PenDoseErrors, and DialogContents
     * must have an entry for that error and penErrorCode. A null result alone is enough to give
     * null.
     */
    @JvmStatic
    fun createDialogForPenError(
        uy: DialogHost?,
        scope: DialogScope,
        result: List<Any>?,
        penErrorCode: String,
        en: String?,
        format: String?
    ): GenericDialog? {
        val penErrors: PenDoseErrors? = if (result != null) {
            PenErrorMapper.toPenDoseErrors(result)
        } else null

        val contents = DialogContents.forPenError(penErrors, penErrorCode)
        // The pair only gates the null check. Only the contents are used afterwards; the mapped
        // errors are not passed on.
        val pair = if (contents != null && penErrors != null) {
            Pair(contents, penErrors)
        } else null

        return if (pair != null) {
            createDialogFromContents(uy, scope, pair.first, en, format, ErrorDismissCallback.INSTANCE)
        } else null
    }

    /**
     * getTitlePair resolves the title and message ids against the activity. The dialog then goes
     * through createAlertDialog to createOkDialog, so it has a single OK button.
     */
    @JvmStatic
    fun createDialogFromResIdsWithIcon(
        activity: Activity?,
        titleId: Int,
        messageId: Int,
        iconId: Int,
        onOkDialog: ((DialogInterface, Int) -> Unit)?
    ): GenericDialog {
        val pair = DialogResources.getTitlePair(titleId, messageId, activity)
        return AlertDialogs.createAlertDialog(activity, pair.title, pair.message, iconId, onOkDialog)
    }

    /** createTwoActionDialog under the name the error dialogs use. */
    @JvmStatic
    fun create(
        activity: Activity?,
        title: String?,
        message: String?,
        positiveText: Int,
        iconId: Int,
        onAcceptDialog: ((DialogInterface, Int) -> Unit)?
    ): GenericDialog = createTwoActionDialog(activity, title, message, positiveText, iconId, onAcceptDialog)

    /** createDialogFromResIdsWithIcon under the name the error dialogs use. */
    @JvmStatic
    fun createFromResources(
        activity: Activity?,
        titleId: Int,
        messageId: Int,
        iconId: Int,
        onOkDialog: ((DialogInterface, Int) -> Unit)?
    ): GenericDialog = createDialogFromResIdsWithIcon(activity, titleId, messageId, iconId, onOkDialog)

    /** createDialogFromResIdsWithIcon under the name the base screen uses. */
    @JvmStatic
    fun createAlert(
        activity: Activity?,
        titleId: Int,
        messageId: Int,
        iconId: Int,
        onOkDialog: ((DialogInterface, Int) -> Unit)?
    ): GenericDialog = createDialogFromResIdsWithIcon(activity, titleId, messageId, iconId, onOkDialog)

    /** createConfirmDialogFromResIds under the name the base screen uses. */
    @JvmStatic
    fun createConfirm(
        activity: Activity?,
        titleId: Int,
        messageId: Int,
        iconId: Int,
        onOkDialog: ((DialogInterface, Int) -> Unit)?,
        onCancelDialog: ((DialogInterface, Int) -> Unit)?
    ): GenericDialog = createConfirmDialogFromResIds(activity, titleId, messageId, iconId, onOkDialog, onCancelDialog)

    /** A dialog with a title, a message and an OK button, without an icon (the password reset's notice). */
    @JvmStatic
    fun messageDialog(
        activity: Activity?,
        titleId: Int,
        messageId: Int,
        onOkDialog: ((DialogInterface, Int) -> Unit)?
    ): GenericDialog = createDialogFromResIdsWithIcon(activity, titleId, messageId, 0, onOkDialog)

    /** An indeterminate progress dialog; flags are the default-argument flags of the call and unused. */
    @JvmStatic
    fun progressDialog(activity: Activity?, messageId: Int, flags: Int): GenericDialog =
        createProgressDialog(activity, messageId)

    /** An indeterminate progress dialog; flags are the default-argument flags of the call and unused. */
    @JvmStatic
    fun createProgress(activity: Activity?, messageId: Int, flags: Int): GenericDialog =
        createProgressDialog(activity, messageId)

    /**
     * Same path as createDialogFromResIdsWithIcon with the icon fixed at 0. buildDialog then hides
     * the title row when the resolved title is null.
     */
    @JvmStatic
    fun createOkDialogFromResIds(
        activity: Activity?,
        titleId: Int,
        messageId: Int,
        onOkDialog: ((DialogInterface, Int) -> Unit)?
    ): GenericDialog {
        val pair = DialogResources.getTitlePair(titleId, messageId, activity)
        return AlertDialogs.createAlertDialog(activity, pair.title, pair.message, 0, onOkDialog)
    }

    /**
     * Only forwards to createOkDialog. The name is kept for callers.
     */
    @JvmStatic
    fun createAlertDialog(
        activity: Activity?,
        title: String?,
        message: String?,
        icon: Int,
        onOkDialog: ((DialogInterface, Int) -> Unit)?
    ): GenericDialog {
        return AlertDialogs.createOkDialog(activity, title, message, icon, onOkDialog)
    }

    /**
     * JvmOverloads gives Java callers shorter overloads that fall back to no title, no message, no
     * icon and no callback. The result is always a single-OK dialog of type 1.
     */
    @JvmStatic
    @JvmOverloads
    fun createOkDialog(
        activity: Activity?,
        title: String? = null,
        message: String? = null,
        icon: Int = 0,
        onOkDialog: ((DialogInterface, Int) -> Unit)? = null
    ): GenericDialog {
        return buildDialog(
            1,
            activity,
            false,
            title,
            message,
            R.string.ok,
            0,
            icon,
            null,
            onShowListener = OkButtonListener(onOkDialog)
        )
    }

    /**
     * Resolves the title and message ids, then lets the caller pick both button labels. Either
     * label id may be 0 to hide that button. TwoButtonListener attaches both handlers when the
     * dialog is shown.
     */
    @JvmStatic
    fun createCustomButtonDialog(
        activity: Activity?,
        titleId: Int,
        messageId: Int,
        iconId: Int,
        positiveText: Int,
        negativeText: Int,
        onOkDialog: ((DialogInterface, Int) -> Unit)?,
        onCancelDialog: ((DialogInterface, Int) -> Unit)?
    ): GenericDialog {
        val pair = DialogResources.getTitlePair(titleId, messageId, activity)
        return buildDialog(
            1,
            activity,
            false,
            pair.title,
            pair.message,
            positiveText,
            negativeText,
            iconId,
            null,
            onShowListener = TwoButtonListener(onOkDialog, onCancelDialog)
        )
    }

    /**
     * Resource-id overload with title and icon fixed at 0. Its defaults give OK and Cancel buttons
     * and no callbacks. The call below goes to the Activity overload because its argument list has
     * eight parameters.
     */
    @JvmStatic
    @JvmOverloads
    fun createCustomButtonDialog(
        activity: AccountActivity,
        messageId: Int = 0,
        onOkDialog: ((DialogInterface, Int) -> Unit)? = null,
        onCancelDialog: DialogUtils.DialogButton? = null,
        positiveText: Int = R.string.ok,
        negativeText: Int = R.string.cancel
    ): GenericDialog {
        return AlertDialogs.createCustomButtonDialog(activity, 0, messageId, 0, positiveText, negativeText, onOkDialog, onCancelDialog)
    }

    /**
     * One OK button with the fixed grey and red notification icon. The handler is attached through
     * AgreementHelper once the AlertDialog exists.
     */
    @JvmStatic
    fun createSingleButtonDialog(
        activity: Activity?,
        title: String?,
        message: String?,
        onOkDialog: ((DialogInterface, Int) -> Unit)?
    ): GenericDialog {
        val onShowListener: (AlertDialog) -> Unit = { alertDialog ->
            AgreementHelper.setAcceptClickListener(alertDialog, onOkDialog)
        }

        return buildDialog(
            1,
            activity,
            false,
            title,
            message,
            R.string.ok,
            0,
            R.drawable.ic_stat_notify_unavailable_grey_red,
            null,
            onShowListener = onShowListener
        )
    }

    /**
     * Chooses the determinate or the indeterminate progress layout. Type 7 hides the regular
     * buttons, resets the progress bar to 0 and shows the message. When negativeText is non-zero,
     * it adds a cancel button that receives onCancelDialog directly, without going through an
     * onShowListener.
     */
    @JvmStatic
    fun createProgressDialog(
        activity: Activity?,
        determinate: Boolean,
        messageId: Int,
        negativeText: Int,
        onCancelDialog: ((View) -> Unit)?
    ): GenericDialog {
        val view = if (determinate) {
            inflateDialogLayout(activity, R.layout.ll_alert_dialog_progress)
        } else {
            inflateDialogLayout(activity, R.layout.ll_alert_dialog_progress_ind)
        }

        return buildDialog(
            7,
            activity,
            false,
            null,
            DialogResources.getString(activity, messageId),
            0,
            negativeText,
            0,
            null,
            view,
            null,
            null,
            onCancelDialog
        )
    }

    /** createCustomButtonDialog under the name the login error handler uses. */
    @JvmStatic
    fun createCustomButtonDialogWithDefaults(
        activity: AccountActivity,
        messageId: Int,
        onOkDialog: ((DialogInterface, Int) -> Unit)?,
        onCancelDialog: DialogUtils.DialogButton?
    ): GenericDialog = createCustomButtonDialog(activity, messageId, onOkDialog, onCancelDialog)

    /** createProgressDialog under the name the registration screen uses. */
    @JvmStatic
    fun createProgressDialogWithDefaults(activity: Activity?, messageId: Int): GenericDialog =
        createProgressDialog(activity, messageId)

    /**
     * Indeterminate spinner with no cancel button. The messageId is resolved through
     * DialogResources; the type 7 code hides both progress message views only when that resolution
     * yields null.
     */
    @JvmStatic
    @JvmOverloads
    fun createProgressDialog(activity: Activity?, messageId: Int = 0): GenericDialog {
        return AlertDialogs.createProgressDialog(activity, false, messageId, 0, null)
    }

    /**
     * Type 2 styles the accept button with red text. Title and message come straight from the
     * host's getString, so a null host gives a dialog with neither.
     */
    @JvmStatic
    fun createTwoButtonDialog(
        uy: DialogHost?,
        positiveText: Int,
        negativeText: Int,
        titleId: Int,
        messageId: Int,
        onOkDialog: ((DialogInterface, Int) -> Unit)?,
        onCancelDialog: ((DialogInterface, Int) -> Unit)?
    ): GenericDialog {
        return buildDialog(
            2,
            uy,
            false,
            uy?.getString(titleId),
            uy?.getString(messageId),
            positiveText,
            negativeText,
            0,
            null,
            onShowListener = ChoiceListener(onOkDialog, onCancelDialog)
        )
    }

    /**
     * The positive button is the settings menu title and the negative one is Cancel. The icon is
     * the fixed warning icon. The single handler is wrapped by SettingsListener and attached when
     * the dialog is shown.
     */
    @JvmStatic
    fun createSettingsDialog(
        activity: Activity?,
        title: String?,
        message: String?,
        onCancelDialogWrapper: ((DialogInterface, Int) -> Unit)?
    ): GenericDialog {
        return buildDialog(
            1,
            activity,
            false,
            title,
            message,
            R.string.settingsMenuTitle,
            R.string.cancel,
            R.drawable.ic_stat_notify_unavailable_grey_red,
            null,
            onShowListener = SettingsListener(onCancelDialogWrapper)
        )
    }

    /**
     * Configures the shared alert dialog layout for the given dialog [type] and wraps it.
     * Without an explicit [view] the title/message layout is inflated.
     */
    @JvmStatic
    fun buildDialog(
        type: Int,
        activity: Activity? = null,
        showHipaaOptions: Boolean = false,
        title: String? = null,
        message: String? = null,
        posTextId: Int = 0,
        negTextId: Int = 0,
        iconId: Int = 0,
        errorText: String? = null,
        view: View? = inflateDialogLayout(activity, R.layout.ll_alert_dialog_title_message),
        onShowListener: ((AlertDialog) -> Unit)? = null,
        onDismissListener: PasswordResetDismissListener? = null,
        onCancelListener: ((View) -> Unit)? = null
    ): GenericDialog {
        // A null view skips all configuration. The GenericDialog then carries only the title,
        // message, icon and listeners.
        if (view != null) {
            // Types 1, 2, 6, 8 and 9 share the title, message, button and icon setup below. Types
            // 3, 4, 5, 7 and 10 skip it and only run their own blocks further down.
            if (type == 1 || type == 6 || type == 2 || type == 8 || type == 9) {
                // The cast assumes the layout holds the bottom bar with margin-capable params. The
                // params are assigned back so the view requests a new layout with the 8 dp top
                // margin.
                val params = view.findViewById<LinearLayout>(R.id.ll_alertDialog_bottom_bar)?.layoutParams
                        as ViewGroup.MarginLayoutParams
                params.topMargin = DialogResources.dpToPx(8.0f, activity)
                view.findViewById<LinearLayout>(R.id.ll_alertDialog_bottom_bar)?.layoutParams = params
                // The 16 dp margin fills in whichever of the top or bottom spacing disappears when
                // the title or the message is absent.
                val marginPx = DialogResources.dpToPx(16.0f, view.context)

                // titleStyled is non-null only when a title was given and the layout holds the
                // title view. Otherwise it is null, which triggers the message top-margin rule
                // below.
                val titleStyled = if (title != null) {
                    view.findViewById<TextView>(R.id.ll_alertDialog_title)?.visibility = View.VISIBLE
                    view.findViewById<TextView>(R.id.ll_alertDialog_title)?.text = title
                    view.findViewById<TextView>(R.id.ll_alertDialog_title)?.setSingleLine(false)
                    view.findViewById<TextView>(R.id.ll_alertDialog_title)?.let { titleView ->
                        val typeface: Typeface? = try {
                            FontLoader.getFont(titleView.context, R.font.source_sans_pro_bold)
                        } catch (e: Resources.NotFoundException) {
                            Logger2.logException(e, "setFontBold")
                            null
                        }
                        if (typeface != null) {
                            titleView.setTypeface(typeface, Typeface.BOLD)
                        }
                        titleView.setTextSize(16.0f)
                    }
                } else null
                // Without a styled title the message keeps its distance from the top
                if (titleStyled == null) {
                    val messageParams = view.findViewById<TextView>(R.id.ll_alertDialog_message)?.layoutParams
                    if (messageParams != null) {
                        val marginParams = messageParams as ViewGroup.MarginLayoutParams
                        marginParams.topMargin = marginPx
                        view.findViewById<TextView>(R.id.ll_alertDialog_message)?.layoutParams = marginParams
                    }
                }

                // messageSet is null when there is no message or no message view. A blank message
                // still makes the view visible but leaves its layout text unchanged.
                val messageSet = if (message != null) {
                    view.findViewById<TextView>(R.id.ll_alertDialog_message)?.visibility = View.VISIBLE
                    view.findViewById<TextView>(R.id.ll_alertDialog_message)?.let { messageView ->
                        if (!message.isBlank()) {
                            // Newlines become <br> because Html.fromHtml treats raw newlines as
                            // plain whitespace. Flag 0 is the legacy HTML mode.
                            messageView.text = Html.fromHtml(message.replace("\n", "<br>"), 0)
                        }
                        Unit
                    }
                } else null
                // Without a message the title keeps its distance from the bottom
                if (messageSet == null) {
                    val titleParams = view.findViewById<TextView>(R.id.ll_alertDialog_title)?.layoutParams
                    if (titleParams != null) {
                        val marginParams = titleParams as ViewGroup.MarginLayoutParams
                        marginParams.bottomMargin = marginPx
                        view.findViewById<TextView>(R.id.ll_alertDialog_title)?.layoutParams = marginParams
                    }
                }

                // A 0 id hides the button, its header and the shared middle bar. The middle bar is
                // hidden as soon as either button is missing.
                if (posTextId == 0) {
                    view.findViewById<Button>(R.id.ll_alertDialog_accept)?.visibility = View.GONE
                    view.findViewById<View>(R.id.ll_alertDialog_middleBar)?.visibility = View.GONE
                    view.findViewById<View>(R.id.ll_alertDialog_header_accept)?.visibility = View.GONE
                } else {
                    // Button labels are always set here as the resolved string, so both button
                    // types get AgreementHelper's styling after the text is in place.
                    val positiveText = view.context.getString(posTextId)
                    view.findViewById<Button>(R.id.ll_alertDialog_accept)?.text = positiveText
                    view.findViewById<Button>(R.id.ll_alertDialog_accept)?.let {
                        AgreementHelper.setupPrimaryView(it, true)
                    }
                }

                if (negTextId == 0) {
                    view.findViewById<Button>(R.id.ll_alertDialog_cancel)?.visibility = View.GONE
                    view.findViewById<View>(R.id.ll_alertDialog_middleBar)?.visibility = View.GONE
                    view.findViewById<View>(R.id.ll_alertDialog_header_cancel)?.visibility = View.GONE
                } else {
                    val negativeText = view.context.getString(negTextId)
                    view.findViewById<Button>(R.id.ll_alertDialog_cancel)?.text = negativeText
                    view.findViewById<Button>(R.id.ll_alertDialog_cancel)?.let {
                        AgreementHelper.setupSecondaryButton(it)
                    }
                }

                // An icon forces the title row visible even without a title. Without an icon, the
                // row follows the title: no title means the whole row is gone.
                if (iconId != 0) {
                    view.findViewById<ImageView>(R.id.ll_alertDialog_icon)?.setImageResource(iconId)
                    view.findViewById<ImageView>(R.id.ll_alertDialog_icon)?.visibility = View.VISIBLE
                    view.findViewById<LinearLayout>(R.id.ll_alertDialog_title_layout)?.visibility = View.VISIBLE
                } else if (title == null) {
                    view.findViewById<LinearLayout>(R.id.ll_alertDialog_title_layout)?.visibility = View.GONE
                } else {
                    view.findViewById<LinearLayout>(R.id.ll_alertDialog_title_layout)?.visibility = View.VISIBLE
                }

                // Type 6 shows the email field and disables the accept button with grey text.
                // Nothing in this method enables it again; that is left to the dialog's listeners.
                if (type == 6) {
                    view.findViewById<EditText>(R.id.ll_alertDialog_email)?.visibility = View.VISIBLE
                    view.findViewById<Button>(R.id.ll_alertDialog_accept)?.isEnabled = false
                    view.findViewById<Button>(R.id.ll_alertDialog_accept)
                        ?.setTextColor(view.context.getColor(R.color.bg_grey_button_disabled))
                    view.findViewById<Button>(R.id.ll_alertDialog_accept)?.let {
                        AgreementHelper.setupPrimaryView(it, true)
                    }
                    view.findViewById<Button>(R.id.ll_alertDialog_cancel)?.let {
                        AgreementHelper.setupSecondaryButton(it)
                    }
                }

                // Type 2 keeps the accept button enabled and recolours its text red. Both buttons
                // are restyled after the shared setup above.
                if (type == 2) {
                    view.findViewById<Button>(R.id.ll_alertDialog_accept)?.isEnabled = true
                    view.findViewById<Button>(R.id.ll_alertDialog_accept)
                        ?.setTextColor(view.context.getColor(R.color.red))
                    view.findViewById<Button>(R.id.ll_alertDialog_accept)?.let {
                        AgreementHelper.setupPrimaryView(it, true)
                    }
                    view.findViewById<Button>(R.id.ll_alertDialog_cancel)?.let {
                        AgreementHelper.setupSecondaryButton(it)
                    }
                }

                // Type 8 is the reverse of type 2: the cancel button's text is red and accept
                // stays enabled.
                if (type == 8) {
                    view.findViewById<Button>(R.id.ll_alertDialog_accept)?.isEnabled = true
                    view.findViewById<Button>(R.id.ll_alertDialog_cancel)
                        ?.setTextColor(view.context.getColor(R.color.red))
                    view.findViewById<Button>(R.id.ll_alertDialog_accept)?.let {
                        AgreementHelper.setupPrimaryView(it, true)
                    }
                    view.findViewById<Button>(R.id.ll_alertDialog_cancel)?.let {
                        AgreementHelper.setupSecondaryButton(it)
                    }
                }

                // The error view is shown only for type 9, and only when there is an error text.
                // Otherwise it keeps its layout visibility.
                if (type == 9 && errorText != null) {
                    view.findViewById<TextView>(R.id.ll_alertDialog_error)?.visibility = View.VISIBLE
                    view.findViewById<TextView>(R.id.ll_alertDialog_error)?.text = errorText
                }
            }

            // Type 5 sits outside the shared block, so title, message and icon are not touched.
            // Button labels change only for non-zero ids. Accept starts disabled and grey.
            if (type == 5) {
                if (posTextId != 0) {
                    view.findViewById<Button>(R.id.ll_alertDialog_accept)?.setText(posTextId)
                }
                if (negTextId != 0) {
                    view.findViewById<Button>(R.id.ll_alertDialog_cancel)?.setText(negTextId)
                }
                view.findViewById<Button>(R.id.ll_alertDialog_accept)?.isEnabled = false
                view.findViewById<Button>(R.id.ll_alertDialog_accept)
                    ?.setTextColor(view.context.getColor(R.color.bg_grey_button_disabled))
                view.findViewById<Button>(R.id.ll_alertDialog_accept)?.let {
                    AgreementHelper.setupPrimaryView(it, true)
                }
                view.findViewById<Button>(R.id.ll_alertDialog_cancel)?.let {
                    AgreementHelper.setupSecondaryButton(it)
                }
                // showHipaaOptions swaps the checkbox for the radio group. The checkbox label is
                // hidden in both branches.
                if (showHipaaOptions) {
                    view.findViewById<CheckBox>(R.id.checkBox)?.visibility = View.GONE
                    view.findViewById<TextView>(R.id.checkBoxText)?.visibility = View.GONE
                    view.findViewById<RadioGroup>(R.id.radioGroupHipaa)?.visibility = View.VISIBLE
                } else {
                    view.findViewById<CheckBox>(R.id.checkBox)?.visibility = View.VISIBLE
                    view.findViewById<TextView>(R.id.checkBoxText)?.visibility = View.GONE
                    view.findViewById<RadioGroup>(R.id.radioGroupHipaa)?.visibility = View.GONE
                }
            }

            // Type 7 removes the regular accept and cancel buttons and resets the determinate bar
            // to 0. Each lookup is null-safe, so only the views the inflated progress layout
            // really holds are changed.
            if (type == 7) {
                view.findViewById<Button>(R.id.ll_alertDialog_cancel)?.visibility = View.GONE
                view.findViewById<View>(R.id.ll_alertDialog_middleBar)?.visibility = View.GONE
                view.findViewById<View>(R.id.ll_alertDialog_header_cancel)?.visibility = View.GONE
                view.findViewById<Button>(R.id.ll_alertDialog_accept)?.visibility = View.GONE
                view.findViewById<ProgressBar>(R.id.ll_alertDialog_determ_progress_bar)?.progress = 0
                // A null message hides both progress message views. Otherwise both get the same
                // text, so either layout variant shows it.
                if (message == null) {
                    view.findViewById<TextView>(R.id.ll_alertDialog_progress_message)?.visibility = View.GONE
                    view.findViewById<TextView>(R.id.ll_alertDialog_determ_progress_message)?.visibility = View.GONE
                } else {
                    view.findViewById<TextView>(R.id.ll_alertDialog_progress_message)?.text = message
                    view.findViewById<TextView>(R.id.ll_alertDialog_progress_message)?.visibility = View.VISIBLE
                    view.findViewById<TextView>(R.id.ll_alertDialog_progress_message)?.let {
                        AgreementHelper.setupPrimaryView(it, true)
                    }
                    view.findViewById<TextView>(R.id.ll_alertDialog_determ_progress_message)?.text = message
                    view.findViewById<TextView>(R.id.ll_alertDialog_determ_progress_message)?.visibility = View.VISIBLE
                    view.findViewById<TextView>(R.id.ll_alertDialog_determ_progress_message)?.let {
                        AgreementHelper.setupPrimaryView(it, true)
                    }
                }
                // The progress layout has its own cancel button. A null onCancelListener passes
                // null to setOnClickListener, which leaves that button visible but removes any
                // click handler.
                if (negTextId != 0) {
                    view.findViewById<Button>(R.id.ll_alertDialog_determ_cancel)?.text = view.context.getText(negTextId)
                    view.findViewById<Button>(R.id.ll_alertDialog_determ_cancel)?.visibility = View.VISIBLE
                    view.findViewById<Button>(R.id.ll_alertDialog_determ_cancel)?.setOnClickListener(
                        if (onCancelListener != null) ViewClickListener(1, onCancelListener) else null
                    )
                } else {
                    view.findViewById<Button>(R.id.ll_alertDialog_determ_cancel)?.visibility = View.GONE
                }
            }

            // Type 3 enables both buttons and labels them from posTextId and negTextId. Here the
            // labels are set after the styling calls, not before as in the shared block.
            if (type == 3) {
                view.findViewById<Button>(R.id.ll_alertDialog_accept)?.isEnabled = true
                view.findViewById<Button>(R.id.ll_alertDialog_cancel)?.isEnabled = true
                view.findViewById<Button>(R.id.ll_alertDialog_accept)?.let {
                    AgreementHelper.setupPrimaryView(it, true)
                }
                view.findViewById<Button>(R.id.ll_alertDialog_cancel)?.let {
                    AgreementHelper.setupSecondaryButton(it)
                }
                view.findViewById<Button>(R.id.ll_alertDialog_accept)?.setText(posTextId)
                view.findViewById<Button>(R.id.ll_alertDialog_cancel)?.setText(negTextId)
            }

            // Type 4 is a single-button variant: only accept is enabled and labelled, and cancel
            // with its separators is hidden.
            if (type == 4) {
                view.findViewById<Button>(R.id.ll_alertDialog_accept)?.isEnabled = true
                view.findViewById<Button>(R.id.ll_alertDialog_accept)?.let {
                    AgreementHelper.setupPrimaryView(it, true)
                }
                view.findViewById<Button>(R.id.ll_alertDialog_accept)?.setText(posTextId)
                view.findViewById<Button>(R.id.ll_alertDialog_cancel)?.visibility = View.GONE
                view.findViewById<View>(R.id.ll_alertDialog_middleBar)?.visibility = View.GONE
                view.findViewById<View>(R.id.ll_alertDialog_header_cancel)?.visibility = View.GONE
            }

            // Type 10 also labels both buttons. It sets the two switches, where present, from
            // stored preferences, with false when the preferences or the key are missing.
            if (type == 10) {
                view.findViewById<Button>(R.id.ll_alertDialog_accept)?.isEnabled = true
                view.findViewById<Button>(R.id.ll_alertDialog_cancel)?.isEnabled = true
                view.findViewById<Button>(R.id.ll_alertDialog_accept)?.let {
                    AgreementHelper.setupPrimaryView(it, true)
                }
                view.findViewById<Button>(R.id.ll_alertDialog_cancel)?.let {
                    AgreementHelper.setupSecondaryButton(it)
                }
                view.findViewById<Button>(R.id.ll_alertDialog_accept)?.setText(posTextId)
                view.findViewById<Button>(R.id.ll_alertDialog_cancel)?.setText(negTextId)
                val loggingSwitch =
                    view.findViewById<SwitchCompat>(R.id.log_export_alert_dialog_Enable_disable_switch)
                if (loggingSwitch != null) {
                    val preferences = PreferenceStore.getPreferences(view.context, false)
                    loggingSwitch.isChecked = preferences?.getBoolean("logging_enabled", false) ?: false
                    // The checked state is set first, and then any change listener is cleared.
                    // Toggling the switch therefore does nothing in this method; persisting the
                    // change is left to other code.
                    loggingSwitch.setOnCheckedChangeListener(null)
                }
                val networkTimeSwitch =
                    view.findViewById<SwitchCompat>(R.id.network_time_alert_dialog_Enable_disable_switch)
                if (networkTimeSwitch != null) {
                    val preferences = PreferenceStore.getPreferences(view.context, false)
                    networkTimeSwitch.isChecked =
                        preferences?.getBoolean("override_network_time_check", false) ?: false
                    Logger2.logStatus("Setting to " + networkTimeSwitch.isChecked)
                    networkTimeSwitch.setOnCheckedChangeListener(null)
                }
            }
        }
        // The GenericDialog is returned unshown. The AlertDialog is created only when show or
        // build is called on it.
        return GenericDialog(activity, title, message, iconId, view, onShowListener, onDismissListener)
    }

    /**
     * buildDialog as the compiled callers call it: the flags of the arguments left to their defaults
     * come last. Those callers pass null for a view left to its default, so a null view gives the
     * shared title/message layout, as buildDialog's own default does; the flags are not read.
     */
    @JvmStatic
    fun buildDialog(
        type: Int,
        activity: Activity?,
        showHipaaOptions: Boolean,
        title: String?,
        message: String?,
        posTextId: Int,
        negTextId: Int,
        iconId: Int,
        errorText: String?,
        view: View?,
        onShowListener: ((AlertDialog) -> Unit)?,
        onDismissListener: PasswordResetDismissListener?,
        onCancelListener: ((View) -> Unit)?,
        flags: Int
    ): GenericDialog = buildDialog(
        type, activity, showHipaaOptions, title, message, posTextId, negTextId, iconId, errorText,
        view ?: inflateDialogLayout(activity, R.layout.ll_alert_dialog_title_message),
        onShowListener, onDismissListener, onCancelListener
    )

    /** buildDialog (with the flags of its default arguments) under the name the error dialogs use. */
    @JvmStatic
    fun createCustom(
        type: Int,
        activity: Activity?,
        showHipaaOptions: Boolean,
        title: String?,
        message: String?,
        posTextId: Int,
        negTextId: Int,
        iconId: Int,
        errorText: String?,
        view: View?,
        onShowListener: ((AlertDialog) -> Unit)?,
        onDismissListener: PasswordResetDismissListener?,
        onCancelListener: ((View) -> Unit)?,
        flags: Int
    ): GenericDialog = buildDialog(
        type, activity, showHipaaOptions, title, message, posTextId, negTextId, iconId, errorText, view,
        onShowListener, onDismissListener, onCancelListener, flags
    )

    /**
     * Resolves both ids, then builds a Yes/No dialog with the given icon. onOkDialog runs on Yes
     * and onCancelDialog on No.
     */
    @JvmStatic
    fun createConfirmDialogFromResIds(
        activity: Activity?,
        titleId: Int,
        messageId: Int,
        iconId: Int,
        onOkDialog: ((DialogInterface, Int) -> Unit)?,
        onCancelDialog: ((DialogInterface, Int) -> Unit)?
    ): GenericDialog {
        val pair = DialogResources.getTitlePair(titleId, messageId, activity)
        return AlertDialogs.createYesNoDialog(activity, pair.title, pair.message, iconId, onOkDialog, onCancelDialog)
    }

    @JvmStatic
    fun createYesNoDialog(
        activity: Activity?,
        title: String?,
        message: String?,
        icon: Int,
        onOkDialog: ((DialogInterface, Int) -> Unit)?,
        onCancelDialog: ((DialogInterface, Int) -> Unit)?
    ): GenericDialog {
        // Both handlers are attached only after the AlertDialog exists, as in createConfirmDialog.
        val onShowListener: (AlertDialog) -> Unit = { alertDialog ->
            AgreementHelper.setAcceptClickListener(alertDialog, onOkDialog)
            AgreementHelper.setCancelClickListener(alertDialog, onCancelDialog)
        }

        return buildDialog(
            1,
            activity,
            false,
            title,
            message,
            R.string.yes,
            R.string.no,
            icon,
            null,
            onShowListener = onShowListener
        )
    }

    /**
     * A Yes/No dialog with the change-user message, no title and no icon. The No button gets the
     * shared DialogButton instance instead of a caller handler.
     */
    @JvmStatic
    fun createChangeUserDialog(
        activity: AccountActivity,
        onOkDialog: ((DialogInterface, Int) -> Unit)?
    ): GenericDialog {
        return AlertDialogs.createConfirmDialogFromResIds(
            activity,
            0,
            R.string.changeUserMessage,
            0,
            onOkDialog,
            DialogUtils.DialogButton.INSTANCE
        )
    }
}
