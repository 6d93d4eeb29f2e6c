/*
 * Adapts one untyped target object to several callback, adapter and provider interfaces. Each
 * method casts target to the type it needs: BufferEncoder, Type, AudioSettingsImpl,
 * ZoomController, PackageFragmentProvider or PendingStateHolder. An instance should therefore only
 * be used through the method that matches what its target holds; any other call fails with a
 * ClassCastException. In onSuccess, the buffer is stamped and submitted, then this same object is
 * registered again, wrapped in a TaggedCallback, on the buffer's completion future.
 */
package app.core

import android.util.Range

import androidx.core.util.Preconditions
import androidx.core.util.Supplier

import app.future.FutureCallback
import app.future.FutureUtils

import app.util.TaggedHolder

import audio.AudioSettings
import audio.AudioSettingsImpl

import callbacks.TaggedCallback

import camera.api.Config
import camera.api.ConfigProvider
import camera.api.Configs
import camera.api.ValueHolder

import com.google.android.gms.internal.mlkit_vision_face_bundled.md_2

import compat.BaseFeature
import compat.DeviceFeatures
import compat.ExtraFeature

import config.ResolverConfig

import core.Logger
import core.PendingStateHolder

import descriptors.ClassSymbol
import descriptors.ClassifierSymbol

import encoder.BufferEncoder
import encoder.EncoderInputBuffer

import fragments.PackageFragment
import fragments.PackageScope

import gesture.ScaleListener

import java.lang.reflect.Type
import java.util.HashSet
import java.util.concurrent.ConcurrentHashMap

import lookup.LookupSource

import media.SupportedFormats

import names.QualifiedName

import packages.PackageFragmentProvider

import reflect.ReflectedJavaClass

import retrofit2.Call
import retrofit2.CallAdapter

import scopes.MemberScope

import timing.TimeSource

import zoom.ZoomController

class ObjectWrapper(
    @JvmField var target: Any?
) : Supplier<Any>, FutureCallback<Any?>, CallAdapter<Any, Any>, ScaleListener, ConfigProvider {

    constructor() : this(null)

    /**
     * The counter picks the target: 1 looks up ExtraFeature, 6 makes an empty HashSet, 10 makes a
     * ValueHolder around a fresh Any, and any other value looks up BaseFeature; the lookups are
     * cast as nullable, so target may end up null.
     */
    constructor(counter: Int) : this(null) {
        target = when (counter) {
            1 -> DeviceFeatures.registry.d(ExtraFeature::class.java) as ExtraFeature?
            6 -> HashSet<Any>()
            10 -> ValueHolder(Any())
            else -> DeviceFeatures.registry.d(BaseFeature::class.java) as BaseFeature?
        }
    }

    /**
     * The iterable becomes the target through the primary constructor; nothing else in this body
     * is kept.
     */
    constructor(config: ResolverConfig, samWithReceiverResolvers: Iterable<*>) : this(samWithReceiverResolvers) {
        val name = ResolverConfig.NAME
        ConcurrentHashMap<Any, Any>(3, 1.0f, 2)
    }

    /**
     * Reports the failure to the target encoder with code 0, passing the cause along.
     */
    override fun onFailure(e: Throwable) {
        (this.target as BufferEncoder).handleError(0, "Unable to acquire InputBuffer.", e)
    }

    override fun responseType(): Type = this.target as Type

    override fun getConfig(): Config = Configs.DEFAULT

    // Fills every unset (-1) audio value with its default before building the config.
    override fun get(): Any {
        // Each setting falls back only when it equals -1; for example format -1, source -1 and
        // channels -1 give 2, 5 and 1.
        val config = target as AudioSettingsImpl

        val formatValue = config.format
        val channelCount: Int = if (formatValue != -1) {
            Logger.isLoggable(3, "AudioConfigUtil")
            formatValue
        } else {
            Logger.isLoggable(3, "AudioConfigUtil")
            2
        }

        val sourceValue = config.source
        val channelCountInput: Int = if (sourceValue != -1) {
            Logger.isLoggable(3, "AudioConfigUtil")
            sourceValue
        } else {
            Logger.isLoggable(3, "AudioConfigUtil")
            5
        }

        val channelsValue = config.channels
        val sampleRate: Int = if (channelsValue != -1) {
            Logger.isLoggable(3, "DefAudioResolver")
            channelsValue
        } else {
            Logger.isLoggable(3, "DefAudioResolver")
            1
        }

        val f: Range<Int> = config.sampleRateRange

        val sampleRate_val: Int
        // The default range maps straight to 44100; any other range defers to md_2.b with the
        // range, the channels-derived value, the format-derived value and the range's upper bound.
        if (AudioSettings.DEFAULT_SAMPLE_RATE_RANGE == f) {
            Logger.isLoggable(3, "DefAudioResolver")
            sampleRate_val = 44100
        } else {
            sampleRate_val = md_2.b(f, sampleRate, channelCount, f.upper as Int)
            Logger.isLoggable(3, "DefAudioResolver")
        }

        val formats = SupportedFormats.LIST

        // All four slots are first reset to -1 and then overwritten, so with every input unset and
        // the default range the holder ends as tertiary 2, primary 5, quaternary 1, secondary
        // 44100.
        return TaggedHolder(15, false).apply {
            primary = -1
            secondary = -1
            quaternary = -1
            tertiary = -1
            tertiary = channelCount
            primary = channelCountInput
            quaternary = sampleRate
            secondary = sampleRate_val
        }.buildAudioConfig()
    }

    override fun onSuccess(result: Any?) {
        val buffer = result as EncoderInputBuffer
        val target = this.target as BufferEncoder

        val timestamp = TimeSource.now()
        // The terminated flag is checked before and after the timestamp is set, so a buffer
        // cancelled in between is rejected before it is marked last and submitted.
        if (buffer.terminated.get()) {
            throw IllegalStateException("The buffer is submitted or canceled.")
        }
        Preconditions.b(timestamp >= 0L)
        buffer.presentationTime = timestamp
        if (buffer.terminated.get()) {
            throw IllegalStateException("The buffer is submitted or canceled.")
        }
        buffer.lastBuffer = true
        buffer.submit()

        // Completion is observed on the encoder's executor, with this object wrapped as the
        // callback.
        FutureUtils.addCallback(
            FutureUtils.wrap(buffer.completionFuture),
            TaggedCallback(5, this),
            target.executor
        )
    }

    /**
     * Returns the future at once; the enqueued callback settles it when the call finishes.
     */
    override fun adapt(call: Call<Any>): Any {
        val future = retrofit2.g_2(call)
        call.enqueue(TaggedCallback(7, future))
        return future
    }

    fun applyMatrixTransform(scale: Float, centerX: Float, centerY: Float, posX: Float, posY: Float) {
        val target = this.target as ZoomController

        // Scaling goes ahead only below the maximum scale or when zooming out (scale under 1), so
        // a zoom-in at the limit applies neither the scale nor the translation.
        if (target.currentScale() < target.maxScale || scale < 1f) {
            target.matrix.postScale(scale, scale, centerX, centerY)
            target.matrix.postTranslate(posX, posY)
            target.applyMatrix()
        }
    }

    // Nested classes are looked up through their outer class, top-level ones through their package.
    fun resolveClass(javaClass: ReflectedJavaClass): ClassSymbol? {
        val fqNameOrNull: QualifiedName? = javaClass.qualifiedName()
        val declaringClass: Class<*>? = javaClass.klass.declaringClass
        val outerClass: ReflectedJavaClass? = if (declaringClass != null) {
            ReflectedJavaClass(declaringClass)
        } else {
            null
        }

        // Recurses up the declaring-class chain until a top-level class is reached; a nested class
        // never falls back to the package lookup.
        if (outerClass != null) {
            val outerSymbol: ClassSymbol? = resolveClass(outerClass)
            val innerScope: MemberScope? = outerSymbol?.innerClassesScope()
            val contributedClassifier: ClassifierSymbol? =
                innerScope?.getContributedClassifier(javaClass.shortName(), LookupSource.FROM_JAVA_LOADER)
            if (contributedClassifier is ClassSymbol) {
                return contributedClassifier
            }
        } else if (fqNameOrNull != null) {
            // The package is the parent of the class's qualified name; listOfNotNull plus
            // firstOrNull only turns a missing fragment into null.
            val fragment: PackageFragment? = listOfNotNull(
                (this.target as PackageFragmentProvider).findPackageFragment(fqNameOrNull.parent())
            ).firstOrNull()
            if (fragment != null) {
                val scope: PackageScope = fragment.members.packageScope
                return scope.findClass(javaClass.shortName(), javaClass)
            }
        }
        return null
    }

    fun flushPending() {
        val target = this.target as PendingStateHolder

        // Locks on the pending holder itself; getAndSet(null) consumes the value, so a second
        // flush with nothing pending does nothing, and refresh runs only when the pending value
        // differs from the current one.
        synchronized(target.pendingValue) {
            (target.pendingValue.getAndSet(null) as Int?)?.let { pending ->
                if (pending != target.currentValue()) {
                    target.refresh()
                }
            }
        }
    }

}
