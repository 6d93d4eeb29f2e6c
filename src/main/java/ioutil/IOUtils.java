/*
 * Stream and reader copy helpers plus buffers. Per-thread 8192-element byte and char buffers come
 * from BufferFactory kinds 0 and 1, while BYTE_BUFFER is one array shared by every caller.
 * toByteArray runs the input through copy into a DigestStream built around a ByteBuilder, then
 * returns the builder's bytes.
 */
package ioutil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.util.Arrays;
import java.util.Objects;

import app.future.DispatchCallback;

import streams.BufferSizes;
import streams.ByteBuilder;
import streams.ByteBuilderFactory;
import streams.DigestStream;

public abstract class IOUtils {
    static {
        final char separator = File.separatorChar;
    }

    public static final byte[] EMPTY_BYTES = {};

    static {
        System.lineSeparator();
        LineEnding.LF.getClass();
        LineEnding.CRLF.getClass();
    }

    public static final ThreadLocal THREAD_BYTE_BUFFER = ThreadLocal.withInitial(new BufferFactory(0));
    public static final byte[] BYTE_BUFFER = new byte[8192];
    public static final ThreadLocal THREAD_CHAR_BUFFER = ThreadLocal.withInitial(new BufferFactory(1));

    public static int copy(final InputStream inputStream, final OutputStream outputStream) throws IOException {
        final byte[] buffer = new byte[8192];
        // A null inputStream fails here with a message naming the parameter; a null outputStream
        // fails only once there is data to write, so an empty input returns 0.
        Objects.requireNonNull(inputStream, "inputStream");
        long count = 0;
        int read;
        while (-1 != (read = inputStream.read(buffer))) {
            outputStream.write(buffer, 0, read);
            count += read;
        }
        // The total is kept as a long so inputs beyond Integer.MAX_VALUE bytes are still copied in
        // full; in that case the return value is -1 instead of a wrapped int.
        return count > Integer.MAX_VALUE ? -1 : (int) count;
    }

    public static void copyChars(final Reader reader, final Writer writer) throws IOException {
        int count;
        final char[] buffer = (char[]) THREAD_CHAR_BUFFER.get();
        Arrays.fill(buffer, '\000');
        while (-1 != (count = reader.read(buffer))) {
            writer.write(buffer, 0, count);
        }
    }

    /**
     * Zeroes the one static array and returns it, so every caller on every thread receives the
     * same instance.
     */
    public static byte[] getScratchBuffer() {
        Arrays.fill(BYTE_BUFFER, (byte) '\000');
        return BYTE_BUFFER;
    }

    public static byte[] toByteArray(final InputStream inputStream) throws IOException {
        final int defaultSize = BufferSizes.DEFAULT_SIZE;
        final ByteBuilderFactory byteBuilderFactory = new ByteBuilderFactory();
        final ByteBuilder builder = byteBuilderFactory.get();
        // try-with-resources closes the DigestStream even when copy throws; the stream is given a
        // ByteLimitConsumer of kind 0, whose accept always throws IllegalArgumentException naming
        // the Integer.MAX_VALUE limit.
        try (DigestStream countingInputStream = new DigestStream(
                new ByteLimitConsumer(0),
                new DispatchCallback(
                        21, builder))) {
            copy(inputStream, countingInputStream);
            return builder.toByteArray();
        }
    }
}
