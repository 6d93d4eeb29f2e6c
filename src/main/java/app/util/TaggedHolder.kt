package app.util

import android.graphics.Rect
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.TotalCaptureResult
import android.security.identity.IdentityCredential
import android.util.Range
import android.util.Size
import android.util.SparseArray
import androidx.collection.LongSparseArray
import annotations.AnnotationData
import audio.AudioSpec
import bitmaps.BitmapEntry
import bits.FlagField
import cache.CacheThreadFactory
import cache.Resource
import cache.ResourceHandle
import cache.ResourceListener
import cache.ResourceReference
import callbacks.TaggedCallback
import camera.EncodeError
import camera.ZoomImpl
import classes.DeserializedClass
import com.google.android.gms.internal.mlkit_vision_face_bundled.t9_2
import com.google.android.gms.internal.mlkit_vision_face_bundled.y0_2
import compat.CharacteristicsCompat
import constants.AnnotationConstant
import constants.ClassLiteral
import constants.ClassReferenceValue
import constants.EnumConstantValue
import constants.NormalClassValue
import constants.TypedArrayConstant
import core.CameraStateException
import core.DynamicRangeSpec
import core.Logger
import descriptors.ClassDeclaration
import descriptors.ClassLookupFunction
import descriptors.ClassRequest
import descriptors.DeclarationOwner
import descriptors.ModuleDeclaration
import descriptors.SourceMarkers
import deserialization.ClassDataLookup
import deserialization.ClassDataRecord
import deserialization.ClassSourceCallback
import deserialization.ComponentSet
import encoder.BufferedEncodedData
import encoder.EncodedData
import encoder.EncoderCallback
import encoder.EncoderOutputConfig
import encoder.TextUtil
import factory.ObjectFactory
import functions.EnumEntryLookup
import futures.Completer
import impl.TypedDeclaration
import inject.Source
import java.lang.ref.ReferenceQueue
import java.security.Signature
import java.util.PriorityQueue
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import javax.crypto.Cipher
import javax.crypto.Mac
import keys.CacheKey
import kotlin.enums.EnumEntries
import kotlin.reflect.KProperty
import loader.AnnotationLoader
import loading.AnnotationIndex
import metadata.FormatVersion
import metadata.NameLookup
import metadata.NameTable
import metadata.ProtoValueSet
import names.ClassIdentifier
import names.SimpleName
import numbering.NumberedValue
import owners.FlagOwner
import proto.ClassProto
import proto.EnumEntryProto
import proto.PackageFragmentProto
import recording.RecordingRecord
import recording.VideoRecorder
import requests.RequestOptionsBuilder
import resolution.ResolverComponents
import resolution.TypeParameterResolver
import session.SessionSurface
import session.StreamOptions
import session.StreamSpec
import session.SurfaceOutputConfig
import storage.CacheManager
import storage.LockedLazyValue
import storage.MemoizedFunction
import store.Store
import support.TaggedComparator
import support.ValueResolver
import sync.SyncManager
import tasks.TaggedRunnable
import util.ListUtil
import visitors.AnnotationVisitor
import visitors.ArgumentVisitor
import visitors.ArrayArgumentVisitor
import visitors.MemberSignature

/**
 * Holds up to four values whose meaning depends on [tag]; each constructor
 * fills the slots for a different role.
 */
@Suppress("UNCHECKED_CAST")
class TaggedHolder : ObjectFactory, ClassDataLookup, AnnotationVisitor, ArgumentVisitor, ArrayArgumentVisitor, EncoderCallback, ZoomImpl {
    /**
     * Chooses the role the holder plays. The constructors set it, and complete() branches on 9, 10
     * and every other value.
     */
    @JvmField
    var tag: Int = 0
    /**
     * What each of the four slots holds depends on the tag. For tag 12 primary is the recorder,
     * for the bitmap pool it is the lock object, and for tag 3 it is the map of classes by id.
     */
    @JvmField
    var primary: Any? = null
    @JvmField
    var secondary: Any? = null
    @JvmField
    var tertiary: Any? = null
    @JvmField
    var quaternary: Any? = null

    companion object {
        /**
         * Message of the CameraStateException that reset() uses to fail a pending completer.
         */
        private const val REASON_CAMERA_PIPE_TERMINATED = "Camera is not active."
    }

    /**
     * Only the tag is stored here; the boolean is not kept and all four slots stay null.
     */
    constructor(tag: Int, flag: Boolean) {
        this.tag = tag
    }

    /**
     * The arguments are stored out of order: first goes to tertiary, second to secondary, third to
     * quaternary and fourth to primary. get() relies on this when it passes executor, store,
     * resolver and sync.
     */
    constructor(first: Any?, second: Any?, third: Any?, fourth: Any?, tag: Int) {
        this.tag = tag
        tertiary = first
        secondary = second
        quaternary = third
        primary = fourth
    }

    /**
     * Tag 20 supports getEnumValue and setEnumFlag. Both read the integer through the accessor in
     * tertiary. getEnumValue also uses the value set and the entries, and setEnumFlag uses the
     * FlagField list in primary.
     */
    constructor(
        accessor: kotlin.jvm.internal.k_2,
        protoSet: ProtoValueSet,
        entries: EnumEntries<*>,
        fields: ArrayList<*>,
    ) {
        tag = 20
        tertiary = accessor
        secondary = protoSet
        quaternary = entries
        primary = fields
    }

    /**
     * Tag 14. Each of the two memoized functions is given this holder, with selector 0 for
     * quaternary and 1 for primary. tertiary and secondary are set first so they are already
     * filled when the functions can read them. resolveClass calls primary.
     */
    constructor(storageManager: CacheManager, module: ModuleDeclaration) {
        tag = 14
        tertiary = storageManager
        secondary = module
        quaternary = storageManager.memoize(ClassLookupFunction(this, 0))
        primary = storageManager.memoize(ClassLookupFunction(this, 1))
    }

    constructor(
        fragment: PackageFragmentProto,
        nameTable: NameTable,
        metadataVersion: FormatVersion,
        classSource: ClassSourceCallback,
    ) {
        tag = 3
        this.tertiary = nameTable
        this.secondary = metadataVersion
        this.quaternary = classSource
        val classProtos = fragment.classList as List<ClassProto>
        // Keys each class proto by the id that t9_2.a derives from the name table and its fqName.
        // If two protos give the same key, associateBy keeps the later one.
        primary = classProtos.associateBy { t9_2.a(tertiary as NameTable, it.fqName) }
    }

    /**
     * Tag 13 is the zoom role. Only tertiary is used, and getMaxZoom reads the maximum digital
     * zoom from it.
     */
    constructor(characteristics: CharacteristicsCompat) {
        tag = 13
        this.secondary = null
        this.primary = null
        tertiary = characteristics
    }

    constructor(tag: Int) {
        this.tag = tag
        when (tag) {
            6 -> {
                // The single-thread executor is given its task only after the map and reference
                // queue are assigned, so both exist before the task runs with this holder.
                val executor: Executor = Executors.newSingleThreadExecutor(CacheThreadFactory(0))
                // Maps each key to the weak reference for its resource. putEntry and
                // onEntryRemoved change it only while holding this holder's monitor.
                secondary = HashMap<CacheKey, ResourceReference>()
                quaternary = ReferenceQueue<Any>()
                tertiary = executor
                executor.execute(TaggedRunnable(15, this))
            }
            // Tag 16 starts with four empty containers and no further setup.
            16 -> {
                tertiary = androidx.collection.f_2<Any, Any>()
                secondary = SparseArray<Any>()
                quaternary = LongSparseArray<Any>()
                primary = androidx.collection.f_2<Any, Any>()
            }
            else -> {
                // Any tag other than 6 and 16 builds a bitmap pool. primary is a plain object that
                // trimCache locks on. The two queues share one comparator, and their initial
                // capacity of 120 matches the trim threshold.
                primary = Any()
                val comparator = TaggedComparator(2)
                secondary = PriorityQueue<BitmapEntry>(120, comparator)
                tertiary = PriorityQueue<BitmapEntry>(120, comparator)
                quaternary = ArrayList<BitmapEntry>()
            }
        }
    }

    /**
     * Tag 9 collects annotations for one member signature. primary and quaternary refer to the
     * same index. secondary gathers class-level values that complete() later files under the
     * signature in tertiary.
     */
    constructor(context: AnnotationIndex, signature: MemberSignature) {
        tag = 9
        this.primary = context
        this.quaternary = context
        tertiary = signature
        secondary = ArrayList<Any?>()
    }

    constructor(
        components: ResolverComponents,
        typeParameterResolver: TypeParameterResolver,
        delegateForDefaultTypeQualifiers: Lazy<*>,
    ) {
        tag = 2
        tertiary = components
        secondary = typeParameterResolver
        quaternary = delegateForDefaultTypeQualifiers
        // The resolver is given this holder, so it can reach the components and the lazy
        // qualifiers stored in the lines above.
        primary = ValueResolver(this, typeParameterResolver)
    }

    /**
     * Tag 11 gathers the elements of one array argument in the new list in tertiary. onValue,
     * addFailure and addAnnotation append to it, and complete() hands it to the collector in
     * primary under the name in quaternary.
     */
    constructor(loader: AnnotationLoader, name: SimpleName?, collector: ArgumentCollector) {
        tag = 11
        secondary = loader
        quaternary = name
        primary = collector
        tertiary = ArrayList<Any?>()
    }

    /**
     * Tag 10 wraps a nested annotation visitor made by startClassScope. The collector is in both
     * secondary and tertiary, so the delegating visitor methods and complete() reach the same
     * object. quaternary is the parent array holder and primary is the list the collector fills.
     */
    constructor(collector: ArgumentCollector, parent: TaggedHolder, values: ArrayList<*>) {
        tag = 10
        this.secondary = collector
        this.quaternary = parent
        primary = values
        tertiary = collector
    }

    /**
     * The four tag 8 constructors each store one crypto object in its own slot and leave the other
     * three null. Which slot is non-null therefore shows which kind of object is wrapped.
     */
    constructor(signature: Signature) {
        tag = 8
        tertiary = signature
        secondary = null
        quaternary = null
        primary = null
    }

    constructor(cipher: Cipher) {
        tag = 8
        tertiary = null
        secondary = cipher
        quaternary = null
        primary = null
    }

    constructor(mac: Mac) {
        tag = 8
        tertiary = null
        secondary = null
        quaternary = mac
        primary = null
    }

    constructor(credential: IdentityCredential) {
        tag = 8
        tertiary = null
        secondary = null
        quaternary = null
        primary = credential
    }

    /**
     * Tag 5 indexes the enum entries of a deserialized class. primary is assigned first because
     * the later lines and the memoized lookup read the owner through it.
     */
    constructor(owner: DeserializedClass) {
        tag = 5
        primary = owner
        val entries = owner.classProto.enumEntryList as List<EnumEntryProto>
        // Keys each enum entry proto by the name t9_2.b resolves through the class's name
        // resolver. A duplicate name keeps the later entry.
        tertiary = entries.associateBy { t9_2.b(owner.context.nameResolver as NameLookup, it.name) }
        val descriptor = primary as DeserializedClass
        secondary = (descriptor.context.components as ComponentSet).storage
            .memoizeNullable(EnumEntryLookup(3, this, descriptor))
        val storage = ((primary as DeserializedClass).context.components as ComponentSet).storage
        val callback = TaggedCallback(8, this)
        quaternary = LockedLazyValue(storage, callback)
    }

    constructor(
        recorder: VideoRecorder,
        completer: Completer,
        configConsumer: androidx.window.layout.adapter.sidecar.e_2,
        record: RecordingRecord,
    ) {
        // Tag 12 links a recorder, a completer, a layout consumer and the recording record.
        // setCallback, writeEncodedData, onWindowLayout and disableCapture use these slots.
        tag = 12
        this.primary = recorder
        this.tertiary = completer
        this.secondary = configConsumer
        this.quaternary = record
    }

    fun resolveCached(
        index: Int,
        classId: ClassIdentifier,
        source: source.SourceInfo,
    ): ArgumentCollector {
        // Tag 9 only. The parameter key is the member signature with "@" and the index appended,
        // so signature "m(I)V" with index 1 gives "m(I)V@1".
        val signature = tertiary as MemberSignature
        val key = MemberSignature(signature.signature + "@" + index)
        val store = primary as AnnotationIndex
        val annotations = store.annotations as HashMap<MemberSignature, MutableList<Any?>>
        var declarator = annotations[key]
        // The list for a key is created on first use and stored in the index. The visitor returned
        // below then appends into that shared list, and later calls with the same index reuse it.
        if (declarator == null) {
            declarator = ArrayList()
            annotations[key] = declarator
        }
        return (store.loader as AnnotationLoader).visitorFor(classId, source, declarator)
    }

    override fun onValue(value: Any?) {
        val loader = secondary as AnnotationLoader
        val name = quaternary as SimpleName?
        val recumbent = tertiary as ArrayList<Any?>
        // Turns the raw value into a constant for the name in quaternary and appends it to this
        // array's element list.
        recumbent.add(AnnotationLoader.createConstant(loader, name, value))
    }

    override fun addFailure(failure: ClassLiteral) {
        val deferred = tertiary as ArrayList<Any?>
        deferred.add(
            ClassReferenceValue(
                NormalClassValue(failure)
            )
        )
    }

    /**
     * Resolves the pending zoom completer once a capture result's request carries the same crop
     * rectangle as the one waiting in primary.
     */
    override fun onCaptureCompleted(
        session: TotalCaptureResult,
    ) {
        val aeBactTracker = quaternary as Completer?
        if (aeBactTracker == null) return
        // If the request is absent the crop is taken as null, so a non-null pending rectangle
        // cannot match it.
        val request = session.request
        val type: Rect? = if (request != null) {
            request[CaptureRequest.SCALER_CROP_REGION]
        } else null
        val cropRegion = primary as Rect?
        if (cropRegion != null && cropRegion == type) {
            aeBactTracker.set(null)
            this.quaternary = null
            this.primary = null
        }
    }

    override fun setCallback(callback: EncodeError) {
        val saveChanges = primary as VideoRecorder
        saveChanges.encodeError = callback
    }

    override fun applyCropRegion(builders: RequestOptionsBuilder) {
        // A null crop in secondary leaves the request option untouched.
        val `operator` = secondary as Rect?
        if (`operator` != null) {
            builders.setOption(
                CaptureRequest.SCALER_CROP_REGION,
                `operator`,
            )
        }
    }

    override fun getMinZoom(): Float {
        return 1f
    }

    override fun addAnnotation(e: ClassIdentifier, that: SimpleName) {
        (tertiary as ArrayList<Any?>).add(EnumConstantValue(e, that))
    }

    override fun writeEncodedData(encodedData: EncodedData) {
        // use() closes the encoded data when the block ends. The buffered copy is therefore made
        // from it before it is closed.
        encodedData.use { data ->
            val fields = quaternary as RecordingRecord
            val strongKey = primary as VideoRecorder
            // An audio state of 3 here means encoded audio is arriving while audio is not enabled.
            if (strongKey.audioState == 3) {
                throw AssertionError("Audio is not enabled but audio encoded data is being produced.")
            }
            if (strongKey.activeRecording == null) {
                // No recording is running yet: keep a copy of the data unless buffering is off.
                if (!strongKey.bufferingDisabled) {
                    // The data is queued before startPending runs, so the pending recording can
                    // find it.
                    strongKey.pendingAudioData.enqueue(BufferedEncodedData(data))
                    if (strongKey.pendingRecording != null) {
                        Logger.log(3, "Recorder")
                        strongKey.startPending(fields)
                    } else {
                        Logger.log(3, "Recorder")
                    }
                } else {
                    Logger.log(3, "Recorder")
                }
                return
            }
            // With a recording active, the data goes straight to the recorder along with the
            // record from quaternary.
            strongKey.writeAudioData(data, fields)
        }
    }

    override fun findClassAnnotations(ad: ClassIdentifier, useChange: source.SourceInfo): ArgumentVisitor? {
        // Class-level annotations go into the list in secondary. complete() stores that list under
        // the member signature only if it is non-empty.
        val baseTagProcessor = quaternary as AnnotationIndex
        return (baseTagProcessor.loader as AnnotationLoader).visitorFor(
            ad,
            useChange,
            secondary as ArrayList<Any?>,
        )
    }

    override fun onWindowLayout(
        b: EncoderOutputConfig,
    ) {
        val recorder = primary as VideoRecorder
        // The layout config is forwarded only while the recorder has no configured output; after
        // that, layout updates are dropped.
        if (recorder.configuredOutput == null) {
            val consumer =
                secondary as androidx.window.layout.adapter.sidecar.e_2
            consumer.accept(b)
        }
    }

    override fun get(): Any {
        val executor = (this.tertiary as Source).get() as Executor
        val store = (this.secondary as Source).get() as Store
        val resolver = (this.quaternary as ValueResolver).get() as ValueResolver
        val sync = (this.primary as Source).get() as SyncManager
        // Builds a fresh holder from the four providers, with tag 0. Because of the crossed
        // constructor order, the executor ends up in tertiary, the store in secondary, the
        // resolver in quaternary and the sync manager in primary.
        return TaggedHolder(executor, store, resolver, sync, 0)
    }

    override fun getMaxZoom(): Float {
        // A missing maximum gives 1. A reported maximum below 1 is raised to 1, so 0.5 becomes 1.0
        // while 4.0 stays 4.0.
        val span =
            ((this.tertiary as CharacteristicsCompat).get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM) as Float?) ?: return 1f
        return if (span < 1f) 1.0f else span
    }

    override fun complete() {
        when (tag) {
            9 -> {
                val elements = secondary as ArrayList<Any?>
                // An empty list is not stored. A non-empty one replaces any list already held
                // under the same signature.
                if (!elements.isEmpty()) {
                    ((this.quaternary as AnnotationIndex).annotations as HashMap<Any?, Any?>)[this.tertiary as MemberSignature] = elements
                }
            }
            10 -> {
                (secondary as ArgumentCollector).complete()
                // After the nested collector finishes, its single annotation is appended to the
                // parent array holder's element list. single() throws unless the list holds
                // exactly one element.
                val elements = (quaternary as TaggedHolder).tertiary as ArrayList<Any?>
                val breath = primary as ArrayList<*>
                elements.add(AnnotationConstant(breath.single() as AnnotationData))
            }
            else -> {
                val deferred = primary as ArgumentCollector
                val metadataFilter = quaternary as SimpleName?
                val elements = tertiary as ArrayList<Any?>
                // A null name stores nothing. If the name matches a parameter of the annotation
                // class, the compacted elements are stored as a typed array of that parameter's
                // type.
                if (metadataFilter != null) {
                    val parameter = y0_2.b(metadataFilter, deferred.annotationClass as ClassDeclaration)
                    if (parameter != null) {
                        val arguments = deferred.arguments as HashMap<Any?, Any?>
                        val values = ListUtil.compact(elements)
                        val type = (parameter as TypedDeclaration).type
                        arguments[metadataFilter] = TypedArrayConstant(values, type)
                    } else if ((deferred.loader as AnnotationLoader).isContainerAnnotation(deferred.annotationClassId as ClassIdentifier) &&
                        metadataFilter.text() == "value"
                    ) {
                        // A container annotation's "value" array lists the repeated annotations.
                        val annotationValues = elements.filterIsInstance<AnnotationConstant>()
                        // Only the AnnotationConstant elements are unwrapped. Any other element
                        // kinds in the list are ignored.
                        val collected = deferred.collected as MutableCollection<AnnotationData>
                        for (value in annotationValues) {
                            collected.add(value.annotation as AnnotationData)
                        }
                    }
                }
            }
        }
    }

    override fun recordAnnotation(name: SimpleName, value: ClassLiteral) {
        // Tag 10 only: this method and the other delegating visitor methods pass the call through
        // to the nested collector held in tertiary.
        val e = tertiary as ArgumentCollector
        e.recordAnnotation(name, value)
    }

    override fun disableCapture() {
        // Completes the capture completer in tertiary with a null value.
        val aeBactTracker = tertiary as Completer
        aeBactTracker.set(null)
    }

    override fun reset() {
        // Drops the pending crop state. A waiting completer is failed once with the
        // camera-inactive message and then released, so a second reset does not fail it again.
        this.primary = null
        this.secondary = null
        val completer = quaternary as Completer?
        if (completer != null) {
            completer.setException(CameraStateException(REASON_CAMERA_PIPE_TERMINATED))
            quaternary = null
        }
    }

    override fun loadClass(ours: ClassIdentifier, guards: SimpleName): ArgumentVisitor? {
        val collector = tertiary as ArgumentCollector
        return collector.loadClass(ours, guards)
    }

    @Synchronized
    fun putEntry(key: CacheKey, item: ResourceHandle) {
        // The new reference is registered with the queue in quaternary, and the map put replaces
        // any entry under the same key.
        val maze =
            ResourceReference(key, item, this.quaternary as ReferenceQueue<Any>)
        val rechecks =
            (this.secondary as HashMap<CacheKey, ResourceReference>).put(
                key, maze,
            )
        // The replaced reference loses its resource and its referent, so it no longer holds the
        // old resource alive.
        if (rechecks != null) {
            // The replaced entry gives up its resource.
            rechecks.resource = null
            rechecks.clear()
        }
    }

    /**
     * The nested visitor fills a fresh list. Its tag 10 wrapper has this holder as parent, so
     * completing the nested annotation appends it to this holder's elements.
     */
    override fun startClassScope(classScope: ClassIdentifier): ArgumentVisitor {
        val loader = secondary as AnnotationLoader
        val seq =
            ArrayList<Any?>()
        return TaggedHolder(
            loader.nestedVisitorFor(classScope, SourceMarkers.NO_SOURCE, seq),
            this,
            seq,
        )
    }

    override fun visitNested(
        key: SimpleName,
        value: ClassIdentifier,
        variableName: SimpleName,
    ) {
        val region = tertiary as ArgumentCollector
        region.visitNested(key, value, variableName)
    }

    override fun findClass(classId: ClassIdentifier): ClassDataRecord? {
        // Returns null for an unknown id. The source callback runs only for ids that have a proto.
        return (this.primary as MutableMap<ClassIdentifier, ClassProto>)[classId]?.let { protoBuf ->
            val n = tertiary as NameTable
            val offset = secondary as FormatVersion
            val element = (this.quaternary as ClassSourceCallback).invoke(
                classId
            )
            ClassDataRecord(
                n, protoBuf,
                offset,
                element,
            )
        }
    }

    /**
     * All four slots must hold Int, or a cast fails before any check runs. The spec is built first
     * and returned only if validation passes.
     */
    fun buildAudioConfig(): AudioSpec {
        var missing = ""
        if (!"".isEmpty()) {
            throw IllegalStateException("Missing required properties:" + "")
        }
        val audioSource = this.tertiary as Int
        val sampleRate = this.secondary as Int
        val channelCount = this.quaternary as Int
        val audioFormat = this.primary as Int
        val spec = AudioSpec(audioSource, sampleRate, channelCount, audioFormat)
        // Invalid fields are collected into one message. For example, an audioSource of -1 and a
        // sampleRate of 0 give "Required settings missing or non-positive: audioSource
        // sampleRate".
        if (audioSource == -1) {
            missing = " audioSource"
        }
        if (sampleRate <= 0) {
            missing += " sampleRate"
        }
        if (channelCount <= 0) {
            missing = TextUtil.concat(missing, " channelCount")
        }
        if (audioFormat == -1) {
            missing = TextUtil.concat(missing, " audioFormat")
        }
        if (!missing.isEmpty()) {
            throw IllegalArgumentException("Required settings missing or non-positive:$missing")
        }
        return spec
    }

    fun buildSurfaceOutput(): SurfaceOutputConfig {
        // Every absent property is named before the exception is thrown. If surface and
        // dynamicRange are null, the message ends with " surface dynamicRange".
        var str = ""
        if (this.tertiary as SessionSurface? == null) {
            str += " surface"
        }
        if (this.secondary as List<Any?>? == null) {
            str += " sharedSurfaces"
        }
        if (this.quaternary as Int? == null) {
            str = TextUtil.concat(str, " surfaceGroupId")
        }
        if (this.primary as DynamicRangeSpec? == null) {
            str = TextUtil.concat(str, " dynamicRange")
        }
        if (!str.isEmpty()) {
            throw IllegalStateException("Missing required properties:$str")
        }
        return SurfaceOutputConfig(
            tertiary as SessionSurface,
            secondary as List<SessionSurface>,
            quaternary as Int,
            primary as DynamicRangeSpec,
        )
    }

    /**
     * Resolution, dynamic range and frame-rate range are required, while the stream options in
     * primary may be null.
     */
    fun buildResolution(): StreamSpec {
        var str = ""
        if (this.tertiary as Size? == null) {
            str += " resolution"
        }
        if (this.secondary as DynamicRangeSpec? == null) {
            str += " dynamicRange"
        }
        if (this.quaternary as Range<Int>? == null) {
            str = TextUtil.concat(str, " expectedFrameRateRange")
        }
        if (!str.isEmpty()) {
            throw IllegalStateException("Missing required properties:$str")
        }
        return StreamSpec(
            tertiary as Size,
            secondary as DynamicRangeSpec,
            quaternary as Range<Int>,
            primary as StreamOptions?,
        )
    }

    override fun visitArgument(key: SimpleName, key2: Any?) {
        val obj = tertiary as ArgumentCollector
        obj.visitArgument(key, key2)
    }

    fun onEntryRemoved(entry: ResourceReference) {
        // The map entry is removed while holding the lock. A reference that is not cacheable, or
        // has already lost its resource, ends here without any notification.
        val gid: Resource = synchronized(this) {
            (this.secondary as HashMap<CacheKey, ResourceReference>).remove(entry.key)
            if (!entry.isCacheable) {
                return
            }
            entry.resource ?: return
        }
        // Notify the listener outside of the lock.
        val listener = this.primary as ResourceListener
        // The listener runs outside the monitor and gets a new handle wrapping the surviving
        // resource.
        listener.onResourceReleased(
            entry.key,
            ResourceHandle(gid, true, false, entry.key, this.primary as ResourceListener),
        )
    }

    fun resolveClass(classId: ClassIdentifier, typeParametersCount: List<*>): ClassDeclaration? {
        val classes = primary as MemoizedFunction
        // Tag 14: lookups go through the memoized function in primary, keyed by class id and
        // type-parameter list.
        return classes.invoke(ClassRequest(classId, typeParametersCount)) as ClassDeclaration?
    }

    fun getEnumValue(owner: Any?, property: KProperty<*>): Enum<*> {
        // Reads the stored integer, finds its entry in the value set, and uses that entry's
        // number() as the index into the enum entries.
        val number =
            ((tertiary as kotlin.jvm.internal.k_2).get(
                owner,
            ) as Number).toInt()
        val protoSet = secondary as ProtoValueSet
        val index = (protoSet.findValue(number) as NumberedValue).number()
        return (quaternary as EnumEntries<*>)[index] as Enum<*>
    }

    override fun findMember(g: SimpleName): ArrayArgumentVisitor? {
        val children = tertiary as ArgumentCollector
        return children.findMember(g)
    }

    /**
     * Returns true if the owner in secondary equals the candidate, or if any holder reached
     * through the tertiary chain contains it. A null link ends the search with false.
     */
    operator fun contains(candidate: DeclarationOwner): Boolean {
        val batchMessage = secondary as DeclarationOwner
        if (batchMessage.equals(candidate) == false) {
            val prefix = tertiary as TaggedHolder?
            if (prefix?.contains(candidate) != true) {
                return false
            }
        }
        return true
    }

    // Recycles bitmaps until both queues together hold fewer than 120 entries.
    fun trimCache() {
        val header: Any = primary!!
        synchronized(header) {
            // The tertiary queue is drained first, and secondary is polled only if the total is
            // still 120 or more. With sizes 70 and 60 the total is 130, so 11 entries leave
            // tertiary and the total becomes 119.
            while ((secondary as PriorityQueue<BitmapEntry>).size + (tertiary as PriorityQueue<BitmapEntry>).size >= 120 &&
                !(tertiary as PriorityQueue<BitmapEntry>).isEmpty()
            ) {
                val specimen =
                    (this.tertiary as PriorityQueue<BitmapEntry>).poll() as BitmapEntry
                specimen.bitmap.recycle()
            }

            // If tertiary empties early, the rest comes from secondary. With sizes 120 and 5, the
            // 5 go first, then 1 from secondary, leaving 119.
            while ((secondary as PriorityQueue<BitmapEntry>).size + (tertiary as PriorityQueue<BitmapEntry>).size >= 120 &&
                !(secondary as PriorityQueue<BitmapEntry>).isEmpty()
            ) {
                val oldest = (this.secondary as PriorityQueue<BitmapEntry>).poll() as BitmapEntry
                oldest.bitmap.recycle()
            }
        }
    }

    fun setEnumFlag(owner: FlagOwner, property: KProperty<*>, value: Enum<*>) {
        val accessor =
            tertiary as kotlin.jvm.internal.k_2
        val flag =
            (primary as ArrayList<FlagField>)[value.ordinal]
        val current = (accessor.get(owner) as Number).toInt()
        // norm is a mask of bitWidth ones. A width of 2 gives 3, which is 0x30 once shifted by an
        // offset of 4.
        val norm =
            (1 shl flag.bitWidth) - 1
        val offset = flag.offset
        // Clears the field bits, then adds the new value. For 63, width 2, offset 4 and value 2:
        // 63 and the inverse of 48 is 15, plus 32 gives 47.
        accessor.set(owner, (current and (norm shl offset).inv()) + (flag.value shl offset))
    }

}
