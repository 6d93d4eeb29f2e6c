/*
 * Matches only text that is an Android PrecomputedText or a PrecomputedSequence; every other
 * CharSequence fails.
 */
package app.emoji;

import android.text.PrecomputedText;

import matcher.TextMatcher;
import precomputed.PrecomputedSequence;

public final class PrecomputedTextSpec extends TextMatcher {
    @Override
    public final boolean matches(CharSequence text) {
        return text instanceof PrecomputedText || text instanceof PrecomputedSequence;
    }
}
