/*
 * Provides static helpers for checking and requesting runtime permissions, for deleting text
 * around a collapsed cursor in an Editable that carries CharacterStyleWrapper spans, and for
 * parsing JSON text into a Gson tree. Permission checks go through hasPermissions, which
 * hasMediaPermission and requestPermissions build on; parseJson wraps the reader-level
 * parseJsonReader and converts its failures into Gson exceptions. A shared instance is created
 * lazily by getInstance, and the secondary constructors fix the kind value that toString reads.
 * The instance also starts a daemon thread that drains a ReferenceCleaner's queue.
 */
package app.util

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.text.Editable
import android.text.Selection
import androidx.databinding.ViewDataBinding
import androidx.databinding.s_2
import androidx.databinding.y_2
import androidx.databinding.z_2
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.a1_2
import cleaner.CleanableReference
import cleaner.ReferenceCleaner
import cleanup.CleanupCallback
import com.google.android.gms.internal.mlkit_vision_face_bundled.ac_2
import com.google.gson.JsonElement
import com.google.gson.JsonIOException
import com.google.gson.JsonNull
import com.google.gson.JsonParseException
import com.google.gson.JsonSyntaxException
import compat.PermissionRequests
import components.ComponentLookup
import components.InstanceFactory
import emoji.CharacterStyleWrapper
import emoji.CleanupTask
import events.EventListener
import host.HostRecord
import input.EditConnection
import java.io.IOException
import java.io.StringReader
import jsonstream.JsonTokenReader
import jsonstream.MalformedJsonInputException
import jsontree.JsonTreeParser
import permission.PermissionFragment
import services.ServiceHandle
import session.SessionHandler
import tasks.DrainTask
import tracing.TraceSink
import ui.ActivityUtils
import kotlin.math.max
import kotlin.math.min

class AppUtils(val kind: Int) : s_2, InstanceFactory, SessionHandler, TraceSink, EventListener, CleanupCallback {
    companion object {
        var instance: AppUtils? = null

        /**
         * Returns false at the first permission that is not granted, so later ones are not
         * checked; an empty array yields true.
         */
        fun hasPermissions(context: Context, ss: Array<String>): Boolean {
            ss.forEach {
                if (ac_2.a(
                        context.applicationContext, it
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    return false
                }
            }
            return true
        }

        /**
         * Creates one AppUtils(0) on first use; the second null check inside the lock stops a
         * caller that waited on the lock from replacing an instance another caller just made.
         */
        fun getInstance(): AppUtils {
            if (instance == null) {
                synchronized(AppUtils::class.java) {
                    if (instance == null) {
                        instance = AppUtils(0)
                    }
                }
            }
            return instance!!
        }

        /**
         * Deletes only when the cursor is collapsed and the widened range meets at least one
         * CharacterStyleWrapper span. Each such span is then removed whole. Returns false for
         * negative lengths, a null editable, no selection or a ranged selection, an invalid
         * surrogate walk, or no matching span.
         */
        fun deleteSurroundingText(
            connection: EditConnection,
            editable: Editable?,
            beforeLength: Int,
            afterLength: Int,
            composingOnly: Boolean
        ): Boolean {
            if (beforeLength < 0 || afterLength < 0) {
                return false
            }
            if (editable == null) {
                return false
            }
            var selectionStart = Selection.getSelectionStart(editable)
            var selectionEnd = Selection.getSelectionEnd(editable)
            // dealt with proxies that return -1.
            if (selectionStart == -1 || selectionEnd == -1 || selectionStart != selectionEnd) {
                return false
            }

            // In this branch the lengths count code points, so a surrogate pair uses one unit of
            // width; otherwise they count chars and are only clamped to the text.
            if (composingOnly) {
                val content = editable
                run {
                    var idx: Int
                    // delete 'left', use code point based width to handle "surrogate pairs".
                    var width = max(beforeLength, 0)
                    var len = content.length
                    idx = selectionStart
                    var waitingHighSurrogate = false
                    if (idx < 0 || len < idx || width < 0) {
                        idx = -1
                    } else {
                        while (true) {
                            if (width == 0) {
                                break
                            }
                            --idx
                            if (idx < 0) {
                                // Running past the start clamps to 0, unless a low surrogate is
                                // still waiting for its high half, which makes the walk fail.
                                idx = if (waitingHighSurrogate) -1 else 0
                                break
                            }
                            val c = content[idx]
                            if (waitingHighSurrogate) {
                                if (!Character.isHighSurrogate(c)) {
                                    idx = -1
                                    break
                                }
                                waitingHighSurrogate = false
                                width--
                                continue
                            }
                            if (!Character.isSurrogate(c)) {
                                width--
                                continue
                            }
                            // A high surrogate met while walking left has no low half after it, so
                            // the text is malformed and the walk fails.
                            if (Character.isHighSurrogate(c)) {
                                idx = -1
                                break
                            }
                            // Example: in "a😀b" with the cursor at 3 and beforeLength 1, index 2
                            // is a low surrogate, so width stays and this flag is set; index 1 is
                            // its high half, width drops to 0, and selectionStart becomes 1.
                            waitingHighSurrogate = true
                        }
                    }
                    selectionStart = idx

                    // delete right
                    width = max(afterLength, 0)
                    len = content.length
                    idx = selectionEnd
                    var waitingLowSurrogate = false
                    if (idx < 0 || len < idx || width < 0) {
                        idx = -1
                    } else {
                        while (true) {
                            if (width == 0) {
                                break
                            }
                            // Reaching the end stops the walk at len, but a high surrogate with no
                            // low half after it makes it fail.
                            if (idx >= len) {
                                if (waitingLowSurrogate) {
                                    idx = -1
                                }
                                break
                            }
                            val c = content[idx]
                            if (waitingLowSurrogate) {
                                if (!Character.isLowSurrogate(c)) {
                                    idx = -1
                                    break
                                }
                                waitingLowSurrogate = false
                                width--
                                ++idx
                                continue
                            }
                            if (!Character.isSurrogate(c)) {
                                width--
                                ++idx
                                continue
                            }
                            if (Character.isLowSurrogate(c)) {
                                idx = -1
                                break
                            }
                            // Example: in "a😀b" with the cursor at 1 and afterLength 1, the high
                            // surrogate moves idx to 2; the low surrogate there brings width to 0
                            // and idx to 3, so selectionEnd is 3.
                            ++idx
                            waitingLowSurrogate = true
                        }
                    }
                    selectionEnd = idx
                }

                if (selectionStart == -1 || selectionEnd == -1) {
                    return false
                }
            } else {
                selectionStart = max(selectionStart - beforeLength, 0)
                selectionEnd = min(selectionEnd + afterLength, editable.length)
            }

            val spans = editable.getSpans(
                selectionStart,
                selectionEnd, CharacterStyleWrapper::class.java
            )

            if (spans.isNullOrEmpty()) {
                return false;
            }

            // Widens the range to cover every span found, so no span is cut in half. Example:
            // range 4..5 with a span at 2..6 becomes 2..6.
            for (span in spans) {
                val spanStart = editable.getSpanStart(span)
                val spanEnd = editable.getSpanEnd(span)
                selectionStart = min(spanStart, selectionStart)
                selectionEnd = max(spanEnd, selectionEnd)
            }

            val newStart = max(selectionStart, 0)
            val newEnd = min(selectionEnd, editable.length)

            // The delete is bracketed by a batch edit on the connection.
            connection.beginBatchEdit()
            editable.delete(newStart, newEnd)
            connection.endBatchEdit()
            return true
        }

        /**
         * On API 33 and later, mediaType 1, 2 and 3 check the image, video and audio permissions.
         * Any other value needs both image and video. Older versions check only external storage
         * read access.
         */
        fun hasMediaPermission(mediaType: Int, context: Context): Boolean {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                if (mediaType == 1) {
                    return hasPermissions(context, arrayOf<String>("android.permission.READ_MEDIA_IMAGES"))
                } else if (mediaType == 2) {
                    return hasPermissions(context, arrayOf<String>("android.permission.READ_MEDIA_VIDEO"))
                } else {
                    return if (mediaType == 3) hasPermissions(
                        context,
                        arrayOf<String>("android.permission.READ_MEDIA_AUDIO")
                    ) else hasPermissions(
                        context, arrayOf<String>("android.permission.READ_MEDIA_IMAGES")
                    ) && hasPermissions(context, arrayOf<String>("android.permission.READ_MEDIA_VIDEO"))
                }
            } else {
                return hasPermissions(context, arrayOf<String>("android.permission.READ_EXTERNAL_STORAGE"))
            }
        }

        /**
         * The reader's mode is switched from 2 to 1 for the parse and restored in finally, even
         * when parsing throws.
         */
        fun parseJsonReader(jsonReader: JsonTokenReader): JsonElement {
            val oldDepth = jsonReader.mode
            if (oldDepth == 2) {
                jsonReader.mode = 1
            }

            try {
                return JsonTreeParser.parse(jsonReader)
            } catch (e: StackOverflowError) {
                throw JsonParseException(
                    "Failed parsing JSON source: $jsonReader to Json", e
                )
            } catch (e: OutOfMemoryError) {
                throw JsonParseException(
                    "Failed parsing JSON source: $jsonReader to Json", e
                )
            } finally {
                jsonReader.setMode(oldDepth)
            }
        }

        fun parseJson(s: String): JsonElement {
            val reader = StringReader(s)
            try {
                val jreader = JsonTokenReader(reader)
                val result = parseJsonReader(jreader)

                // token 10 marks the end of the document
                if (result !is JsonNull && jreader.peek() != 10) {
                    throw JsonSyntaxException("Did not consume the entire document.");
                }

                return result;
            } catch (e: MalformedJsonInputException) {
                throw JsonSyntaxException(e)
            } catch (e: NumberFormatException) {
                throw JsonSyntaxException(e)
            } catch (e: IOException) {
                throw JsonIOException(e)
            }
        }

        /**
         * Wraps the array as the single element of a list and collects every permission not yet
         * granted. If some are missing, the callback is stored on the fragment and a request is
         * made with the same code through both the fragment and PermissionRequests. If none are
         * missing, onAllGranted runs at once. If the activity is gone, nothing happens and the
         * callback is never invoked.
         */
        fun requestPermissions(fragment: PermissionFragment, ss: Array<String>, callback: PermissionCallback) {
            val list = arrayListOf(ss)
            if (!ActivityUtils.isActivityGone(fragment.activity)) {
                val activity: FragmentActivity? = fragment.activity
                val objects = arrayListOf<String>()
                for (path in list) {
                    for (permission in path) {
                        if (ac_2.a(
                                activity, permission
                            ) != PackageManager.PERMISSION_GRANTED
                        ) {
                            objects.add(permission)
                        }
                    }
                }

                if (objects.size > 0) {
                    fragment.callback = callback
                    val permissions = objects.toTypedArray()
                    fragment.requestPermissions(permissions, 10086)
                    PermissionRequests.request(activity, permissions, 10086)
                    return
                }
                callback.onAllGranted()
            }
        }
    }

    /**
     * Uses kind 9. The value from source.d is cast to ServiceHandle and then dropped; if it is not
     * a ServiceHandle, the cast throws.
     */
    constructor(source: kotlin.jvm.internal.y_2) : this(9) {
        source.d(ServiceHandle::class.java) as ServiceHandle
    }

    constructor(record: HostRecord, owner: a1_2) : this(12)

    override fun onCleanup() {}

    override fun close() {
        return
    }

    override fun open(s: String) {}

    /**
     * The cleaner registers a CleanableReference to itself with a CleanupTask, and a daemon thread
     * named MlKitCleaner runs a DrainTask over the cleaner's queue and reference list. Because it
     * is a daemon thread, it does not keep the process alive.
     */
    override fun startReferenceCleaner(lookup: ComponentLookup): Any {
        val cleaner = ReferenceCleaner()
        val task = CleanupTask(1)
        val queue = cleaner.queue
        val references = cleaner.references
        references.add(CleanableReference(cleaner, queue, references, task))
        val drainTask = DrainTask(6, queue, references)
        val thread = Thread(drainTask, "MlKitCleaner")
        thread.isDaemon = true
        thread.start()
        return cleaner
    }

    override fun handleEvent(eventId: Int, payload: Any?) {
        when (eventId) {
            6, 7, 8 -> {
                (payload as Throwable?)
            }
        }
    }

    override fun h(binding: ViewDataBinding, layoutId: Int): y_2 {
        return z_2(binding, layoutId).c
    }

    /**
     * kind 10 prints as an empty string; every other kind uses the default Object text.
     */
    override fun toString(): String {
        return when (kind) {
            10 -> ""
            else -> super.toString()
        }
    }
}
