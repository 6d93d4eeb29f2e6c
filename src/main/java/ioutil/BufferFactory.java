/*
 * Supplier that creates a new object on each get, chosen by the kind fixed at construction: an
 * 8192-element byte or char buffer, a new instance of one of the Commons Compress zip extra-field
 * classes, or an empty ArrayList. IOUtils passes kinds 0 and 1 to ThreadLocal.withInitial, so each
 * thread receives its own buffer on first use.
 */
package ioutil;

import java.util.ArrayList;
import java.util.function.Supplier;

import org.apache.commons.compress.archivers.zip.AsiExtraField;
import org.apache.commons.compress.archivers.zip.JarMarker;
import org.apache.commons.compress.archivers.zip.ResourceAlignmentExtraField;
import org.apache.commons.compress.archivers.zip.UnicodeCommentExtraField;
import org.apache.commons.compress.archivers.zip.UnicodePathExtraField;
import org.apache.commons.compress.archivers.zip.X000A_NTFS;
import org.apache.commons.compress.archivers.zip.X0014_X509Certificates;
import org.apache.commons.compress.archivers.zip.X0015_CertificateIdForFile;
import org.apache.commons.compress.archivers.zip.X0016_CertificateIdForCentralDirectory;
import org.apache.commons.compress.archivers.zip.X0017_StrongEncryptionHeader;
import org.apache.commons.compress.archivers.zip.X0019_EncryptionRecipientCertificateList;
import org.apache.commons.compress.archivers.zip.X5455_ExtendedTimestamp;
import org.apache.commons.compress.archivers.zip.X7875_NewUnix;
import org.apache.commons.compress.archivers.zip.Zip64ExtendedInformationExtraField;

public final class BufferFactory implements Supplier<Object> {
    public final int kind;

    public BufferFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object get() {
        // Kinds 2 through 15 each map to exactly one extra-field class built with its no-argument
        // constructor; because every call constructs a new object, callers never receive an
        // instance another caller already holds.
        switch (kind) {
            case 0:
                // Both buffer kinds use 8192 elements, the same size IOUtils uses for its shared
                // byte buffer and for the buffer in its copy loop.
                return new byte[8192];
            case 1:
                return new char[8192];
            case 2:
                return new AsiExtraField();
            case 3:
                return new Zip64ExtendedInformationExtraField();
            case 4:
                return new X000A_NTFS();
            case 5:
                return new X0014_X509Certificates();
            case 6:
                return new X0015_CertificateIdForFile();
            case 7:
                return new X0016_CertificateIdForCentralDirectory();
            case 8:
                return new X0017_StrongEncryptionHeader();
            case 9:
                return new X0019_EncryptionRecipientCertificateList();
            case 10:
                return new ResourceAlignmentExtraField();
            case 11:
                return new X5455_ExtendedTimestamp();
            case 12:
                return new X7875_NewUnix();
            case 13:
                return new JarMarker();
            case 14:
                return new UnicodePathExtraField();
            case 15:
                return new UnicodeCommentExtraField();
        }
        // Any kind outside 0 to 15, negative ones included, yields a new empty ArrayList rather
        // than an error.
        return new ArrayList();
    }
}
