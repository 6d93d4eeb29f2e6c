/*
 * Holds one shared ClassName constant for the fully qualified java.lang.Class name.
 */
package reflect;

import names.ClassName;

public abstract class ClassIds {
    public static final ClassName JAVA_LANG_CLASS = new ClassName("java.lang.Class");
}
