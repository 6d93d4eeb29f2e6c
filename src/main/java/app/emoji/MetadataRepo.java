/*
 * Turns a metadata list and a typeface into the lookup data that emoji spans draw from. The
 * constructor reads the entry count from field 6 and allocates two chars per entry. For each entry
 * it writes the id code point into that entry's pair of chars. It also registers an EmojiMetadata
 * in glyphCache over the range 0 to length minus 1 of the entry's field 16 vector.
 */
package app.emoji;

import android.graphics.Typeface;

import java.nio.ByteBuffer;

import metadata.MetadataItem;
import metadata.MetadataList;

public final class MetadataRepo {
    public final char[] chars;
    public final MetadataNode glyphCache;
    public final MetadataList metadataBuffer;
    public final Typeface typeface;

    public MetadataRepo(Typeface typeface, MetadataList metadataList) {
        this.typeface = typeface;
        this.metadataBuffer = metadataList;
        this.glyphCache = new MetadataNode(1024);
        // Length of the metadata vector stored in field 6
        int listOffset = metadataList.a(6);
        int itemCount;
        if (listOffset != 0) {
            int position = listOffset + metadataList.a;
            int vector = ((ByteBuffer) metadataList.d).getInt(position) + position;
            itemCount = ((ByteBuffer) metadataList.d).getInt(vector);
        } else {
            itemCount = 0;
        }
        // Two chars per entry so that any code point fits
        this.chars = new char[itemCount * 2];
        int listOffset2 = metadataList.a(6);
        int entryCount;
        if (listOffset2 != 0) {
            int position = listOffset2 + metadataList.a;
            int vector = ((ByteBuffer) metadataList.d).getInt(position) + position;
            entryCount = ((ByteBuffer) metadataList.d).getInt(vector);
        } else {
            entryCount = 0;
        }
        for (int index = 0; index < entryCount; index++) {
            EmojiMetadata emojiMetadata = new EmojiMetadata(this, index);
            MetadataItem idReader = emojiMetadata.getReader();
            int idOffset = idReader.a(4);
            // An absent id field writes code point 0. For a code point below 0x10000, toChars
            // writes only chars[2i], so chars[2i+1] keeps the array's initial zero.
            Character.toChars(idOffset != 0 ? ((ByteBuffer) idReader.d).getInt(idOffset + idReader.a) : 0, this.chars, index * 2);
            MetadataItem lengthReader = emojiMetadata.getReader();
            int codepointsOffset = lengthReader.a(16);
            int codepointsLength;
            if (codepointsOffset != 0) {
                int position = codepointsOffset + lengthReader.a;
                int vector = ((ByteBuffer) lengthReader.d).getInt(position) + position;
                codepointsLength = ((ByteBuffer) lengthReader.d).getInt(vector);
            } else {
                codepointsLength = 0;
            }
            androidx.core.util.c.a("invalid metadata codepoint length", codepointsLength > 0);
            MetadataItem rangeReader = emojiMetadata.getReader();
            int rangeOffset = rangeReader.a(16);
            int rangeLength;
            if (rangeOffset != 0) {
                int position = rangeOffset + rangeReader.a;
                int vector = ((ByteBuffer) rangeReader.d).getInt(position) + position;
                rangeLength = ((ByteBuffer) rangeReader.d).getInt(vector);
            } else {
                rangeLength = 0;
            }
            // For a vector of length 3, the entry is registered over indices 0 to 2.
            this.glyphCache.put(emojiMetadata, 0, rangeLength - 1);
        }
    }
}
