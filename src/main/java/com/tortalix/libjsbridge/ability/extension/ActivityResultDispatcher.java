/*
 * Receives an activity result and hands it, with the captured ability, to the matching ability's
 * result handler. The kind must agree both with the ability's concrete class and with the result
 * type the launcher produces, because both are cast on delivery. Kind 0 expects a
 * DocumentScanAbility with a DocumentScanResult, 1 a FaceDetectionAbility with an ActivityResult,
 * and any other kind a ScanAbility with an XScanResult.
 */
package com.tortalix.libjsbridge.ability.extension;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.tortalix.libjsbridge.ability.parent.Ability;
import com.tortalix.libjsbridge.activity.documentscan.DocumentScanResult;
import com.tortalix.libjsbridge.activity.scan.XScanResult;

public final class ActivityResultDispatcher implements ActivityResultCallback {
  // Selects which ability receives the activity result.
  public final int kind;
  public final Ability ability;

  public ActivityResultDispatcher(Ability ability, int kind) {
    this.kind = kind;
    this.ability = ability;
  }

  @Override
  public final void onActivityResult(Object result) {
    switch (kind) {
      case 0:
        DocumentScanAbility.onScanResult((DocumentScanAbility) ability, (DocumentScanResult) result);
        return;
      case 1:
        FaceDetectionAbility.handleActivityResult((FaceDetectionAbility) ability, (ActivityResult) result);
        return;
      default:
        ScanAbility.onScanResult((ScanAbility) ability, (XScanResult) result);
        return;
    }
  }
}
