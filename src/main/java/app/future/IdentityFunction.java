/*
 * Returns its input unchanged, as a pass-through value function.
 */
package app.future;

import functions.ValueFunction;

public final class IdentityFunction implements ValueFunction {
    @Override
    public final Object apply(Object input) {
        return input;
    }
}
