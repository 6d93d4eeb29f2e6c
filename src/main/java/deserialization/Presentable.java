/*
 * Extends Descriptive with one method that gives a presentable string.
 */
package deserialization;

import descriptors.Descriptive;

public interface Presentable extends Descriptive {
    String getPresentableString();
}
