/*
 * Entry point for the recording plugin. Construction checks the host's permissions and manifest
 * activities, logs any gaps and stores the lists in PermissionList and ActivityList, which
 * startPhoto and startAudio consult later. Each start call returns 0 on success, or a numeric code
 * for the first check that fails. The photoRunning and audioRunning flags allow only one capture
 * at a time. PhotoCameraCallback and AudioRecordCallback receive this manager and reach its
 * context and listener through the static accessors.
 */
package cn.org.bjca.anysign.android.api.plugin;

import android.Manifest;
import android.app.Activity;
import android.content.Context;

import cn.org.bjca.anysign.android.api.Interface.OnRecordStatusListener;
import cn.org.bjca.anysign.android.api.config.ActivityList;
import cn.org.bjca.anysign.android.api.config.ConfigManager;
import cn.org.bjca.anysign.android.api.config.PermissionList;
import cn.org.bjca.anysign.android.api.exceptions.AnySignLogger;
import cn.org.bjca.anysign.android.api.plugin.pcore.audio.AudioRecorder;

import com.google.android.gms.internal.mlkit_vision_face_bundled.ac_2;

import java.util.ArrayList;

public final class PluginManager {

    private OnRecordStatusListener statusListener;
    private ConfigManager configManager;

    private boolean    photoRunning = false;
    private boolean    audioRunning = false;

    private AudioObj   audioObj;
    private boolean initialized;
    private String tag;

    private AudioRecorder recorder;

    /**
     * The ConfigManager buffer is cleared before the permission and activity queries run.
     */
    public PluginManager(Context c) {

        context = c;

        this.configManager = ConfigManager.getInstance(c);
        configManager.clearBuffer();

        // A null or empty list skips the warning block, but the list, even when null, is still
        // stored in PermissionList below.
        ArrayList<String> denied = configManager.getUnsupportedPermissions();
        if (denied == null || denied.size() == 0) {
        } else {
            String ___ = "";
            AnySignLogger.w("--------------------------------------------------------");
            AnySignLogger.w(String.format("%-55s|\n", "| AnySign requires permissions:"));
            AnySignLogger.w(String.format("%-55s|\n", "| (lack of any one of those may cause function loss)"));
            AnySignLogger.w("--------------------------------------------------------");
            for (String permission : denied) {
                // %-55s left-aligns each entry in 55 columns before the closing bar, so "|
                // android.permission.CAMERA" is padded with spaces to width 55 and then followed
                // by "|".
                ___ += String.format("%-55s|\n", "| " + permission);
            }
            AnySignLogger.w(___);
            AnySignLogger.w("--------------------------------------------------------");
            // Only the block of names is appended to the log file, not the dashed framing lines.
            AnySignLogger.saveLogIfDebug(___, true);
        }
        PermissionList.setUnsupportedList(denied);

        ArrayList<String> undeclared = configManager.getUndeclaredActivities();

        if (undeclared == null || undeclared.size() == 0) {
        } else {
            String ___ = "";
            AnySignLogger.w("--------------------------------------------------------");
            AnySignLogger.w(String.format("%-55s|\n", "| AnySign requires activities in manifest:"));
            AnySignLogger.w(String.format("%-55s|\n", "| (lack of any one of those may cause function loss)"));
            AnySignLogger.w("--------------------------------------------------------");
            for (String activityName : undeclared) {
                ___ += String.format("%-55s|\n", "| " + activityName);
            }
            AnySignLogger.w(___);
            AnySignLogger.w("--------------------------------------------------------");
            AnySignLogger.saveLogIfDebug(___, true);
        }
        ActivityList.setUnsupportedList(undeclared);

        // Every start and check method returns 31050101 until this is true, and only the
        // constructor sets it.
        initialized = true;
    }

    // Accessors used by the camera and audio callbacks
    public static Context getContext(PluginManager manager) {
        return manager.context;
    }

    public static OnRecordStatusListener getStatusListener(PluginManager manager) {
        return manager.statusListener;
    }

    public static boolean resetPhotoRunning(PluginManager manager, boolean running) {
        manager.photoRunning = false;
        return false;
    }

    public static boolean resetAudioRunning(PluginManager manager, boolean running) {
        manager.audioRunning = false;
        return false;
    }

    /**
     * Checks run in order: not initialized, audio not running, no recorder. After that it calls
     * stopRecord with the current AudioObj and returns 0 only if stopRecord succeeds.
     */
    public final int checkRecordReady(){
        if(!initialized){
            return 31050101;
        }
        if(audioRunning == false) {
            return 31050306;
        }
        if(recorder == null) {
            return 31050303;
        }
        if(recorder.stopRecord(audioObj)) {
            return 0;
        } else {
            return 31050305;
        }
    }

    public final static String getVersion() {
        return "AnySignPluginV2.6.6";
    }

    /**
     * Returns the first failing code in a fixed order: not initialized, null argument, a capture
     * already running, permission absent from PermissionList, then the live ac_2.a check. The
     * recorder is created lazily and kept, and a fresh AudioRecordCallback is attached on every
     * call.
     */
    public final int startAudio(AudioObj audioObj2) {
        if(!initialized){
            return 31050101;
        }

        if(audioObj2 == null) return 31050301;

        if(photoRunning == true || audioRunning == true){
            return 31050302;
        }

        // There are two permission checks: first the list recorded at construction, then a live
        // check against the context.
        if (PermissionList.hasPermission(Manifest.permission.RECORD_AUDIO) == false) {

            return 31050304;
        } else {
            if (ac_2.a(context, Manifest.permission.RECORD_AUDIO) != 0) {
                return 31050307;
            }
        }


        this.audioObj = audioObj2;

        if(recorder == null){
            recorder = AudioRecorder.getInstance();
        }
        recorder.setCallback(new AudioRecordCallback(this));

        // audioRunning is set only when start succeeds, so a failed start leaves the manager free.
        if(recorder.start(context, audioObj)){
            audioRunning = true;
            return 0;
        }else{
            return 31050305;
        }
    }

    public final int startPhoto(PhotoObj photoObj2) {
        if(!initialized){
            return 31050101;
        }

        if (photoObj2 == null) {
            return 31050201;
        }

        if(photoRunning == true || audioRunning == true){
            return 31050202;
        }

        // CameraHelper.startCamera takes an Activity, and the cast below relies on this instanceof
        // check.
        if(!(context instanceof Activity)){
            return 31050203;
        }

        if (PermissionList.hasPermission(Manifest.permission.CAMERA) == false) {
            return 31050204;
        }

        // CameraActivity must appear in the manifest list that was recorded at construction.
        if (ActivityList.hasActivity(CameraActivity.class.getName()) == false) {
            return 31050205;
        }

        // The callback is registered before startCamera, so it is in place for any event the start
        // raises.
        PhotoCameraCallback cb = new PhotoCameraCallback(this, photoObj2);
        cn.org.bjca.anysign.android.api.plugin.pcore.camera.CameraCallbackRegistry.getInstance().setCameraCallback(cb);

        cn.org.bjca.anysign.android.api.plugin.pcore.camera.CameraHelper.getInstance(context);
        // The options are set statically between getInstance and startCamera, so the camera start
        // sees this request's PhotoObj.
        cn.org.bjca.anysign.android.api.plugin.pcore.camera.CameraHelper.setPhotoObj(photoObj2);
        cn.org.bjca.anysign.android.api.plugin.pcore.camera.CameraHelper.getInstance(context).startCamera((Activity) context);

        // The flag stays true until PhotoCameraCallback clears it on an init failure or a result.
        photoRunning = true;
        return 0;
    }

    /**
     * Clears the flags and references, and recycles configManager but keeps the reference. Since
     * only the constructor sets initialized, this instance stays unusable for start and check
     * calls afterwards.
     */
    public final void release(){
        initialized = false;
        photoRunning = false;
        audioRunning = false;

        if(statusListener != null){
            statusListener = null;
        }
        recorder = null;
        audioObj = null;
        context = null;
        if(configManager != null){
            configManager.recycle();
        }
    }

    public final void setStatusListener(OnRecordStatusListener listener) {
        this.statusListener = listener;
    }

    /**
     * Set by the constructor and setContext and cleared by release; startPhoto needs it to be an
     * Activity.
     */
    private Context context;

    public final void setContext(Context context) {
        // A null context is ignored and the previous one is kept. Otherwise the new context is
        // also passed to ConfigManager.
        if (context == null) {
        } else {
            this.context = context;
            configManager.setContext(context);
        }
    }

}
