/*
 * RandomAccessFile that keeps the File it was opened on, so toString prints that file's path
 * instead of the default object identity.
 */
package ioutil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.RandomAccessFile;
import java.util.Objects;

public final class NamedRandomAccessFile extends RandomAccessFile {
    public final File file;

    public NamedRandomAccessFile(final File file, String mode)
            throws FileNotFoundException {
        super(file, mode);

        this.file = file;
    }

    @Override
    public final String toString() {
        return Objects.toString(file);
    }
}
