package unnamed

/** Walking a graph: the neighbours of a node are given by a GraphNeighbors. */
interface GraphSearch {
    interface GraphNeighbors {
        fun getNeighbors(current: Any?): Iterable<*>
    }

    /** The same, as the class-graph walker merged into AgreementHelper asks for it. */
    interface Neighbors {
        fun neighbors(node: Any?): Iterable<*>
    }
}

/** A node of a type graph: a classifier whose type constructor lists its supertypes. */
interface ClassifierNode {
    val typeConstructor: TypeConstructor

    interface TypeConstructor {
        val supertypes: Collection<Supertype>
    }

    interface Supertype {
        val classifier: ClassifierNode?
    }
}

/** Maps a supertype to its classifier node. */
class SupertypeMapper private constructor() : (ClassifierNode.Supertype) -> ClassifierNode? {
    override fun invoke(supertype: ClassifierNode.Supertype): ClassifierNode? = supertype.classifier

    companion object {
        @JvmField
        val INSTANCE = SupertypeMapper()
    }
}
