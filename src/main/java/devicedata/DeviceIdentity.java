/*
 * Holds one of several unrelated payloads, and the int kind set at construction decides how count,
 * data and extra are read. An encoded string is decoded with ff_2.a, decrypted and parsed as JSON
 * into a kind-0 identity: data is the id, count is the version length and extra is a status code.
 * Kind 3 keeps key/value pairs in a growing flat array, and writeEntries writes a map followed by
 * a list of byte arrays. Kinds 1 and 5 wrap a log builder that toEncodedBytes serializes, and kind
 * 2 runs as a guarded action that schedules a job.
 */
package devicedata;

import proto.ProtoContext;

import android.text.TextUtils;

import anet.channel.bytes.ByteArray;

import com.google.android.gms.common.Feature;
import com.google.android.gms.internal.mlkit_vision_face_bundled.a0_2;
import com.google.android.gms.internal.mlkit_vision_face_bundled.bf_2;
import com.google.android.gms.internal.mlkit_vision_face_bundled.cf_2;
import com.google.android.gms.internal.mlkit_vision_face_bundled.eg_2;
import com.google.android.gms.internal.mlkit_vision_face_bundled.ff_2;
import com.google.android.gms.internal.mlkit_vision_face_bundled.qb_2;
import com.google.android.gms.internal.mlkit_vision_face_bundled.y_2;
import com.google.android.gms.internal.mlkit_vision_face_bundled.z_2;

import crypto.CipherKeys;
import crypto.Decryptor;

import encoding.BaseEncoder;
import encoding.EncoderException;
import encoding.MessageEncoder;

import event.LogEventBuilder;

import jobs.JobContext;

import logging.FallbackEncoder;
import logging.LogEncoderConfig;
import logging.LogEvent;
import logging.LogOptions;
import logging.ProtoWriter;

import output.EntryWriter;

import runner.JobRunner;

import sync.GuardedAction;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class DeviceIdentity implements GuardedAction {
    /**
     * Set at construction and never changed; toEncodedBytes branches on 1 versus any other value,
     * and the int constructor branches on 3, 4 and 6.
     */
    public final int kind;
    /**
     * Meaning depends on kind: the entry count for kind 3, the version length for kind 0, a value
     * passed in for kinds 1, 2 and 5, and -1 for kind 6.
     */
    public int count;
    public Object data;
    public Object extra;

    /**
     * Decodes and decrypts the payload, then reads the identity from its JSON.
     */
    public static DeviceIdentity parseEncoded(String encoded) {
        String decoded;
        // Null or empty input yields null, and any decode or decrypt failure leaves decoded empty,
        // so the method also returns null.
        if (TextUtils.isEmpty(encoded)) {
            decoded = null;
        } else {
            decoded = "";
            try {
                byte[] decodeKey = CipherKeys.key();
                byte[] data = ff_2.a(encoded.getBytes());
                Decryptor des = new Decryptor();
                // The same key bytes are passed as both arguments to init.
                des.init(decodeKey, decodeKey);
                byte[] decodeData = des.decrypt(data);
                // new String uses the platform default charset.
                decoded = new String(decodeData);
            } catch (Exception ignored) {
            }
        }
        if (TextUtils.isEmpty(decoded)) {
            return null;
        }

        DeviceIdentity permissionInfo = null;
        try {
            JSONObject jsonData = new JSONObject(decoded);
            Iterator<String> it = jsonData.keys();
            // version ends up as the string value of the last key, in the JSON iterator's order,
            // that matches neither decoded name; with no such key it stays "0".
            String version = "0";
            while (it.hasNext()) {
                String key = it.next();
                String dataKey = new String(ff_2.a("ZGV2aWNlaWQ=".getBytes()));
                if (!dataKey.equals(key)) {
                    String numberKey = new String(ff_2.a("dmVy".getBytes()));
                    if (numberKey.equals(key)) {
                        continue;
                    }
                    version = jsonData.optString(key, "0");
                }
            }

            String dataKey = new String(ff_2.a("ZGV2aWNlaWQ=".getBytes()));
            // getString throws JSONException when the id entry is missing, and so does getInt
            // below when its entry is missing or not numeric; the catch turns either case into a
            // null result.
            String did = jsonData.getString(dataKey);
            String numberKey = new String(ff_2.a("dmVy".getBytes()));
            // Only checks that the entry is present and numeric
            jsonData.getInt(numberKey);
            DeviceIdentity parsed = fromIdAndVersion(did, version);
            if (parsed != null) {
                // fromIdAndVersion leaves extra null when the version has 14 or more characters,
                // so such versions get status "O"; shorter ones keep the version as extra, e.g.
                // version "3" gives count 1 and extra "3".
                if (parsed.count >= 14) {
                    parsed.extra = "O";
                } else if (TextUtils.isEmpty((String) parsed.extra)) {
                    parsed.extra = "0";
                }
                permissionInfo = parsed;
            }
        } catch (JSONException ignored) {
        }
        return permissionInfo;
    }

    /**
     * Kind 3 starts with room for four key/value pairs, kind 6 with two empty byte-array lists and
     * count -1, kind 4 leaves every field at its default, and all other kinds start at count 0.
     */
    public DeviceIdentity(int kind) {
        this.kind = kind;
        switch (kind) {
            case 3:
                this.data = new Object[8];
                this.count = 0;
                break;
            case 4:
                break;
            case 6:
                this.count = -1;
                this.data = new ArrayList<ByteArray>();
                this.extra = new ArrayList<ByteArray>();
                break;
            default:
                this.count = 0;
                break;
        }
    }

    /**
     * Returns null for an empty id; otherwise count is the version length (0 for an empty
     * version), and extra is set only when that length is under 14, to the version or to "0" when
     * it is empty.
     */
    public static DeviceIdentity fromIdAndVersion(String did, String version) {
        if (!TextUtils.isEmpty(did)) {
            DeviceIdentity permissionInfo = new DeviceIdentity(0);
            permissionInfo.data = did;
            int length = 0;
            if (!TextUtils.isEmpty(version)) {
                length = version.length();
            }
            permissionInfo.count = length;
            if (length < 14) {
                permissionInfo.extra = TextUtils.isEmpty(version) ? "0" : version;
            }
            return permissionInfo;
        }

        return null;
    }

    /**
     * Writes count and data as a map, then writes each byte array in extra at the given position
     * under field numbers 1, 2 and so on; returns one past the last number used, e.g. two arrays
     * are written as 1 and 2 and 3 is returned, while an empty list returns 1.
     */
    public final int writeEntries(EntryWriter writer, int position) {
        writer.writeMap(count, (Map) data);
        ArrayList<ByteArray> descriptorBytes = (ArrayList<ByteArray>) extra;
        int indexedFieldNumber = 1;
        for (ByteArray bytes : descriptorBytes) {
            writer.writeBytes(indexedFieldNumber, position, bytes);
            indexedFieldNumber++;
        }
        return indexedFieldNumber;
    }

    /**
     * Appends a pair to the kind-3 flat array, with the key at index 2*count and the value right
     * after it, growing the array first when 2*(count+1) exceeds its length.
     */
    public final void addEntry(String key, Feature value) {
        int newCount = this.count + 1;
        Object[] oldData = (Object[]) this.data;
        int oldLength = oldData.length;
        if ((newCount << 1) > oldLength) {
            int newLength = newCount << 1;
            // A negative doubled count means the int shift overflowed.
            if (newLength < 0) {
                throw new AssertionError("cannot store more than MAX_VALUE elements");
            } else {
                // The array grows by half plus one, or to the next power of two at or above the
                // needed length when that is larger; e.g. length 8 holding four pairs needs 10 for
                // a fifth pair and grows to 13.
                int grow = oldLength + (oldLength >> 1) + 1;
                newLength = grow < newLength ? Integer.highestOneBit(newLength - 1) << 1 : grow;
                // If the growth arithmetic overflowed, the array is capped at Integer.MAX_VALUE
                // slots.
                if (newLength < 0) {
                    newLength = 0x7FFFFFFF;
                }

                this.data = Arrays.copyOf(oldData, newLength);
            }
        }

        Object[] newData = (Object[]) this.data;
        oldLength = this.count << 1;
        newData[oldLength] = key;
        newData[oldLength + 1] = value;
        this.count = newCount;
    }

    /**
     * Serializes the wrapped log builder: kind 1 uses the a0_2/eg_2 encoder set and every other
     * kind uses the LogEncoderConfig set, with the same steps in both branches.
     */
    public final byte[] toEncodedBytes() {
        switch (kind) {
            case 1: {
                eg_2 config = eg_2.c;
                a0_2 builder = (a0_2) data;
                ((bf_2) extra).h = false;
                bf_2 options = (bf_2) extra;
                options.f = Boolean.FALSE;
                builder.c = new cf_2(options);
                try {
                    // Never taken; keeps the catch clause below legal
                    if (false) {
                        throw (UnsupportedEncodingException) null;
                    }
                    eg_2.e();
                    qb_2 logEvent = new qb_2(builder);
                    a0_2 encoders = new a0_2();
                    encoders.c = new HashMap<>();
                    encoders.d = new HashMap<>();
                    encoders.e = a0_2.f;
                    config.c(encoders);
                    // The writer gets its own copies of the registries; the qb_2 encoder is looked
                    // up in the copy, and a missing encoder raises EncoderException.
                    HashMap objectEncoders = new HashMap<>((HashMap) encoders.c);
                    HashMap valueEncoders = new HashMap<>((HashMap) encoders.d);
                    y_2 fallback = (y_2) encoders.e;
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    try {
                        z_2 writer = new z_2(stream, objectEncoders, valueEncoders, fallback);
                        BaseEncoder encoder = (MessageEncoder) objectEncoders.get(qb_2.class);
                        if (encoder == null) {
                            throw new EncoderException("No encoder for ".concat(String.valueOf(qb_2.class)));
                        }
                        encoder.encode(logEvent, writer);
                    } catch (IOException ignored) {
                    }
                    // An IOException during encoding is swallowed, so whatever bytes already
                    // reached the stream are returned.
                    return stream.toByteArray();
                } catch (UnsupportedEncodingException e) {
                    throw new UnsupportedOperationException("Failed to covert logging to UTF-8 byte array", e);
                }
            }
            default: {
                LogEncoderConfig config = LogEncoderConfig.instance;
                LogEventBuilder builder = (LogEventBuilder) data;
                ((bf_2) extra).h = false;
                bf_2 options = (bf_2) extra;
                options.f = Boolean.FALSE;
                builder.options = new LogOptions(options);
                try {
                    // Never taken; keeps the catch clause below legal
                    if (false) {
                        throw (UnsupportedEncodingException) null;
                    }
                    LogEncoderConfig.ensureInitialized();
                    LogEvent logEvent = new LogEvent(builder);
                    // The context is filled by configure before its encoder maps and fallback are
                    // read.
                    ProtoContext encoders = new ProtoContext(15);
                    config.configure(encoders);
                    HashMap objectEncoders = new HashMap<>((HashMap) encoders.objectEncoders);
                    HashMap valueEncoders = new HashMap<>((HashMap) encoders.valueEncoders);
                    FallbackEncoder fallback = (FallbackEncoder) encoders.fallbackEncoder;
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    try {
                        ProtoWriter writer = new ProtoWriter(stream, objectEncoders, valueEncoders, fallback);
                        // Only the encoder registered for LogEvent is looked up here; the writer
                        // gets the copied maps and fallback for the rest.
                        BaseEncoder encoder = (MessageEncoder) objectEncoders.get(LogEvent.class);
                        if (encoder == null) {
                            throw new EncoderException("No encoder for ".concat(String.valueOf(LogEvent.class)));
                        }
                        encoder.encode(logEvent, writer);
                    } catch (IOException ignored) {
                    }
                    return stream.toByteArray();
                } catch (UnsupportedEncodingException e) {
                    throw new UnsupportedOperationException("Failed to covert logging to UTF-8 byte array", e);
                }
            }
        }
    }

    /**
     * Uses the runner and job set by the kind-2 constructor and schedules the job on the runner's
     * scheduler with count + 1 and false; always returns null.
     */
    @Override
    public final Object execute() {
        JobRunner owner = (JobRunner) this.data;
        JobContext task = (JobContext) this.extra;
        int count = this.count;
        ProtoContext linear = (ProtoContext) owner.scheduler;
        linear.schedule(task, count + 1, false);
        return null;
    }

    /**
     * Kind 1 wraps an a0_2 builder with fresh bf_2 options for toEncodedBytes; eg_2.e() is called
     * before count is stored.
     */
    public DeviceIdentity(a0_2 key, int value) {
        kind = 1;
        extra = new bf_2();
        data = key;
        eg_2.e();
        count = value;
    }

    /**
     * Kind 5 wraps a LogEventBuilder with fresh bf_2 options and makes sure the encoder config is
     * initialized; toEncodedBytes takes its default branch.
     */
    public DeviceIdentity(LogEventBuilder key, int value) {
        kind = 5;
        extra = new bf_2();
        data = key;
        LogEncoderConfig.ensureInitialized();
        count = value;
    }

    /**
     * Kind 2 supplies the runner, job and count that execute uses.
     */
    public DeviceIdentity(JobRunner key, JobContext authorized, int value) {
        kind = 2;
        data = key;
        extra = authorized;
        count = value;
    }
}
