/*
 * Immutable pairing of a MIME type, an int profile and an optional compatible video profile, with
 * value equality.
 */
package video;

import camera.VideoProfile;

public final class VideoMimeInfo {
    public final String mimeType;
    public final int profile;
    public final VideoProfile compatibleVideoProfile;

    public VideoMimeInfo(String mimeType, int profile, VideoProfile videoProfile) {
        this.mimeType = mimeType;
        this.profile = profile;
        this.compatibleVideoProfile = videoProfile;
    }

    /**
     * mimeType must be non-null because equals and hashCode call its methods directly; a null
     * compatible profile matches only another null.
     */
    public final boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (other instanceof VideoMimeInfo) {
            VideoMimeInfo otherComponent = ((VideoMimeInfo) other);
            VideoProfile otherProfile = otherComponent.compatibleVideoProfile;

            if (mimeType.equals(otherComponent.mimeType)
                    && profile == otherComponent.profile) {
                if (compatibleVideoProfile == null ? otherProfile == null : compatibleVideoProfile.equals(otherProfile)) {
                    return true;
                }
            }
        }
        return false;
    }

    public final int hashCode() {
        // Each field is folded in by multiplying the running hash by 0xF4243 and XORing in the
        // next field's hash, with 0 used for a null profile.
        int hash = mimeType.hashCode() ^ 0xF4243;
        hash = hash * 0xF4243 ^ profile;
        VideoProfile videoProfile = this.compatibleVideoProfile;
        return hash * 0xF4243 ^ (videoProfile == null ? 0 : videoProfile.hashCode());
    }

    public final String toString() {
        return "VideoMimeInfo{mimeType=" + mimeType + ", profile=" + profile + ", compatibleVideoProfile=" + this.compatibleVideoProfile + "}";
    }
}
