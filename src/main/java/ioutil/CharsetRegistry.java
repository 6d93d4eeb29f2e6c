/*
 * In its static initializer, builds a case-insensitive map from charset name to Charset holding
 * ISO-8859-1 and five other standard charsets, and sets MARKER to 0.
 */
package ioutil;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.TreeMap;

public abstract class CharsetRegistry {
    public static final int MARKER;

    static {
        MARKER = 0;

        // String.CASE_INSENSITIVE_ORDER lets a lookup of "utf-8" find the entry stored under
        // "UTF-8".
        final TreeMap<String, Charset> charsets = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

        final Charset mandatoryCharset = StandardCharsets.ISO_8859_1;

        charsets.put(mandatoryCharset.name(), mandatoryCharset);

        for (Charset charset : new Charset[] {StandardCharsets.US_ASCII, StandardCharsets.UTF_16, StandardCharsets.UTF_16BE, StandardCharsets.UTF_16LE, StandardCharsets.UTF_8})
            charsets.put(charset.name(), charset);

        Collections.unmodifiableSortedMap(charsets);
    }
}
