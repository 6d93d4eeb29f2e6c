/*
 * Implementation of Listener that declares no members of its own.
 */
package zd;

import xd.Listener;

public final class NullCallback implements Listener {
}
