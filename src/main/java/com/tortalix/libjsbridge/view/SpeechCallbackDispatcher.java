/*
 * One Function3 class serves six three-argument callbacks. The kind chosen at construction picks a
 * static method, target is passed as that method's first argument, and the three invoke arguments
 * are cast to its parameter types. Speech recognition results reach either dialog type, while the
 * other kinds route to channel, mutex, semaphore and firework view helpers. Kind and target must
 * be paired to match; a mismatched target or argument type fails with ClassCastException when
 * invoke runs, not at construction.
 */
package com.tortalix.libjsbridge.view;

import com.tortalix.libjsbridge.bean.SpeechCommand;
import com.tortalix.mmcp.view.FireworkView;

import kotlin.Unit;
import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function3;

import kotlinx.coroutines.channels.BufferedChannel;
import kotlinx.coroutines.selects.SelectInstance;
import kotlinx.coroutines.sync.MutexImpl;
import kotlinx.coroutines.sync.SemaphoreAndMutexImpl;

public final class SpeechCallbackDispatcher implements Function3 {
    public final int kind;
    /**
     * Held as Object because its real type depends on kind; each branch casts it.
     */
    public final Object target;

    public SpeechCallbackDispatcher(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override // kotlin.jvm.functions.Function3
    public final Object invoke(Object first, Object second, Object third) {
        switch (this.kind) {
            case 0:
                return SimpleSpeechDialog.onRecognizeSpeechResult((SimpleSpeechDialog) this.target, (SpeechCommand) first, (String) second, (String) third);
            case 1:
                return SpeechComponentsDialog.onSpeechRecognized((SpeechComponentsDialog) this.target, (SpeechCommand) first, (String) second, (String) third);
            case 2:
                return BufferedChannel.b((BufferedChannel) this.target, (SelectInstance) first, second, third);
            case 3:
                return MutexImpl.b((MutexImpl) this.target, (SelectInstance) first, second, third);
            case 4:
                return SemaphoreAndMutexImpl.a((SemaphoreAndMutexImpl) this.target, (Throwable) first, (Unit) second, (CoroutineContext) third);
            // Any kind outside 0 to 4 ends here and expects a FireworkView target with two Float
            // arguments and an Integer.
            default:
                return FireworkView.createExplosionAt((FireworkView) this.target, (Float) first, (Float) second, (Integer) third);
        }
    }
}
