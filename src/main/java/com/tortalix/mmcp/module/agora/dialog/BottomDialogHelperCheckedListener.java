/*
 * Routes checked-state changes from a compound button by kind. Kinds 0 and 1 forward to the
 * meeting and no-meeting handlers of a BottomDialogHelper held in target. Any other kind treats
 * target as a Material Chip and relays the change through two listeners stored on that chip, the
 * group step first and the chip's own listener second.
 */
package com.tortalix.mmcp.module.agora.dialog;

import app.core.ComponentHost;

import android.widget.CompoundButton;

import com.google.android.material.chip.Chip;

public final class BottomDialogHelperCheckedListener implements CompoundButton.OnCheckedChangeListener {
    public final int kind;
    public final Object target;

    public BottomDialogHelperCheckedListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        switch (kind) {
            case 0:
                com.tortalix.mmcp.module.agora.dialog.BottomDialogHelper$manageHeadBuilder$2$1.onMeetingChecked((BottomDialogHelper) target, compoundButton, isChecked);
                return;
            case 1:
                com.tortalix.mmcp.module.agora.dialog.BottomDialogHelper$manageHeadBuilder$2$1.onNoMeetingChecked((BottomDialogHelper) target, compoundButton, isChecked);
                return;
            default:
                // In this branch target must be a Chip, otherwise the cast throws
                // ClassCastException.
                Chip chip = (Chip) target;
                com.google.android.material.internal.h_2 internalListener = chip.l;
                if (internalListener != null) {
                    com.google.android.material.internal.b group = (com.google.android.material.internal.b) ((ComponentHost) internalListener).target;
                    if (isChecked ? group.a(chip) : group.e(chip, group.e)) {
                        group.d();
                    }
                }
                // The chip's own listener runs only after the group step has finished, and is
                // skipped when it is null.
                CompoundButton.OnCheckedChangeListener onCheckedChangeListener = chip.k;
                if (onCheckedChangeListener != null) {
                    onCheckedChangeListener.onCheckedChanged(compoundButton, isChecked);
                }
                return;
        }
    }
}
