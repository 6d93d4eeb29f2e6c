/*
 * Dialog key listener that consumes every key event it receives, back included.
 */
package zb;

import android.content.DialogInterface;
import android.view.KeyEvent;

public final class BlockBackKeyListener implements DialogInterface.OnKeyListener {
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        //拦截所有按键，不能back键关闭
        return true;
    }
}
