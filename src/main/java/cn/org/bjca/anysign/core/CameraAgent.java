/*
 * Wraps a camera preview in the base camera agent and keeps the signing input API it was created
 * for.
 */
package cn.org.bjca.anysign.core;

import cn.org.bjca.anysign.android.api.plugin.pcore.camera.BaseCameraAgent;
import cn.org.bjca.anysign.android.api.plugin.pcore.camera.Preview;

final class CameraAgent extends BaseCameraAgent {
    private BJCAAnySignAbsSingleInputApi api;

    public CameraAgent(BJCAAnySignAbsSingleInputApi api, Preview preview) {
        super(preview);
        this.api = api;
    }

}
