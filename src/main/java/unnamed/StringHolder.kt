package unnamed

/** Holds a text that is built in steps and read later (a dialog's final message). */
class StringHolder {
    private var value: String? = null

    fun setValue(value: String?) {
        this.value = value
    }

    fun getValue(): String? = value
}
