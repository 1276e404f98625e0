/*
 * Star projection with out variance over the built-ins' Any type; refine returns this instance
 * unchanged.
 */
package unnamed

class OutProjectionType(kotlinBuiltIns: DescriptorFilters) : TypeProjectionBase() {
    override val projectionKind: Variance
        get() = Variance.OUT_VARIANCE

    override val type = kotlinBuiltIns.anyType

    override val isStarProjection: Boolean
        get() = true

    override fun refine(kotlinTypeRefiner: KotlinTypeRefiner): TypeProjection {
        return this
    }
}
