/*
 * Records at construction whether certain device features are present, with the counter choosing
 * which checks run.
 */
package app.core

import compat.AlternateFeature
import compat.DeviceFeature
import compat.DeviceFeatures
import compat.PrimaryFeature
import kotlin.jvm.internal.y_2

class ScanClickListener(
    lookup: y_2,
    counter: Int
) {
    @JvmField
    val featurePresent: Boolean

    @JvmField
    var deviceFeaturePresent: Boolean

    /**
     * Counter 1 leaves deviceFeaturePresent false and sets featurePresent from lookup.d for
     * AlternateFeature being non-null; other counters use lookup.c for PrimaryFeature and a
     * registry lookup for DeviceFeature.
     */
    init {
        if (counter != 1) {
            featurePresent = lookup.c(PrimaryFeature::class.java)
            deviceFeaturePresent = DeviceFeatures.registry.d(DeviceFeature::class.java) != null
        } else {
            deviceFeaturePresent = false
            featurePresent = lookup.d(AlternateFeature::class.java) != null
        }
    }
}
