package unnamed;

/** The dialog button action that only closes the dialog (DialogUtils.DialogButton), as the alarm screens name it. */
public final class DialogButton {
    public static final DialogUtils.DialogButton DEFAULT = DialogUtils.DialogButton.INSTANCE;
    public static final DialogUtils.DialogButton cancelAction = DialogUtils.DialogButton.INSTANCE;

    private DialogButton() {
    }
}
