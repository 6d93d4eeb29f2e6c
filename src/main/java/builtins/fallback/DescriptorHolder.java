/*
 * Holds one ModuleDescriptorImpl in a final field that is fixed at construction.
 */
package builtins.fallback;

import impl.ModuleDescriptorImpl;

public final class DescriptorHolder {
    public final ModuleDescriptorImpl descriptor;

    public DescriptorHolder(ModuleDescriptorImpl descriptor) {
        this.descriptor = descriptor;
    }
}
