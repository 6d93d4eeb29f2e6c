/*
 * Decides whether a camera capture result shows auto-focus, auto-exposure and auto-white-balance
 * as settled, using fixed sets of accepted states held in the companion object. isConverged wraps
 * the result, tests each of the three routines against its set and ANDs the answers, while
 * checkAeState tests only the exposure state, chosen by a mode number. Instances keep the
 * controller, scheduler and owner, a CaptureWaiter built on the owner, and two flags computed once
 * from the characteristics at construction.
 */
package camera

import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CaptureResult
import android.hardware.camera2.TotalCaptureResult
import app.future.DispatchCallback
import camera.api.AeState
import camera.api.AfState
import camera.api.AwbState
import camera.impl.Logger
import com.google.android.gms.internal.mlkit_vision_face_bundled.dd_2
import compat.CameraCharacteristicsCompat
import device.CameraQuirks
import support.CaptureWaiter
import java.util.Collections
import java.util.EnumSet

class CaptureConvergence(
    controller: CameraController,
    characteristics: CameraCharacteristicsCompat,
    owner: kotlin.jvm.internal.y_2,
    scheduler: CameraQuirks
) {
    @JvmField
    val controller: CameraController
    @JvmField
    val limitedHardware: Boolean
    @JvmField
    var sequence: Int
    @JvmField
    val scheduler: CameraQuirks
    @JvmField
    val owner: kotlin.jvm.internal.y_2
    @JvmField
    val waiter: CaptureWaiter
    @JvmField
    val gate: Boolean
    init {
        sequence = 1
        this.controller = controller
        val value = characteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL) as Int?
        limitedHardware = value != null && value == 2
        this.scheduler = scheduler
        this.owner = owner
        waiter = CaptureWaiter(owner, 4)
        gate = dd_2.a(DispatchCallback(27, characteristics))
    }

    companion object {
        @JvmField
        val aeConvergedStates: Set<AeState> = Collections.unmodifiableSet(
            EnumSet.of(AeState.CONVERGED, AeState.FLASH_REQUIRED, AeState.UNKNOWN)
        )
        /**
         * Copy of aeConvergedStates with FLASH_REQUIRED and UNKNOWN removed, which leaves
         * CONVERGED as the only member; isConverged uses it when flashRequired is true.
         */
        @JvmField
        val aeStrictStates: Set<AeState> = Collections.unmodifiableSet(
            (EnumSet.copyOf(aeConvergedStates) as EnumSet<AeState>).apply {
                remove(AeState.FLASH_REQUIRED)
                remove(AeState.UNKNOWN)
            }
        )
        @JvmField
        val afConvergedStates: Set<AfState> = Collections.unmodifiableSet(
            EnumSet.of(AfState.PASSIVE_FOCUSED, AfState.PASSIVE_NOT_FOCUSED, AfState.LOCKED_FOCUSED, AfState.LOCKED_NOT_FOCUSED)
        )
        @JvmField
        val awbConvergedStates: Set<AwbState> = Collections.unmodifiableSet(
            EnumSet.of(AwbState.CONVERGED, AwbState.UNKNOWN)
        )

        @JvmStatic
        fun checkAeState(result: TotalCaptureResult?, mode: Int): Boolean {
            // Mode 0 compares the AE state with 4, so a null result gives false; mode 1 always
            // passes, mode 2 always fails, and any other mode throws AssertionError.
            return when (mode) {
                0 -> result?.get(CaptureResult.CONTROL_AE_STATE) == 4
                1 -> true
                2 -> false
                else -> throw AssertionError(mode)
            }
        }

        @JvmStatic
        fun isConverged(result: TotalCaptureResult?, flashRequired: Boolean): Boolean {
            if (result == null) {
                return false
            }
            val state = CaptureResultWrapper(result)
            // AF mode 1 or 2 counts as converged whatever the AF state; otherwise the state must
            // be one of the four focused or not-focused states.
            val afConverged = state.getAfMode() == 2 || state.getAfMode() == 1 || afConvergedStates.contains(state.getAfState())
            // Both mode keys must be present in the result, or the !! throws. A mode of 0 skips
            // the state check for that routine and counts it as converged.
            val isAeNotOff = result.get(CaptureResult.CONTROL_AE_MODE)!! != 0
            // With flashRequired the AE state must be exactly CONVERGED; without it,
            // FLASH_REQUIRED and UNKNOWN are accepted too.
            val aeConverged = if (flashRequired) {
                !isAeNotOff || aeStrictStates.contains(state.getAeState())
            } else {
                !isAeNotOff || aeConvergedStates.contains(state.getAeState())
            }
            val isAwbNotOff = result.get(CaptureResult.CONTROL_AWB_MODE)!! != 0
            val awbConverged = !isAwbNotOff || awbConvergedStates.contains(state.getAwbState())
            state.getAeState().toString()
            state.getAfState().toString()
            state.getAwbState().toString()
            Logger.isLoggable(3, "Camera2CapturePipeline")
            return afConverged && aeConverged && awbConverged
        }
    }
}
