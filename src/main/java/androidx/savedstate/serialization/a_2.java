/*
 * Packs many unrelated one-argument functions into a single Function1 class. The int fixed at
 * construction picks which static or companion function invoke forwards its argument to, after
 * casting the argument to the type that function expects. Since the selector is final, each
 * instance stands for one function for its whole life. Callers needing a different function create
 * another instance with another selector.
 */
package androidx.savedstate.serialization;

import android.widget.TextView;

import androidx.window.embedding.EmbeddingBackend;
import androidx.window.layout.WindowMetricsCalculator;

import cn.ixsatro.bottomdialog.builder.BottomDialogBuilderKt;
import cn.ixsatro.bottomdialog.builder.SimpleAdapter;
import cn.ixsatro.bottomdialog.builder.SimpleListBuilder;

import com.tortalix.libbase.base.Tuple2;
import com.tortalix.libbase.base.lanuage.TranslateUtil;
import com.tortalix.libbase.base.view.ToastManager;
import com.tortalix.libjsbridge.ability.extension.MultipartFormAbility;
import com.tortalix.libjsbridge.util.JsUtilKt;
import com.tortalix.libmmcpapi.api.bean.XBaseResponse;
import com.tortalix.libmmcpcommon.app.CommonAPP;
import com.tortalix.libmmcpcommon.repository.AppRepository;
import com.tortalix.libmmcpcommon.repository.helper.NetAppHelper;
import com.tortalix.libmmcpcommon.repository.helper.NetStateBean;
import com.tortalix.libmmcpcommon.utils.AppUtilsKt;
import com.tortalix.mmcp.module.home.model.MainViewModel;

import java.util.List;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlin.reflect.KClass;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.ExecutorCoroutineDispatcher;
import kotlinx.serialization.SerializersCacheKt;
import kotlinx.serialization.descriptors.ClassSerialDescriptorBuilder;
import kotlinx.serialization.descriptors.SerialDescriptorsKt;

import okio.internal.ResourceFileSystem;
import okio.internal.ZipEntry;

import org.koin.androidx.fragment.koin.KoinApplicationExtKt;
import org.koin.core.module.Module;

/**
 * Single-argument function that dispatches to one of several implementations chosen by {@code c}.
 */
public final class a_2 implements Function1 {
    /**
     * Selector fixed at construction. Values 0 to 27 pick a named case, and any other value,
     * including negatives, falls through to the default branch.
     */
    public final int c;

    public a_2(int i) {
        this.c = i;
    }

    @Override
    public final Object invoke(Object arg0) {
        // Each case casts arg0 to its target's parameter type before forwarding, so an argument of
        // the wrong type for this selector throws ClassCastException instead of reaching the
        // target. A null argument passes every cast and reaches the target as null. The target's
        // result is returned as is.
        switch (this.c) {
            case 0:
                return SavedStateConfig_androidKt.a((List) arg0);
            case 1:
                return EmbeddingBackend.Companion.a((EmbeddingBackend) arg0);
            case 2:
                return WindowMetricsCalculator.Companion.a((WindowMetricsCalculator) arg0);
            case 3:
                return ToastManager.returnUnit((Boolean) arg0);
            case 4:
                return MultipartFormAbility.dataOfPart((MultipartFormAbility.ByteFilePart) arg0);
            case 5:
                return JsUtilKt.noOpShareCallback((Integer) arg0);
            case 6:
                return CommonAPP.configureCommonModule((Module) arg0);
            case 7:
                return AppRepository.toErrorType((XBaseResponse) arg0);
            case 8:
                return NetAppHelper.hasEmptyException((NetStateBean) arg0);
            case 9:
                // Only case that forwards arg0 without a cast, so any object type is accepted
                // here.
                return AppUtilsKt.toDisplayString(arg0);
            case 10:
                // Cases 10 to 14 each pass the same Tuple2 to a different MainViewModel function,
                // so the selector alone decides which one runs.
                return MainViewModel.isMineTextEntry0((Tuple2) arg0);
            case 11:
                return MainViewModel.isMineTextEntry2((Tuple2) arg0);
            case 12:
                return MainViewModel.isMineTextEntry4((Tuple2) arg0);
            case 13:
                return MainViewModel.isMineTextEntry6((Tuple2) arg0);
            case 14:
                return MainViewModel.isMineTextEntry8((Tuple2) arg0);
            case 15:
                // Cases 15 and 16 need a boxed Byte. For example, passing an Integer 255 with
                // selector 15 fails at the cast rather than being narrowed.
                return TranslateUtil.formatByteAsHex((Byte) arg0);
            case 16:
                return TranslateUtil.formatSwitchByteAsHex((Byte) arg0);
            case 17:
                return ((CoroutineDispatcher.Key) null).a((CoroutineContext.Element) arg0);
            case 18:
                return ((ExecutorCoroutineDispatcher.Key) null).a((CoroutineContext.Element) arg0);
            case 19:
                return SerializersCacheKt.a((kotlin.reflect.KClass) arg0);
            case 20:
                return SerializersCacheKt.b((kotlin.reflect.KClass) arg0);
            case 21:
                return SerialDescriptorsKt.a((ClassSerialDescriptorBuilder) arg0);
            case 22:
                return SerialDescriptorsKt.b((ClassSerialDescriptorBuilder) arg0);
            case 23:
                return BottomDialogBuilderKt.a((TextView) arg0);
            case 24:
                return SimpleAdapter.c((Integer) arg0);
            case 25:
                return SimpleListBuilder.d((Integer) arg0);
            case 26:
                return SimpleListBuilder.c((TextView) arg0);
            case 27:
                return ResourceFileSystem.a((ZipEntry) arg0);
            // Reached for every selector outside 0 to 27, such as 28 or -1, so an out-of-range
            // value calls this function instead of failing.
            default:
                return KoinApplicationExtKt.b((Module) arg0);
        }
    }
}
