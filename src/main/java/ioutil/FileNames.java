/*
 * Finds where a file name's extension begins, using a separator pair picked from the platform when
 * the class loads. The static block sets SEPARATOR to File.separatorChar and ALT_SEPARATOR to the
 * other slash, and class initialization fails on any other separator character.
 */
package ioutil;

import java.io.File;
import java.util.regex.Pattern;

public abstract class FileNames {
    public static final char SEPARATOR, ALT_SEPARATOR;

    static {
        Character.toString('.');
        SEPARATOR = File.separatorChar;
        if (SEPARATOR == '/') {
            ALT_SEPARATOR = '\\';
        } else if (SEPARATOR == '\\') {
            ALT_SEPARATOR = '/';
        } else {
            throw new IllegalArgumentException(String.valueOf(SEPARATOR));
        }
        Pattern.compile("^(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})$");
        Pattern.compile("^[a-zA-Z0-9][a-zA-Z0-9-]*$");
    }

    public static int extensionIndex(final String fileName) {
        // Null yields -1, the same result as a name that has no extension.
        if (fileName == null) return -1;

        // On backslash platforms only, the last segment starts after whichever separator occurs
        // later, and a colon anywhere after that point is rejected; for "dir/a.txt:s" the start is
        // 4, the colon is found at 9, and the call throws.
        if (SEPARATOR == '\\') { // Windows
            int fileNameStartIndex = fileName.lastIndexOf(SEPARATOR);
            final int lastAlternateSeparatorIndex = fileName.lastIndexOf(ALT_SEPARATOR);

            if (fileNameStartIndex == -1) {
                fileNameStartIndex = lastAlternateSeparatorIndex == -1 ? 0 : lastAlternateSeparatorIndex + 1;
            } else {
                if (lastAlternateSeparatorIndex != -1)
                    fileNameStartIndex = Math.max(fileNameStartIndex, lastAlternateSeparatorIndex);
                fileNameStartIndex++;
            }

            // names cannot contain colons (prevent NTFS ADS)
            if (fileName.indexOf(':', fileNameStartIndex) != -1) throw new IllegalArgumentException(
                    "NTFS ADS separator (':') in file name is forbidden.");
        }

        // A dot that comes before the last slash of either kind belongs to a directory, so "a.b/c"
        // returns -1 while "a/b.c" returns 3; with no dot and no slash both indexes are -1 and -1
        // is returned.
        final int extensionSeparatorIndex = fileName.lastIndexOf('.'), separatorIndex = Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\'));

        return separatorIndex > extensionSeparatorIndex ? -1 : extensionSeparatorIndex;
    }
}
