/*
 * Consumer whose accept always throws: kind 0 reports that no more than Integer.MAX_VALUE bytes
 * fit in a byte array, any other kind rethrows its argument as an IOException.
 */
package ioutil;

import java.io.IOException;

import functions.ThrowingConsumer;

import streams.DigestStream;

public final class ByteLimitConsumer implements ThrowingConsumer {
    public final int kind;

    public ByteLimitConsumer(int kind) {
        this.kind = kind;
    }

    @Override
    public final void accept(Object t) throws IOException {
        switch (kind) {
            case 0:
                final DigestStream stream = (DigestStream) t;
                // The %,d pattern prints the limit with the default locale's grouping separators,
                // for example 2,147,483,647.
                throw new IllegalArgumentException(
                        String.format("Cannot read more than %,d into a byte array", Integer.valueOf(Integer.MAX_VALUE)));
        }
        throw (IOException) t;
    }
}
