/*
 * Shares the Name constants getFirst and getLast; the class is abstract, so it cannot be
 * instantiated directly.
 */
package builtins.fallback;

import names.Name;

public abstract class PropertyNames {

    public static final Name GET_FIRST_NAME = Name.identifier("getFirst");
    public static final Name GET_LAST_NAME = Name.identifier("getLast");
}
