package unnamed

/**
 * Decides which parts of the notes the logbook shows: pen doses only while pens are in use.
 */
class NoteFilter(private val penDosesVisible: () -> Boolean) {
    fun showsPenDoses(): Boolean = penDosesVisible()
}
