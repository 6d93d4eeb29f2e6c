/*
 * Rebuilds a VisionImageMetadataParcel from fields tagged with ids. The loop runs while
 * dataPosition is below the value ed.r returns, reading one header int per field and choosing
 * among format, width, height, timestamp and rotation by id, with unknown ids passed to ed.q. Any
 * field not present keeps its default of 0.
 */
package vision.detector;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.internal.mlkit_vision_face_bundled.ed;
import com.google.mlkit.vision.common.internal.VisionImageMetadataParcel;

/** {@link Parcelable.Creator} for {@link VisionImageMetadataParcel}. */
public final class VisionImageMetadataParcelCreator
        implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel parcel) {
        int validateObjectHeader = ed.r(parcel);
        int format = 0;
        int width = 0;
        int height = 0;
        long timestampMillis = 0;
        int rotation = 0;
        while (parcel.dataPosition() < validateObjectHeader) {
            int objectId = parcel.readInt();
            // Casting to char keeps the low 16 bits as the field id; for example, a header of
            // 0x00080003 selects id 3, which is height.
            switch ((char) objectId) {
                case 1:
                    format = ed.m(parcel, objectId);
                    break;
                case 2:
                    width = ed.m(parcel, objectId);
                    break;
                case 3:
                    height = ed.m(parcel, objectId);
                    break;
                case 4:
                    timestampMillis = ed.n(parcel, objectId);
                    break;
                case 5:
                    rotation = ed.m(parcel, objectId);
                    break;
                default:
                    ed.q(parcel, objectId);
            }
        }
        ed.i(parcel, validateObjectHeader);
        // The constructor takes rotation before timestampMillis, which is not the order of the
        // field ids.
        return new VisionImageMetadataParcel(format, width, height, rotation, timestampMillis);
    }

    @Override
    public final Object[] newArray(int size) {
        // Returns an array of the requested size with every entry null.
        return new VisionImageMetadataParcel[size];
    }
}
