/*
 * Stateless Function2 whose kind selects one of twenty-seven two-argument static factories and
 * helpers, so a single class can serve wherever a two-argument function is needed. Most kinds are
 * Koin factories taking a Scope and a ParametersHolder. Others take a coroutine context or
 * element, an upload progress pair of Long and String, or a KClass with a List. There is no target
 * field, so every input arrives through invoke, and the caller must pass arguments of the types
 * the chosen branch casts to.
 */
package com.tortalix.libmmcpcommon.app;

import com.tortalix.mmcp.di.Koin_extKt;

import java.util.List;

import kotlin.coroutines.CombinedContext;
import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlin.reflect.KClass;

import kotlinx.coroutines.CoroutineContextKt;
import kotlinx.coroutines.debug.internal.ConcurrentWeakMap;
import kotlinx.coroutines.flow.internal.SafeCollector;
import kotlinx.serialization.SerializersCacheKt;

import org.koin.androidx.fragment.koin.KoinApplicationExtKt;
import org.koin.core.parameter.ParametersHolder;
import org.koin.core.scope.Scope;

public final class AppFunction2Dispatcher implements Function2 {
    /**
     * The only state; it is final, so one instance always runs the same branch.
     */
    public final int kind;

    public AppFunction2Dispatcher(int kind) {
        this.kind = kind;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object first, Object second) {
        switch (this.kind) {
            // Cases 0 and 11 through 25, plus the default, share the Koin signature of Scope then
            // ParametersHolder. Renumbering a case changes which factory every caller gets for the
            // number it built this class with.
            case 0:
                return CommonAPP.createDefaultGson((Scope) first, (ParametersHolder) second);
            case 1:
                return ScreenShotHandleHelper.onUploadProgress((Long) first, (String) second);
            case 2:
                return CombinedContext.b((String) first, (CoroutineContext.Element) second);
            case 3:
                return CoroutineContext.DefaultImpls.a((CoroutineContext) first, (CoroutineContext.Element) second);
            case 4:
                return CoroutineContextKt.b((Boolean) first, (CoroutineContext.Element) second);
            case 5:
                return CoroutineContextKt.a((CoroutineContext) first, (CoroutineContext.Element) second);
            case 6:
                // Cases 6 and 7 pass both arguments uncast, so no ClassCastException can arise
                // here from argument types.
                return ConcurrentWeakMap.b(first, second);
            case 7:
                return ConcurrentWeakMap.a(first, second);
            case 8:
                return SafeCollector.a((Integer) first, (CoroutineContext.Element) second);
            case 9:
                return SerializersCacheKt.e((KClass) first, (List) second);
            case 10:
                return SerializersCacheKt.d((KClass) first, (List) second);
            case 11:
                return KoinApplicationExtKt.a((Scope) first, (ParametersHolder) second);
            case 12:
                return Koin_extKt.createFaceViewModel((Scope) first, (ParametersHolder) second);
            case 13:
                return Koin_extKt.createAddressModel((Scope) first, (ParametersHolder) second);
            case 14:
                return Koin_extKt.createCommonViewModel((Scope) first, (ParametersHolder) second);
            case 15:
                return Koin_extKt.createLanguageViewModel((Scope) first, (ParametersHolder) second);
            case 16:
                return Koin_extKt.createProfileViewModel((Scope) first, (ParametersHolder) second);
            case 17:
                return Koin_extKt.createCloudViewModel((Scope) first, (ParametersHolder) second);
            case 18:
                return Koin_extKt.createMainViewModel((Scope) first, (ParametersHolder) second);
            case 19:
                return Koin_extKt.createScheduleModel((Scope) first, (ParametersHolder) second);
            case 20:
                return Koin_extKt.createMemorandumModel((Scope) first, (ParametersHolder) second);
            case 21:
                return Koin_extKt.createAgoraModel((Scope) first, (ParametersHolder) second);
            case 22:
                return Koin_extKt.createExamineModel((Scope) first, (ParametersHolder) second);
            case 23:
                return Koin_extKt.createWinTalkModel((Scope) first, (ParametersHolder) second);
            case 24:
                return Koin_extKt.createMainTabViewModel((Scope) first, (ParametersHolder) second);
            case 25:
                return Koin_extKt.createWebModel((Scope) first, (ParametersHolder) second);
            // Any kind outside 0 to 25, including negative ones, resolves to the login view model
            // factory rather than failing.
            default:
                return Koin_extKt.createLoginViewModel((Scope) first, (ParametersHolder) second);
        }
    }
}
