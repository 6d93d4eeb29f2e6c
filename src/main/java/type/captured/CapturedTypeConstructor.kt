/*
 * Models the type constructor of a captured type that wraps a single projection. It has no
 * declaration, is not denotable and has no parameters. Its one supertype is the projection's own
 * type when the variance is OUT_VARIANCE; otherwise it is the built-ins' default supertype. The
 * built-ins are taken from the projection type's constructor.
 */
package type.captured

import builtins.BuiltInTypes
import cache.SupertypeCache
import descriptors.TypeHolder
import types.Projection
import types.TypeModel
import types.Variance

/**
 * The TypeConstructor for the captured type.
 */
class CapturedTypeConstructor(override val projection: Projection) : TypeConstructor {
    /**
     * Starts as null; nothing shown here reads or sets it.
     */
    var supertypeCache: SupertypeCache? = null

    init {
        // The projection kind is read here but not checked.
        projection.getVariance()
        Variance.INVARIANT
    }

    override val declarationDescriptor: TypeHolder?
        get() = null

    override val isDenotable: Boolean
        get() = false

    override val parameters: List<HoldItem>
        get() = emptyList<HoldItem>()

    override val supertypes: Collection<TypeModel>
        get() = listOf(
            when {
                projection.getVariance() == Variance.OUT_VARIANCE -> projection.type
                else -> getBuiltIns2().getDefaultSupertype()
            }
        )

    override fun toString(): String {
        return "CapturedTypeConstructor($projection)"
    }

    override fun getBuiltIns2(): BuiltInTypes {
        return projection.type.getConstructor().getBuiltIns2()
    }
}
