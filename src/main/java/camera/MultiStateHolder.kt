/*
 * Packs several unrelated roles into one object. Each constructor picks a role, stores its number
 * in variant, and fills the five untyped slots from, to, trigger, initialDelay and isStopped with
 * whatever that role needs. Each method casts the slots to the types its own role expects, so it
 * only works on an instance built by the matching constructor and otherwise fails at its first
 * cast. The roles include an OpenID binder query, a Scheduler factory, a metering-repeating
 * capture session with its chosen surface size, a circular-reveal drawing helper, a forwarding
 * annotation-argument visitor and two version-requirement texts produced by toString.
 */
package camera

import android.content.Context
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.SurfaceTexture
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Parcel
import android.os.RemoteException
import android.text.TextUtils
import android.util.Size
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.motion.widget.MotionLayout
import app.camera.TaggedDispatcher
import app.future.FutureResults
import backends.BackendRegistry
import camera.api.DeferrableSurface
import camera.api.SessionConfig
import camera.api.SessionConfigBuilder
import camera.impl.ImmediateSurface
import camera.impl.Logger
import camera.impl.SurfaceOptions
import collectors.ArgumentsVisitor
import com.google.android.gms.internal.mlkit_vision_face_bundled.w0_2
import connection.OpenIdServiceConnection
import constants.AnnotationValue
import constants.ClassLiteralValue
import crypto.BlockEngine
import descriptors.AnnotationDescriptor
import executors.ExecutorHolder
import guards.SyncGuard
import inject.Provider
import kmetadata.KmVersion
import kmetadata.KmVersionKind
import kmetadata.KmVersionLevel
import metadata.AnnotationArgumentVisitor
import metadata.AnnotationArrayArgumentVisitor
import names.ClassId
import names.Name
import openid.OpenIdProxy
import openid.OpenIdService
import proto.ProtoContext
import protobuf.VersionRequirementKind
import reveal.RevealInfo
import reveal.RevealWidget
import runtime.Factory
import scheduling.Scheduler
import text.Strings
import util.VariantComparator
import versions.BinaryVersion
import workaround.MinimumSizeFilter
import workers.WorkScheduler
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Collections
import java.util.Objects
import java.util.concurrent.Executor
import kotlin.math.min

class MultiStateHolder : Factory<Any>, AnnotationArgumentVisitor {
    // Selects which of the roles below this instance plays; set by each constructor.
    @JvmField
    val variant: Int
    /**
     * Untyped slots whose meaning depends on variant; for example initialDelay holds the chosen
     * Size in role 0, the RevealInfo in role 9 and the annotation Name in role 6.
     */
    @JvmField
    var from: Any? = null
    @JvmField
    var to: Any? = null
    @JvmField
    var trigger: Any? = null
    @JvmField
    var initialDelay: Any? = null
    @JvmField
    var isStopped: Any? = null

    /**
     * Takes the role number directly and leaves every slot null; it is the only constructor here
     * that can give role 10, whose toString reads slots that must be assigned afterwards.
     */
    constructor(readAheadLimit: Int) {
        this.variant = readAheadLimit
    }

    /**
     * Role 8 keeps the engine in from plus two zero-filled 16-byte buffers in initialDelay and
     * trigger; isStopped starts null.
     */
    constructor(owner: BlockEngine) {
        this.variant = 8
        this.from = owner
        this.isStopped = null
        this.initialDelay = ByteArray(16)
        this.trigger = ByteArray(16)
    }

    /**
     * Role 11 starts with no package name or signature hash, so the first getOpenId call fills
     * both; initialDelay holds a fresh plain object and isStopped a connection that is given this
     * instance.
     */
    constructor() {
        this.variant = 11
        this.from = null
        this.to = null
        this.trigger = null
        this.initialDelay = Any()
        this.isStopped = OpenIdServiceConnection(this)
    }

    /**
     * Role 7 stores the parts that toString joins; errorCode and message may be null and are then
     * left out of the text.
     */
    constructor(
        version: BinaryVersion?,
        kind: VersionRequirementKind,
        level: DeprecationLevel,
        errorCode: Int?,
        message: String?
    ) {
        this.variant = 7
        this.from = version
        this.to = kind
        this.trigger = level
        this.initialDelay = errorCode
        this.isStopped = message
    }

    /**
     * Role 1 keeps four providers and a ProtoContext, all resolved by get on every call.
     */
    constructor(
        clickAction: Provider<*>,
        viewInflater: Provider<*>,
        processLifecycle: ProtoContext,
        dexReader: Provider<*>,
        eventDispatcher: Provider<*>
    ) {
        this.variant = 1
        this.from = clickAction
        this.to = viewInflater
        this.trigger = processLifecycle
        this.initialDelay = dexReader
        this.isStopped = eventDispatcher
    }

    /**
     * Role 2 keeps the layout in from and starts two empty lists in to and isStopped.
     */
    constructor(everyCall: MotionLayout) {
        this.variant = 2
        this.to = ArrayList<Any?>()
        this.isStopped = ArrayList<Any?>()
        this.from = everyCall
    }

    constructor(
        certificateHash: CameraCharacteristicsCompat,
        characteristics: DisplaySizeProvider,
        captureConfig: SurfaceResetCallback
    ) {
        // Role 0 must set trigger and the chosen size in initialDelay before createSession runs at
        // the end, because createSession reads both.
        this.variant = 0
        val sizeFilter = MinimumSizeFilter()
        this.trigger = MeteringRepeatingConfig()
        this.isStopped = captureConfig
        val availableSizes: Array<Size>? = certificateHash.getStreamConfigurationMap().getOutputSizes(34)
        var selectedSize: Size
        if (availableSizes != null) {
            var supportedSizes: Array<Size> = availableSizes
            // Only on the one brand and model named in this condition, and only when the filter's
            // quirk is present, sizes that compare below MINIMUM_SIZE are dropped before sorting.
            if (sizeFilter.quirk != null && "Huawei".equals(Build.BRAND, ignoreCase = true) &&
                "mha-l29".equals(Build.MODEL, ignoreCase = true)
            ) {
                val filteredSizes = mutableListOf<Size>()
                val length = supportedSizes.size
                for (i in 0 until length) {
                    val size = supportedSizes[i]
                    if (MinimumSizeFilter.SIZE_COMPARATOR.compare(size, MinimumSizeFilter.MINIMUM_SIZE) >= 0) {
                        filteredSizes.add(size)
                    }
                }
                supportedSizes = filteredSizes.toTypedArray()
            }
            // The list is backed by the array, so sorting it also reorders supportedSizes.
            val sortedSizes = supportedSizes.asList() as MutableList<Size>
            Collections.sort(sortedSizes, VariantComparator(2))
            // The first sorted size is the default; it stays selected when the walk below finds no
            // exact match and no smaller size before the first larger one.
            selectedSize = sortedSizes[0]
            val maxPixels = characteristics.getPreviewSize()
            // The target pixel count is the preview area capped at 307200; a 1920x1080 preview
            // gives min(2073600, 307200) = 307200.
            val targetPixelCount = min(
                maxPixels.width.toLong() * maxPixels.height,
                307200L
            )
            val sizeLength = supportedSizes.size
            var fallbackSize: Size? = null
            var i = 0
            // Walks the sizes in sorted order: an exact area match wins at once, and at the first
            // larger size the walk stops and takes the last smaller size seen. With 320x240 then
            // 800x600 and a target of 307200, 800x600 (480000) stops the walk and 320x240 is
            // chosen.
            while (i < sizeLength) {
                val size = supportedSizes[i]
                val pixels = size.width.toLong() * size.height
                if (pixels == targetPixelCount) {
                    selectedSize = size
                    break
                }
                if (pixels > targetPixelCount) {
                    if (fallbackSize != null) {
                        selectedSize = fallbackSize
                    }
                    break
                } else {
                    fallbackSize = size
                }
                i++
            }
        } else {
            Logger.warn("MeteringRepeating")
            // A missing size array leads to a 0 by 0 size, which createSession then passes to the
            // texture buffer as it is.
            selectedSize = Size(0, 0)
        }
        this.initialDelay = selectedSize
        Objects.toString(selectedSize)
        Logger.isLoggable(3, "MeteringRepeating")
        this.to = createSession()
    }

    constructor(holder: RevealWidget) {
        this.variant = 9
        // Role 9 uses the same widget as the RevealWidget in from and as the view in to.
        this.from = holder as ViewGroup
        val view = holder as View
        this.to = view as ViewGroup
        view.setWillNotDraw(false)
        Path()
        Paint(7)
        val scrimPaint = Paint(1)
        this.trigger = scrimPaint
        // The scrim starts with alpha 0, so draw skips the scrim rectangle until setScrimColor
        // gives it a visible color.
        scrimPaint.color = 0
    }

    constructor(
        targetLevel: ArgumentsVisitor,
        implicitReceiver: ArgumentsVisitor,
        simplifiedLine: Name,
        simplifiedText: ArrayList<*>
    ) {
        // Role 6 forwards visits to targetLevel, which is kept in both from and to, and on
        // visitEnd writes one entry into implicitReceiver's arguments under simplifiedLine.
        this.variant = 6
        this.to = targetLevel
        this.trigger = implicitReceiver
        this.initialDelay = simplifiedLine
        this.isStopped = simplifiedText
        this.from = targetLevel
    }

    @Throws(RemoteException::class)
    fun getOpenId(context: Context): String {
        // The package name and signature hash are cached in to and trigger, so later calls skip
        // the lookup; if no hash could be computed, trigger stays null and the next call tries
        // again.
        if (TextUtils.isEmpty(this.to as String?)) {
            this.to = context.packageName
        }
        if (TextUtils.isEmpty(this.trigger as String?)) {
            val packageName = this.to as String
            var signatureHash: String? = null
            var signatureInfo: Array<Signature>?
            try {
                // 64 requests the package signatures
                signatureInfo = context.packageManager.getPackageInfo(packageName, 64).signatures
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
                signatureInfo = null
            }
            if (signatureInfo != null && signatureInfo.size > 0) {
                // Only the first signature is hashed.
                val signatureBytes = signatureInfo[0].toByteArray()
                try {
                    val digest = MessageDigest.getInstance("SHA1")
                    if (digest != null) {
                        val digestBytes = digest.digest(signatureBytes)
                        val hexString = StringBuilder()
                        for (digestByte in digestBytes) {
                            // Setting bit 8 before formatting keeps leading zeros: byte 0x0a
                            // becomes 0x10a, which prints as "10a", and characters 1 to 3 give
                            // "0a". The 20 SHA-1 bytes give 40 hex characters.
                            hexString.append(Integer.toHexString(digestByte.toInt() and 0xff or 0x100).substring(1, 3))
                        }
                        signatureHash = hexString.toString()
                    }
                } catch (signatureError: NoSuchAlgorithmException) {
                    signatureError.printStackTrace()
                }
            }
            this.trigger = signatureHash
        }
        val binder = this.from as OpenIdService
        val packageName = this.to as String?
        val signature = this.trigger as String?
        val proxy = binder as OpenIdProxy
        val data = Parcel.obtain()
        val reply = Parcel.obtain()
        val readString: String? = try {
            // Writes the interface token, package name, signature hash and IOPENID_VERSION in this
            // order, then sends call code 1 and reads back one string.
            data.writeInterfaceToken("com.heytap.openid.IOpenID")
            data.writeString(packageName)
            data.writeString(signature)
            data.writeString(IOPENID_VERSION)
            proxy.remote.transact(1, data, reply, 0)
            // Rethrows an exception carried in the reply before the string is read.
            reply.readException()
            reply.readString()
        } finally {
            // Both parcels are recycled even when the transaction throws.
            reply.recycle()
            data.recycle()
        }
        // A null or empty reply comes back as an empty string.
        return if (TextUtils.isEmpty(readString)) "" else readString!!
    }

    fun createSession(): SessionConfig {
        val surfaceTexture = SurfaceTexture(0)
        val surfaceSize = this.initialDelay as Size
        surfaceTexture.setDefaultBufferSize(surfaceSize.width, surfaceSize.height)
        val surface = Surface(surfaceTexture)
        val sessionBuilder = SessionConfigBuilder.createFrom(this.trigger as MeteringRepeatingConfig, surfaceSize)
        sessionBuilder.captureConfig.templateType = 1
        val deferrableSurface: DeferrableSurface = ImmediateSurface(surface)
        // The new surface replaces whatever from held, and addSurface reads it back from there.
        this.from = deferrableSurface
        // The termination callback is handed the surface and the texture and runs on the executor
        // from ExecutorHolder.
        FutureResults.addCallback(
            FutureResults.nonCancellationPropagating(deferrableSurface.terminationFuture),
            TaggedDispatcher(7, surface, surfaceTexture, false),
            ExecutorHolder.executor()
        )
        sessionBuilder.addSurface(this.from as ImmediateSurface, SurfaceOptions.DEFAULT)
        sessionBuilder.addErrorListener(MeteringErrorListener(this))
        return sessionBuilder.build()
    }

    /**
     * Draws the widget content, then the scrim over the whole view when its alpha is nonzero, then
     * the overlay drawable centered on the reveal center.
     */
    fun draw(canvas: Canvas) {
        val scrimPaint = this.trigger as Paint
        val widget = this.from as ViewGroup
        val view: View = this.to as ViewGroup
        val revealInfo = this.initialDelay as RevealInfo?
        if (revealInfo != null && revealInfo.radius != Float.MAX_VALUE) {
            (widget as RevealWidget).drawContent(canvas)
            if (Color.alpha(scrimPaint.color) != 0) {
                canvas.drawRect(0.0f, 0.0f, view.width.toFloat(), view.height.toFloat(), scrimPaint)
            }
        } else {
            (widget as RevealWidget).drawContent(canvas)
            if (Color.alpha(scrimPaint.color) != 0) {
                canvas.drawRect(0.0f, 0.0f, view.width.toFloat(), view.height.toFloat(), scrimPaint)
            }
        }
        val overlay = this.isStopped as Drawable?
        if (overlay != null && this.initialDelay as RevealInfo? != null) {
            val bounds: Rect = overlay.bounds
            // Shifts the canvas so the drawable's bounds are centered on the reveal center, e.g.
            // bounds 100x40 and center (200, 300) give a shift of (150, 280); the shift is undone
            // after drawing.
            val translateX = (this.initialDelay as RevealInfo).centerX - bounds.width() / 2.0f
            val translateY = (this.initialDelay as RevealInfo).centerY - bounds.height() / 2.0f
            canvas.translate(translateX, translateY)
            (this.isStopped as Drawable).draw(canvas)
            canvas.translate(-translateX, -translateY)
        }
    }

    /**
     * Returns a copy so callers cannot change the stored reveal; a stored radius of
     * Float.MAX_VALUE is replaced in the copy by the w0_2.b value for the center and the view
     * size.
     */
    fun getRevealInfo(): RevealInfo? {
        val revealInfo = this.initialDelay as RevealInfo? ?: return null
        val copy = RevealInfo(revealInfo)
        if (copy.radius == Float.MAX_VALUE) {
            val tX = copy.centerX
            val tY = copy.centerY
            val view: View = this.to as ViewGroup
            copy.radius = w0_2.b(tX, tY, view.width.toFloat(), view.height.toFloat())
        }
        return copy
    }

    /**
     * Opaque only when the widget reports opaque content and either no reveal is set or its radius
     * is the Float.MAX_VALUE marker.
     */
    fun isOpaque(): Boolean {
        if ((this.from as RevealWidget).isContentOpaque()) {
            val revealInfo = this.initialDelay as RevealInfo?
            if (revealInfo == null || revealInfo.radius == Float.MAX_VALUE) {
                return true
            }
        }
        return false
    }

    /**
     * Invalidates the view so the next draw picks up the change; setScrimColor does the same.
     */
    fun setOverlayDrawable(drawable: Drawable?) {
        this.isStopped = drawable
        (this.to as ViewGroup).invalidate()
    }

    fun setScrimColor(color: Int) {
        (this.trigger as Paint).color = color
        (this.to as ViewGroup).invalidate()
    }

    /**
     * Resolves each provider anew on every call and builds a new Scheduler from the results; the
     * ProtoContext in trigger supplies its value through its own get.
     */
    override fun get(): Any {
        val executor = (this.from as Provider<*>).get() as Executor
        val backendRegistry = (this.to as Provider<*>).get() as BackendRegistry
        val protoContext = (this.trigger as ProtoContext).get() as ProtoContext
        val workScheduler = (this.initialDelay as Provider<*>).get() as WorkScheduler
        val syncGuard = (this.isStopped as Provider<*>).get() as SyncGuard
        return Scheduler(executor, backendRegistry, protoContext, workScheduler, syncGuard)
    }

    /**
     * Ends the nested visitor first, then stores the collected annotation as one AnnotationValue.
     * single() throws unless the list in isStopped holds exactly one element, and put replaces any
     * entry already stored under the same name.
     */
    override fun visitEnd() {
        (this.to as ArgumentsVisitor).visitEnd()
        val target = this.trigger as ArgumentsVisitor
        val name = this.initialDelay as Name
        val value = AnnotationValue((this.isStopped as ArrayList<*>).single() as AnnotationDescriptor)
        (target.arguments as HashMap<Name, Any>).put(name, value)
    }

    override fun visitClassLiteral(name: Name?, value: ClassLiteralValue) {
        (this.from as ArgumentsVisitor).visitClassLiteral(name, value)
    }

    /**
     * The first reveal is copied, and later ones are copied field by field into the stored object,
     * so the caller's object is never kept. Once the radius comes within 0.0001 of the w0_2.b
     * value for the center and the view size, the stored radius becomes Float.MAX_VALUE, the
     * marker that isOpaque and getRevealInfo check.
     */
    fun setRevealInfo(revealInfo: RevealInfo?) {
        val view: View = this.to as ViewGroup
        if (revealInfo == null) {
            this.initialDelay = null
        } else {
            val current = this.initialDelay as RevealInfo?
            if (current == null) {
                this.initialDelay = RevealInfo(revealInfo)
            } else {
                val centerX = revealInfo.centerX
                val centerY = revealInfo.centerY
                val radius = revealInfo.radius
                current.centerX = centerX
                current.centerY = centerY
                current.radius = radius
            }
            if (revealInfo.radius + 0.0001f >= w0_2.b(
                    revealInfo.centerX, revealInfo.centerY,
                    view.width.toFloat(), view.height.toFloat()
                )
            ) {
                (this.initialDelay as RevealInfo).radius = Float.MAX_VALUE
            }
        }
        view.invalidate()
    }

    /**
     * Visitor calls other than visitEnd go straight to the visitor in from.
     */
    override fun visitAnnotation(classId: ClassId, name: Name?): AnnotationArgumentVisitor? {
        return (this.from as ArgumentsVisitor).visitAnnotation(classId, name)
    }

    override fun visitEnum(name: Name?, enumClassId: ClassId, enumEntryName: Name) {
        (this.from as ArgumentsVisitor).visitEnum(name, enumClassId, enumEntryName)
    }

    override fun visit(name: Name?, value: Any?) {
        (this.from as ArgumentsVisitor).visit(name, value)
    }

    override fun toString(): String {
        return when (variant) {
            // Role 7 text, e.g. a version that prints as 1.2, level WARNING, no error code and
            // message "x" give "since 1.2 WARNING: x".
            7 -> {
                val message = this.isStopped as String?
                val builder = StringBuilder("since ").append(this.from as BinaryVersion?).append(' ')
                    .append(this.trigger as DeprecationLevel?)
                val errorCode = this.initialDelay as Int?
                builder.append(if (errorCode != null) " error $errorCode" else "")
                    .append(if (message != null) ": $message" else "")
                    .toString()
            }
            // Role 10 reads kind from from, level from to, version from isStopped, errorCode from
            // trigger and message from initialDelay; a null kind, level or version throws
            // UninitializedPropertyAccessException, while errorCode and message may be null.
            10 -> {
                val builder = StringBuilder("KmVersionRequirement(kind=")
                val kind = this.from as KmVersionKind?
                    ?: throw UninitializedPropertyAccessException("lateinit property kind has not been initialized")
                val builder1 = builder.append(kind).append(", level=")
                val level = this.to as KmVersionLevel?
                    ?: throw UninitializedPropertyAccessException("lateinit property level has not been initialized")
                val builder2 = builder1.append(level).append(", version=")
                val version = this.isStopped as KmVersion?
                    ?: throw UninitializedPropertyAccessException("lateinit property version has not been initialized")
                Strings.finishWith(
                    builder2.append(version).append(", errorCode=").append(this.trigger as Int?).append(", message="),
                    this.initialDelay as String?,
                    ')'
                )
            }
            else -> super.toString()
        }
    }

    override fun visitArray(name: Name?): AnnotationArrayArgumentVisitor? {
        return (this.from as ArgumentsVisitor).visitArray(name)
    }

    companion object {
        /**
         * Sent as the third string of every getOpenId request.
         */
        private const val IOPENID_VERSION = "OUID"
    }
}
