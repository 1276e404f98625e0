package unnamed

class PenModuleMapper(private val source: fz1) : (if2) -> Any? {
    /**
     * Feeds source.v() through the module's n().h, and the result may be null.
     */
    override fun invoke(module: if2): Any? {
        return module.n().h(source.v())
    }
}
