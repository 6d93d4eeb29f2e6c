// Stand-in for CameraX's UseCase (androidx.camera:camera-core, not served here): the base of Preview, ImageCapture, ImageAnalysis.
package androidx.camera.core;

public abstract class UseCase {}
