/*
 * Holds an integer kind and three untyped slots (source, target, holder), fills them differently
 * in each constructor, and casts them back inside each method, so a method works only on an
 * instance built by the constructor that stored the types it expects. The kind value picks
 * branches in onSuccess, onFailure, getImageType, decodeBitmap and hasImageHeader, while the other
 * methods ignore it and trust the slot contents alone. The kind 2 and kind 3 constructors set up
 * image-header sniffing and bitmap decoding over a stream or file descriptor with a parser list
 * and an array pool. resolveOutputConfig caches profile configs per size in holder, and
 * supportsSize and getSupportedSize reach it. The remaining methods convert camera YUV images to
 * OpenCV Mats, size a floating action button, react to future completion and lazily open
 * SharedPreferences, and companion helpers encode text and parse JSON into a DeviceRecord.
 */
package app.glide.bitmap

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.media.Image
import android.os.Build
import android.os.ParcelFileDescriptor
import android.text.TextUtils
import android.util.Log
import android.util.Size
import android.view.Choreographer
import android.view.Surface
import android.view.ViewGroup
import androidx.databinding.r_2
import app.cache.EntrySource
import app.camera.CameraException
import app.camera.CaptureController
import app.camera.api.CameraHandle
import app.camera.api.CameraListener
import app.camera.api.CapabilityProvider
import app.camera.api.ProfileConfig
import app.camera.api.ProfileEntry
import app.camera.api.ProfileFactory
import app.camera.quirk.FeatureMarker
import app.capture.CaptureState
import app.crypto.ByteEncoder
import app.crypto.transform.ByteTransform
import app.crypto.transform.FixedTransform
import app.crypto.transform.IndexedTransform
import app.crypto.transform.LayoutHolder
import app.emoji.Base32Encoder
import app.encoding.EncodeSpec
import app.encoding.Encoding
import app.executor.ExecutorHolder
import app.future.ButtonSize
import app.future.FutureCallback
import app.future.FutureListener
import app.future.FutureResolver
import app.future.FutureResults
import app.future.PendingFuture
import app.glide.downsample.BitmapResource
import app.glide.downsample.Downsampler
import app.glide.downsample.RecyclableBufferedInputStream
import app.glide.drawable.AnimatedDrawable
import app.glide.engine.Resource
import app.glide.options.ArrayPool
import app.glide.options.BitmapPool
import app.glide.parser.DecodeOptions
import app.glide.parser.ImageParser
import app.glide.transcode.BitmapTranscoder
import app.glide.transform.AnimatedDrawableTranscoder
import app.glide.transform.ResourceTranscoder
import app.glide.util.ByteBufferStream
import app.glide.util.ByteBufferUtil
import app.glide.util.Preconditions
import app.glide.util.WrappedInputStream
import app.imaging.CameraFrame
import app.imaging.CvTypes
import app.inject.ProviderHolder
import app.runtime.CompatibilityWrapper
import app.runtime.InstanceProvider
import app.session.ContentEncoder
import app.session.ImageSession
import app.session.Registry
import app.task.ReplaceAction
import app.task.TaskHolder
import app.util.PackageConfigProvider
import app.util.StringBuilderUtils
import app.util.TaggedHolder
import app.verify.VerifierProvider
import app.verify.VerityEngineFactory
import app.widget.CameraInfoView
import camera.MultiStateHolder
import com.bumptech.glide.load.ImageHeaderParser
import com.bumptech.glide.load.data.h_2
import com.google.android.gms.internal.mlkit_vision_face_bundled.fa_2
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
import devicedata.DeviceRecord
import kotlin.jvm.internal.y_2
import org.json.JSONObject
import org.opencv.core.Mat
import org.opencv.imgproc.Imgproc
import java.io.FileInputStream
import java.io.IOException
import java.nio.ByteBuffer
import java.security.Signature
import java.util.Objects
import java.util.concurrent.Callable
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import javax.crypto.Cipher
import javax.crypto.Mac

class ImageDecoderTask : ButtonSize, CapabilityProvider, ResourceTranscoder, CameraFrame, FutureResolver,
    InstanceProvider, FutureCallback {
    /**
     * Branch selector: 9 is special in onSuccess and onFailure, 1 and 2 are special in the decode
     * methods, and every other value falls into their shared else branch. The Signature, Cipher
     * and Mac constructors all leave it at 0.
     */
    @JvmField
    var kind = 0

    /**
     * Untyped slot whose meaning depends on the constructor. For example, it holds a ByteBuffer
     * for kind 1, an h_2 for kind 2, the ArrayPool for kind 3 and the Image for the Mat
     * conversions.
     */
    @JvmField
    var source: Any? = null

    /**
     * Untyped slot. The preferences getter also writes it lazily, so after the first successful
     * call it holds the opened SharedPreferences.
     */
    @JvmField
    var target: Any? = null

    /**
     * Untyped slot. imageToMat overwrites it with the Mat it builds, and preferences synchronizes
     * on it, so it must be non-null there.
     */
    @JvmField
    var holder: Any? = null

    /**
     * Stores the three records in argument order as source, target, holder. The next constructor
     * uses a different order, so callers must match the layout the target method reads.
     */
    constructor(
        recordA: Any?,
        recordB: Any?,
        recordC: Any?,
        kind: Int
    ) {
        this.kind = kind
        source = recordA
        target = recordB
        holder = recordC
    }

    /**
     * The first argument goes into holder, the object the preferences getter locks on. The second
     * and third go into source and target.
     */
    constructor(
        lock: Any?,
        buffer: Any?,
        byteBuffer: Any?,
        kind: Int,
        flags: Boolean
    ) {
        this.kind = kind
        holder = lock
        source = buffer
        target = byteBuffer
    }

    /**
     * All three slots stay null, so any method that casts a slot to a non-null type throws until
     * the slot is assigned.
     */
    constructor(kind: Int) {
        this.kind = kind
    }

    /**
     * Kind 8 starts with a fresh ConcurrentHashMap in holder, and the two arguments go into source
     * and target.
     */
    constructor(entrySource: EntrySource?, encoder: ByteEncoder?) {
        kind = 8
        source = entrySource
        target = encoder
        holder = ConcurrentHashMap<Any?, Any?>()
    }

    /**
     * Kind 10 layout used by resolveOutputConfig: the provider and the marker source are its
     * inputs, and the empty HashMap in holder becomes its per-size cache.
     */
    constructor(provider: CapabilityProvider?, markers: y_2?) {
        kind = 10
        holder = HashMap<Int, ProfileConfig?>()
        source = provider
        target = markers
    }

    /**
     * Kind 5 keeps the first three arguments in source, target and holder.
     */
    constructor(
        dependencies: List<*>?,
        dependencySet: Set<*>?,
        directExpectedByDependencies: List<*>,
        allExpectedByDependencies: Set<*>
    ) {
        kind = 5
        source = dependencies
        target = dependencySet
        holder = directExpectedByDependencies
    }

    /**
     * Keeps only the Signature, in source, and clears the other slots.
     */
    constructor(signature: Signature?) {
        kind = 0
        source = signature
        target = null
        holder = null
    }

    /**
     * Choreographer.getInstance returns the choreographer of the calling thread and throws if that
     * thread has no Looper, so this constructor must run on a looper thread. holder receives an
     * r_2 built with this instance.
     */
    constructor(encoder: ByteEncoder?) {
        kind = 18
        kind = 18
        source = encoder
        target = Choreographer.getInstance()
        holder = r_2(1, this)
    }

    /**
     * Keeps only the Cipher, in target, and clears the other slots.
     */
    constructor(cipher: Cipher?) {
        kind = 0
        target = cipher
        source = null
        holder = null
    }

    /**
     * Keeps only the Mac, in holder, and clears the other slots.
     */
    constructor(mac: Mac?) {
        kind = 0
        holder = mac
        target = null
        source = null
    }

    /**
     * Kind 2 layout: the pool goes in target, the parsers in holder, and an h_2 built from the
     * stream and pool in source. Both null checks run before anything is stored, so a null pool or
     * parser list throws before the h_2 is created.
     */
    constructor(inputStream: WrappedInputStream?, parsers: ArrayList<*>?, arrayPool: ArrayPool?) {
        kind = 2
        Preconditions.checkNotNull(arrayPool, "Argument must not be null")
        target = arrayPool
        Preconditions.checkNotNull(parsers, "Argument must not be null")
        holder = parsers
        source = h_2(inputStream, arrayPool)
    }

    /**
     * Kind 3 layout, shifted from kind 2: the pool goes in source, the parsers in target, and an
     * h_2 built from the descriptor in holder. The else branches of getImageType and
     * hasImageHeader, and the file-descriptor path of decodeBitmap, read exactly this arrangement.
     */
    constructor(descriptor: ParcelFileDescriptor?, parsers: ArrayList<*>?, arrayPool: ArrayPool?) {
        kind = 3
        Preconditions.checkNotNull(arrayPool, "Argument must not be null")
        source = arrayPool
        Preconditions.checkNotNull(parsers, "Argument must not be null")
        target = parsers
        holder = h_2(descriptor)
    }

    private fun releaseResources() {
    }

    private fun clearResources() {
    }

    /**
     * A BitmapDrawable has its bitmap wrapped with the BitmapPool from source and passed to the
     * BitmapTranscoder in target. An AnimatedDrawable sends the original resource to the
     * transcoder in holder. A null drawable, or any other type, yields null.
     */
    override fun transcode(resource: Resource, options: DecodeOptions): Resource? {
        val drawable = resource.get() as Drawable?
        if (drawable is BitmapDrawable) {
            return (target as BitmapTranscoder).transcode(
                BitmapResource.obtain(drawable.bitmap, source as BitmapPool?),
                options
            )
        }
        if (drawable is AnimatedDrawable) {
            return (holder as AnimatedDrawableTranscoder).transcode(resource, options)
        }
        return null
    }

    /**
     * For kind 9 the incoming value is not used: the future in source is propagated to the
     * listener in target. Every other kind just clears pending on the CaptureState in holder.
     */
    override fun onSuccess(result: Any?) {
        when (kind) {
            9 -> {
                val future = result as Surface?
                val localCamera = source as PendingFuture?
                val callback = target as FutureListener?
                FutureResults.propagate(localCamera, callback)
                return
            }

            else -> {
                val result2 = result as Void?
                val task = holder as CaptureState
                task.pending = null
            }
        }
    }

    /**
     * Each call builds a new ImageSession from a fresh VerifierProvider and VerityEngineFactory
     * plus the current values of the three holders, so no two calls share a session.
     */
    override fun get(): Any {
        val verifierProvider = VerifierProvider()
        val verityEngineFactory = VerityEngineFactory()
        val compatibilityWrapper = (source as MultiStateHolder).get() as CompatibilityWrapper?
        val packageConfigProvider = (target as ProviderHolder).get() as PackageConfigProvider?
        val metadata = (holder as TaggedHolder).get() as TaggedHolder?
        return ImageSession(
            verifierProvider,
            verityEngineFactory,
            compatibilityWrapper,
            packageConfigProvider,
            metadata
        )
    }

    /**
     * Builds a single-channel Mat over the Y plane only, giving a grayscale view. The row stride
     * is passed as the step, so padding bytes at the end of each row are stepped over. The result
     * replaces whatever holder held.
     */
    override fun imageToMat(): Mat {
        val imageUsingCpu = source as Image
        val planes = imageUsingCpu.planes
        val imageWidth = imageUsingCpu.width
        val imageHeight = imageUsingCpu.height
        val yPlane = planes[0]
        val yBuffer = yPlane.buffer
        val yRowStride = yPlane.rowStride
        val mat = Mat(imageHeight, imageWidth, CvTypes.gray, yBuffer, yRowStride.toLong())
        holder = mat
        return mat
    }

    /**
     * Writes into the Mat already stored in target and returns it, so repeated calls reuse one
     * output Mat. The pixel stride of plane 1 decides which layout path runs.
     */
    override fun toRgbaMat(): Mat {
        val rgba = target as Mat
        val image = source as Image
        val planes = image.planes
        val width = image.width
        val height = image.height
        val pixelStride = planes[1].pixelStride
        if (pixelStride == 2) {
            // Chroma planes are interleaved: convert from the Y plane plus one two-channel plane.
            val yBuffer = planes[0].buffer
            val yRowStride = planes[0].rowStride
            val uBuffer = planes[1].buffer
            val uRowStride = planes[1].rowStride
            val vBuffer = planes[2].buffer
            val vRowStride = planes[2].rowStride
            val yMat = Mat(height, width, CvTypes.gray, yBuffer, yRowStride.toLong())
            // Chroma is subsampled by two in each direction; a 640x480 frame gives 320x240
            // two-channel Mats for U and V.
            val chromaHeight = height / 2
            val chromaWidth = width / 2
            val chromaType = CvTypes.dualChannel
            val uMat = Mat(chromaHeight, chromaWidth, chromaType, uBuffer, uRowStride.toLong())
            val vMat = Mat(chromaHeight, chromaWidth, chromaType, vBuffer, vRowStride.toLong())
            // The conversion source is chosen by comparing g() of the two chroma Mats. When the V
            // Mat's value is larger, the U Mat is converted with code 94; otherwise the V Mat is
            // converted with code 96.
            if (vMat.g() - uMat.g() > 0L) {
                Imgproc.m(yMat, uMat, rgba, 94)
                return rgba
            }
            Imgproc.m(yMat, vMat, rgba, 96)
            return rgba
        }

        // Planar chroma: copy Y, U and V rows without padding into one buffer and convert it.
        val chromaHeight = height / 2
        val totalHeight = height + chromaHeight
        // Sized for the Y rows plus half as many chroma rows. For 640x480 that is 640 * 720 =
        // 460800 bytes: 307200 for Y and two 76800-byte blocks for U and V.
        val bytes = ByteArray(width * totalHeight)
        val yBuffer = planes[0].buffer
        val uBuffer = planes[1].buffer
        val vBuffer = planes[2].buffer
        val yRowStride = planes[0].rowStride
        var offset: Int
        // With no row padding, one bulk read copies all Y bytes, and offset ends at the start of
        // the chroma area.
        if (yRowStride == width) {
            offset = width * height
            yBuffer.get(bytes, 0, offset)
        } else {
            // Bytes to skip after each row. For example, a row stride of 704 and a width of 640
            // skip 64 bytes.
            val rowPadding = yRowStride - width
            offset = 0
            for (row in 0 until height) {
                yBuffer.get(bytes, offset, width)
                offset += width
                // No skip follows the final row, so the position never moves past the last pixel.
                // ByteBuffer.position throws if it is set beyond the limit.
                if (row < height - 1) {
                    yBuffer.position(yBuffer.position() + rowPadding)
                }
            }
        }
        // The row stride of plane 1 is applied to plane 2 as well, so the U and V planes must
        // share the same stride.
        val chromaRowStride = planes[1].rowStride
        val chromaWidth = width / 2
        val chromaPadding = chromaRowStride - chromaWidth
        if (chromaPadding == 0) {
            // A quarter of the luma size. For 640x480 that is 76800 bytes, equal to 320 * 240. The
            // whole U block is written first, then the whole V block right after it.
            val chromaSize = width * height / 4
            uBuffer.get(bytes, offset, chromaSize)
            vBuffer.get(bytes, offset + chromaSize, chromaSize)
        } else {
            // All U rows are copied first, then all V rows, with offset continuing across both
            // loops so the V block follows the U block.
            for (row in 0 until chromaHeight) {
                uBuffer.get(bytes, offset, chromaWidth)
                offset += chromaWidth
                if (row < chromaHeight - 1) {
                    uBuffer.position(uBuffer.position() + chromaPadding)
                }
            }
            for (row in 0 until chromaHeight) {
                vBuffer.get(bytes, offset, chromaWidth)
                offset += chromaWidth
                if (row < chromaHeight - 1) {
                    vBuffer.position(vBuffer.position() + chromaPadding)
                }
            }
        }
        // The Y, U and V blocks are stacked as rows of one single-channel Mat, the bytes array is
        // handed to yuvMat.l, and the result is converted into rgba with code 104.
        val yuvMat = Mat(totalHeight, width, CvTypes.gray)
        yuvMat.l(bytes)
        Imgproc.k(yuvMat, rgba, 104)
        return rgba
    }

    /**
     * Both checks must pass: the wrapped provider must accept the size, and resolveOutputConfig
     * must produce a non-null config. The second call also fills the per-size cache.
     */
    override fun supportsSize(size: Int): Boolean {
        val cameraInfo = source as CapabilityProvider
        if (!cameraInfo.supportsSize(size)) {
            return false
        }
        val isSupportSize = this.resolveOutputConfig(size)
        return isSupportSize != null
    }

    /**
     * A value of 0 in p or q becomes WRAP_CONTENT. Any other value, including -1 (MATCH_PARENT),
     * is used as given.
     */
    override fun createLayoutParams(): ViewGroup.LayoutParams {
        val fab = holder as ExtendedFloatingActionButton
        val newWidth = if (fab.p == 0) ViewGroup.LayoutParams.WRAP_CONTENT else fab.p
        val newHeight = if (fab.q == 0) ViewGroup.LayoutParams.WRAP_CONTENT else fab.q
        return ViewGroup.LayoutParams(newWidth, newHeight)
    }

    /**
     * A p value of -1 takes the CameraInfoView width from source. A value of 0 or -2 falls back to
     * the width of the LayoutHolder in target. Any other value is returned directly, so p = 120
     * returns 120.
     */
    override fun getWidth(): Int {
        val fab = holder as ExtendedFloatingActionButton
        val widthSetting = fab.p
        if (widthSetting == -1) {
            val targetView = source as CameraInfoView
            return targetView.getWidth()
        }
        if (widthSetting != 0) {
            if (widthSetting != -2) {
                return widthSetting
            }
        }
        val holder = target as LayoutHolder
        return holder.getWidth()
    }

    /**
     * Same rule as getWidth, applied to q. The fallback reads the measured height of the view
     * inside the LayoutHolder, which must be an ExtendedFloatingActionButton.
     */
    override fun getHeight(): Int {
        val fab = holder as ExtendedFloatingActionButton
        val heightSetting = fab.q
        if (heightSetting == -1) {
            val targetView = source as CameraInfoView
            return targetView.getHeight()
        }
        if (heightSetting != 0) {
            if (heightSetting != -2) {
                return heightSetting
            }
        }
        val widget = target as LayoutHolder
        return (widget.view as ExtendedFloatingActionButton).measuredHeight
    }

    override fun getMinWidth(): Int {
        val fab = holder as ExtendedFloatingActionButton
        return fab.j
    }

    override fun getMinHeight(): Int {
        val fab = holder as ExtendedFloatingActionButton
        return fab.i
    }

    /**
     * The ReplaceAction listener is registered on the future before the future is handed to the
     * completer in holder. The returned label embeds the toString of the Callable in target.
     */
    override fun scheduleTask(currentFuture: FutureListener): Any {
        currentFuture.addListener(ReplaceAction(4, this), ExecutorHolder.executor())
        val holder = holder as TaskHolder
        holder.completer.set(currentFuture)
        return "HandlerScheduledFuture-" + (target as Callable<*>).toString()
    }

    /**
     * For kind 9, a cancellation is reported to the listener as a CameraException whose message is
     * the holder string followed by " cancelled.", while any other failure completes the listener
     * with null. Every other kind clears pending, removes each stored listener from the controller
     * in target, and then empties the list.
     */
    override fun onFailure(result: Throwable) {
        when (kind) {
            9 -> {
                val callback = target as FutureListener
                if (result is CancellationException) {
                    val builder = StringBuilder()
                    val errorMessage = StringBuilderUtils.append(holder as String?, " cancelled.", builder)
                    val exception = CameraException(errorMessage, result)
                    androidx.core.util.c.f(null, callback.setException(exception))
                } else {
                    callback.set(null)
                }
            }

            else -> {
                val task = holder as CaptureState
                task.pending = null
                val listenersSnapshot = source as ArrayList<CameraListener>
                // pending has already been cleared at this point, so returning early on an empty
                // list skips only the listener removal.
                if (listenersSnapshot.isEmpty()) {
                    return
                }
                for (listener in listenersSnapshot) {
                    ((target as CaptureController) as CameraHandle).removeListener(listener)
                }
                listenersSnapshot.clear()
            }
        }
    }

    /**
     * Double-checked lazy load. The unlocked read returns a cached instance quickly, and the
     * locked re-read ensures only one caller opens and stores the preferences. The cast of holder
     * to Any throws if holder is null.
     */
    val preferences: SharedPreferences?
        get() {
            val directCache = target as SharedPreferences?
            if (directCache != null) {
                return directCache
            }

            synchronized((holder as Any)) {
                var cached = target as SharedPreferences?
                if (cached == null) {
                    // With no Context in source, the getter returns null and leaves target empty,
                    // so the next call tries again.
                    val appContext = source as Context?
                    if (appContext != null) {
                        val name = "shared_msg_sdk"
                        // MODE_PRIVATE limits the preferences file to the calling application.
                        val mode = Context.MODE_PRIVATE
                        val prefs = appContext.getSharedPreferences(
                            name,
                            mode
                        )
                        target = prefs
                        cached = prefs
                    }
                }
                return cached
            }
        }

    /**
     * Kind 1 rewinds the ByteBuffer in source and hands it, with the parsers in target, to fa_2.c.
     * Kind 2 resets the stream held by the h_2 in source before calling fa_2.b. Every other kind
     * uses the kind 3 layout.
     */
    @Throws(IOException::class)
    fun getImageType(): ImageHeaderParser.ImageType {
        when (kind) {
            1 -> {
                val imageParsers = target as List<ImageParser>
                val byteBuffer = ByteBufferUtil.rewind(source as ByteBuffer)
                return fa_2.c(imageParsers, byteBuffer)
            }

            2 -> {
                val list = holder as List<ImageParser>
                val recyclableBufferedInputStream_ =
                    (source as h_2).d as RecyclableBufferedInputStream
                recyclableBufferedInputStream_.reset()
                return fa_2.b(
                    list,
                    recyclableBufferedInputStream_,
                    target as ArrayPool?
                )
            }

            else -> {
                val list = target as List<ImageParser>
                val encodeDecodeDataRewinder = holder as h_2
                val fullArrayPool = source as ArrayPool?
                for (imageParser in list) {
                    var recyclableBufferedInputStream: RecyclableBufferedInputStream? = null
                    val imageType = try {
                        val fileInputStream = encodeDecodeDataRewinder.e().fileDescriptor
                        recyclableBufferedInputStream = RecyclableBufferedInputStream(
                            FileInputStream(fileInputStream),
                            fullArrayPool
                        )
                        imageParser.getType(recyclableBufferedInputStream)
                    } finally {
                        recyclableBufferedInputStream?.release()
                        encodeDecodeDataRewinder.e()
                    }
                    if (imageType != ImageHeaderParser.ImageType.UNKNOWN) {
                        return imageType
                    }
                }
                return ImageHeaderParser.ImageType.UNKNOWN
            }
        }
    }

    /**
     * Kind 1 decodes the rewound ByteBuffer through a ByteBufferStream, kind 2 decodes the reset
     * stream from source, and every other kind decodes the file descriptor from the h_2 in holder.
     * The kind 1 and kind 2 paths pass this object to Downsampler.decodeStream.
     */
    fun decodeBitmap(bitmapFactoryOptions: BitmapFactory.Options): Bitmap? {
        if (kind == 1) {
            val unflippedBuffer = source as ByteBuffer?
            val unflippedByteBuffer = unflippedBuffer
            val byteBuffer = ByteBufferUtil.rewind(unflippedByteBuffer)
            val byteBufferStream = ByteBufferStream(byteBuffer)
            return Downsampler.decodeStream(byteBufferStream, bitmapFactoryOptions, this)
        } else if (kind != 2) {
            val rdfd = holder as h_2
            val data = rdfd.e().fileDescriptor
            val sdkInt = Build.VERSION.SDK_INT
            var bitmap: Bitmap? = null
            // Special path only on API level 34, when HARDWARE config is requested and the
            // Downsampler flag is on. If the header check succeeds, the image is decoded in
            // software and then copied.
            if (sdkInt == 34) {
                if (bitmapFactoryOptions.inPreferredConfig === Bitmap.Config.HARDWARE &&
                    Downsampler.hardwareCopyEnabled.get() as Boolean
                ) {
                    var shouldCopyHardwareBitmap: Boolean

                    // An IOException from the header check counts as no match, so decoding falls
                    // through to the plain descriptor decode.
                    try {
                        shouldCopyHardwareBitmap = hasImageHeader()
                        Log.isLoggable("GlideBitmapFactory", Log.VERBOSE)
                    } catch (e: IOException) {
                        Log.isLoggable("GlideBitmapFactory", Log.VERBOSE)
                        shouldCopyHardwareBitmap = false
                    }

                    if (shouldCopyHardwareBitmap) {
                        val originalConfig = bitmapFactoryOptions.inPreferredConfig

                        // The outer condition already guarantees HARDWARE, so this check cannot
                        // fail on this path.
                        Preconditions.checkArgument("", originalConfig === Bitmap.Config.HARDWARE)
                        bitmapFactoryOptions.inPreferredConfig = Bitmap.Config.ARGB_8888
                        var original: Bitmap? = null
                        // The software-decoded original is always recycled, and the caller's
                        // preferred config is restored in finally, so the options object leaves
                        // this method unchanged. If the decode returns null, null is returned and
                        // no plain decode follows.
                        try {
                            original = BitmapFactory.decodeFileDescriptor(
                                data,
                                null,
                                bitmapFactoryOptions
                            )
                            if (original != null) {
                                bitmap = Downsampler.copyBitmap(original)
                            }
                        } finally {
                            original?.recycle()
                            bitmapFactoryOptions.inPreferredConfig = originalConfig
                        }
                        return bitmap
                    }
                }
            }
            bitmap = BitmapFactory.decodeFileDescriptor(
                data,
                null,
                bitmapFactoryOptions
            )
            return bitmap
        } else {
            val recyclableBufferedInputStream = (source as h_2).d as RecyclableBufferedInputStream

            recyclableBufferedInputStream.reset()

            return Downsampler.decodeStream(recyclableBufferedInputStream, bitmapFactoryOptions, this)
        }
    }

    @Throws(IOException::class)
    fun hasImageHeader(): Boolean {
        // Kind 1 checks the rewound ByteBuffer, kind 2 checks the stream from source, and every
        // other kind opens a fresh stream per parser. Every branch stops at the first parser that
        // reports a header.
        val r = when (kind) {
            1 -> {
                val parsers = target as List<ImageParser>
                val byteBuffer = source as ByteBuffer?
                val buffer = ByteBufferUtil.rewind(byteBuffer)
                val pool = holder as ArrayPool?
                if (buffer == null) {
                    false
                } else {
                    var found = false
                    for (imageParser in parsers) {
                        try {
                            if (imageParser.hasHeaderInBuffer(buffer, pool)) {
                                found = true
                                break
                            }
                        } finally {
                            // Puts the buffer back at 0 after each parser, even when the parser
                            // throws, so the next parser starts at the first byte.
                            buffer.position(0)
                        }
                    }
                    found
                }
            }

            2 -> {
                val heightParsers = holder as List<ImageParser>
                val resetRecyclableBufferedInputStream = (source as h_2).d as RecyclableBufferedInputStream
                // The reset returns the stream to its earlier mark before a new mark is placed at
                // that point.
                resetRecyclableBufferedInputStream.reset()

                val defaultPool = target as ArrayPool?

                resetRecyclableBufferedInputStream.mark(5 * 1024 * 1024)

                var found = false
                for (imageParser in heightParsers) {
                    try {
                        if (imageParser.hasHeaderInStream(resetRecyclableBufferedInputStream, defaultPool)) {
                            found = true
                            break
                        }
                    } finally {
                        resetRecyclableBufferedInputStream.reset()
                    }
                }

                found
            }

            else -> {
                val parsers = target as List<ImageParser>
                val rewinder = holder as h_2
                val defaultPool = source as ArrayPool?

                var found = false
                // Each parser gets its own stream on the descriptor. The stream is released, and
                // e() called again, whether or not the parser throws.
                for (imageParser in parsers) {
                    var inputStream: RecyclableBufferedInputStream? = null
                    val matched = try {
                        inputStream = RecyclableBufferedInputStream(
                            FileInputStream(rewinder.e().fileDescriptor),
                            defaultPool
                        )
                        imageParser.hasHeaderInStream(inputStream, defaultPool)
                    } finally {
                        inputStream?.release()
                        rewinder.e()
                    }
                    if (matched) {
                        found = true
                        break
                    }
                }
                found
            }
        }
        return r
    }

    /**
     * Delegates to resolveOutputConfig, so results are cached per size in the same way.
     */
    override fun getSupportedSize(size: Int): ProfileConfig? {
        return resolveOutputConfig(size)
    }

    /**
     * Uses the kind 10 layout: the provider in source, the marker source in target and the cache
     * in holder. The lookup uses containsKey, so a cached null is returned too, and an unsupported
     * size queries the provider only once.
     */
    fun resolveOutputConfig(size: Int): ProfileConfig? {
        val info = source as CapabilityProvider
        val holder = holder as HashMap<Int, ProfileConfig?>
        if (holder.containsKey(size)) {
            return holder[size]
        }

        var result: ProfileConfig? = null
        if (info.supportsSize(size)) {
            val baseProfile: ProfileConfig? = info.getSupportedSize(size)
            // A provider that accepts the size but returns no config makes requireNonNull throw a
            // NullPointerException.
            Objects.requireNonNull(baseProfile)
            val classMarkers = (target as y_2).e(FeatureMarker::class.java)
            var forcedSize: Size? = null
            val iterator = classMarkers.iterator()
            // The first non-null marker decides the result, and the loop stops there. Any marker
            // present forces 640x480 for size 4, 960x720 for size 5 and 1440x1080 for size 6; any
            // other size gets no forced size.
            while (iterator.hasNext()) {
                val marker = iterator.next() as FeatureMarker?
                if (marker == null) {
                    continue
                }

                forcedSize =
                    when (size) {
                        4 -> Size(640, 480)
                        5 -> Size(960, 720)
                        6 -> Size(1440, 1080)
                        else -> null
                    }
                break
            }

            val targetSize = forcedSize
            // With no marker, or a size outside 4 to 6, the provider's own profile is cached and
            // returned unchanged.
            if (targetSize == null) {
                holder[size] = baseProfile
                return baseProfile
            }

            val rawEntries = baseProfile!!.videoEntries() as List<ProfileEntry>

            val forcedEntries = ArrayList<ProfileEntry>()
            // Each video entry is copied with only its width and height replaced. For size 5,
            // every entry becomes 960x720, and codec, bitrate, frame rate and the other fields are
            // kept.
            for (rawEntry in rawEntries) {
                forcedEntries.add(
                    ProfileEntry(
                        rawEntry.codec,
                        rawEntry.mediaType,
                        rawEntry.bitrate,
                        rawEntry.frameRate,
                        targetSize.width,
                        targetSize.height,
                        rawEntry.profile,
                        rawEntry.bitDepth,
                        rawEntry.chromaSubsampling,
                        rawEntry.hdrFormat,
                    )
                )
            }

            // A profile with no video entries produces null, which is cached at the end like an
            // unsupported size.
            if (forcedEntries.isEmpty()) {
                result = null
            } else {
                result = ProfileFactory.create(
                    baseProfile.duration(),
                    baseProfile.fileFormat(),
                    baseProfile.audioEntries(),
                    forcedEntries,
                )
                holder[size] = result
                return result
            }
        }

        holder[size] = result
        return result
    }

    /**
     * source must be a Set of supported encodings. Any other protocol throws an
     * IllegalArgumentException that lists the set. A supported one gets a ContentEncoder built
     * from the registry in target and the session in holder.
     */
    fun createDecoder(protocol: Encoding?, spec: EncodeSpec?): ContentEncoder {
        val factories = (source as Set<Encoding?>)
        if (!factories.contains(protocol)) {
            throw IllegalArgumentException(String.format("%s is not supported byt this factory. Supported encodings are: %s.", protocol, factories))
        } else {
            return ContentEncoder(target as Registry?, protocol, spec, holder as ImageSession?)
        }
    }

    companion object {
        @JvmField
        var cachedValue: String? = null

        /**
         * Turns the text into UTF-8 bytes, runs them through a ByteEncoder(1) configured with the
         * four listed transforms, and returns the Base32Encoder output. Any exception is printed
         * and yields an empty string; this includes the NullPointerException that text!! raises on
         * null input.
         */
        @JvmStatic
        fun encryptAndEncodeBase32(text: String?): String {
            try {
                val x = ByteEncoder(1)

                x.transforms = arrayOf<ByteTransform>(
                    IndexedTransform(8, 0),
                    FixedTransform(0),
                    FixedTransform(1),
                    IndexedTransform(7, 1),
                )

                val encrypted = x.process(text!!.toByteArray(charset("UTF-8")))

                val emojiBase32Encoder = Base32Encoder()

                // A 33-character alphabet: the 26 capital letters, the digits 2 to 7, and '='.
                emojiBase32Encoder.alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567="

                return emojiBase32Encoder.encode(encrypted)
            } catch (e: Exception) {
                e.printStackTrace()
                return ""
            }
        }

        /**
         * Null or empty input returns null, and so does malformed JSON, because the catch returns
         * null. Missing keys take defaults: empty strings for dik, cck and ek, 0 for ctk, 1 for
         * vsk and "V" for v270fk.
         */
        @JvmStatic
        fun parseConfig(jsonString: String?): DeviceRecord? {
            if (TextUtils.isEmpty(jsonString)) {
                return null
            }
            try {
                val jsonObject = JSONObject(jsonString)

                val dik = jsonObject.optString("dik", "")

                val cck = jsonObject.optString("cck", "")
                val ctk = jsonObject.optLong("ctk", 0)
                val scv = jsonObject.optInt("vsk", 1)
                val ek = jsonObject.optString("ek", "")
                val status = jsonObject.optString("v270fk", "V")

                // dik is the only required value. A missing or empty dik returns null even when
                // the other keys are present.
                if (TextUtils.isEmpty(dik)) {
                    return null
                }

                // The key vsk goes into version and v270fk goes into status. Every other key goes
                // into the field in the listed order.
                val config = DeviceRecord()
                config.key = dik
                config.value = cck
                config.timestamp = ctk
                config.version = scv
                config.suffix = ek
                config.status = status

                return config
            } catch (e: Exception) {
                return null
            }
        }
    }
}
