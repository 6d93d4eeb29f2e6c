/*
 * Joins the Named and TypeContainer contracts into one memberless interface.
 */
package deserialization;

import descriptors.Named;

public interface DescriptorHolder extends Named, TypeContainer {}
