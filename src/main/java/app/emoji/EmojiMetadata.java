/*
 * Reads one entry, chosen by index, out of a MetadataRepo's metadata buffer. Every lookup goes
 * through getReader, which re-points this thread's shared MetadataItem at the entry's table. A
 * reader obtained earlier on the same thread is therefore moved by the next lookup, even one for
 * another entry. getOffset and toString read fields relative to that table.
 */
package app.emoji;

import androidx.core.view.r0_2;

import java.nio.ByteBuffer;

import metadata.MetadataItem;

public final class EmojiMetadata {
    // One reader per thread, re-pointed at the requested entry on each lookup
    public static final ThreadLocal readerCache = new ThreadLocal();
    public volatile int cachedIndex = 0;
    public final int index;
    public final MetadataRepo repo;

    public EmojiMetadata(MetadataRepo metadataRepo, int index) {
        this.repo = metadataRepo;
        this.index = index;
    }

    /**
     * Returns element position of the int vector in field 16, or 0 when the field is absent;
     * callers keep position below the vector's length. The vector starts at its stored relative
     * offset plus that offset's own position, and elements follow a 4-byte length, so element 2 is
     * read at start + 4 + 8.
     */
    public final int getOffset(int position) {
        MetadataItem reader = getReader();
        int codepointsOffset = reader.a(16);
        if (codepointsOffset != 0) {
            ByteBuffer byteBuffer = (ByteBuffer) reader.d;
            int base = reader.a;
            int vectorPosition = codepointsOffset + base;
            return byteBuffer.getInt((position * 4) + byteBuffer.getInt(vectorPosition) + vectorPosition + 4);
        }
        return 0;
    }

    /**
     * Follows field 6 of the repo buffer to a vector of relative table offsets and takes element
     * index. It then points the reader at that table and at its vtable, found by subtracting the
     * int stored at the table's start. If field 6 is absent, the reader keeps its previous
     * position.
     */
    public final MetadataItem getReader() {
        ThreadLocal threadLocal = readerCache;
        MetadataItem reader = (MetadataItem) threadLocal.get();
        if (reader == null) {
            reader = new MetadataItem();
            threadLocal.set(reader);
        }
        r0_2 buffer = this.repo.metadataBuffer;
        int offset = buffer.a(6);
        if (offset != 0) {
            int indirect = offset + buffer.a;
            int vectorStart = ((ByteBuffer) buffer.d).getInt(indirect) + indirect + 4;
            int entryPosition = (this.index * 4) + vectorStart;
            int tablePosition = ((ByteBuffer) buffer.d).getInt(entryPosition) + entryPosition;
            ByteBuffer byteBuffer = (ByteBuffer) buffer.d;
            reader.d = byteBuffer;
            if (byteBuffer != null) {
                reader.a = tablePosition;
                int vtablePosition = tablePosition - byteBuffer.getInt(tablePosition);
                reader.b = vtablePosition;
                reader.c = ((ByteBuffer) reader.d).getShort(vtablePosition);
            } else {
                reader.a = 0;
                reader.b = 0;
                reader.c = 0;
            }
        }
        return reader;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(super.toString());
        sb.append(", id:");
        MetadataItem idReader = getReader();
        int idOffset = idReader.a(4);
        sb.append(Integer.toHexString(idOffset != 0 ? ((ByteBuffer) idReader.d).getInt(idOffset + idReader.a) : 0));
        sb.append(", codepoints:");
        MetadataItem lengthReader = getReader();
        int codepointsOffset = lengthReader.a(16);
        int codepointsLength;
        if (codepointsOffset != 0) {
            int position = codepointsOffset + lengthReader.a;
            int vector = ((ByteBuffer) lengthReader.d).getInt(position) + position;
            codepointsLength = ((ByteBuffer) lengthReader.d).getInt(vector);
        } else {
            codepointsLength = 0;
        }
        for (int i = 0; i < codepointsLength; i++) {
            sb.append(Integer.toHexString(getOffset(i)));
            sb.append(" ");
        }
        return sb.toString();
    }
}
