// Stand-in for CameraX's UseCase (androidx.camera:camera-core; the camera can't run here): what a camera is bound to.
package androidx.camera.core;

public abstract class UseCase { }
