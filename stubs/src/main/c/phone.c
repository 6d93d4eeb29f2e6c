/* Stand-in for the app's native libphone.so (Mp3ToPcmConverter's MP3/Opus decoder): a JNI shim over Debian's libmpg123 and libopus. */
#include <jni.h>
#include <stdlib.h>
#include <mpg123.h>
#include <opus/opus.h>

/* The PCM goes to the speech socket at 16000 Hz (RealRecognitionService); the recorder streams mono. */
#define OPUS_RATE 16000
#define OPUS_CHANNELS 1
/* The longest Opus packet: 120 ms. */
#define OPUS_MAX_SAMPLES (OPUS_RATE * 120 / 1000)

static mpg123_handle *mh;
static OpusDecoder *od;

static jbyteArray toArray(JNIEnv *env, const void *data, size_t size) {
    jbyteArray out = (*env)->NewByteArray(env, (jsize) size);
    if (out != NULL && size > 0) (*env)->SetByteArrayRegion(env, out, 0, (jsize) size, data);
    return out;
}

/* The MP3 data is one stream across calls: each call feeds the next bytes and gets the PCM decoded so far. */
JNIEXPORT jbyteArray JNICALL
Java_com_tortalix_mmcp_util_Mp3ToPcmConverter_decodeMp3ToPcm(JNIEnv *env, jobject self, jbyteArray mp3Data) {
    if (mh == NULL) {
        const long *rates;
        size_t count, i;
        mpg123_init();
        mh = mpg123_new(NULL, NULL);
        if (mh == NULL) return NULL;
        /* 16-bit output at the stream's own rate and channels. */
        mpg123_format_none(mh);
        mpg123_rates(&rates, &count);
        for (i = 0; i < count; i++) mpg123_format(mh, rates[i], MPG123_MONO | MPG123_STEREO, MPG123_ENC_SIGNED_16);
        if (mpg123_open_feed(mh) != MPG123_OK) {
            mpg123_delete(mh);
            mh = NULL;
            return NULL;
        }
    }
    jsize inSize = (*env)->GetArrayLength(env, mp3Data);
    jbyte *in = (*env)->GetByteArrayElements(env, mp3Data, NULL);
    size_t cap = 65536, used = 0, done;
    unsigned char *pcm = malloc(cap);
    int ret = mpg123_feed(mh, (const unsigned char *) in, inSize);
    (*env)->ReleaseByteArrayElements(env, mp3Data, in, JNI_ABORT);
    while (ret != MPG123_ERR) {
        if (cap - used < 16384) pcm = realloc(pcm, cap *= 2);
        ret = mpg123_read(mh, pcm + used, cap - used, &done);
        used += done;
        if (ret == MPG123_NEED_MORE) break;
    }
    jbyteArray out = ret == MPG123_ERR ? NULL : toArray(env, pcm, used);
    free(pcm);
    return out;
}

/* One queue entry holds one raw Opus packet (one audio frame's payload, or one notification on FFF5). */
JNIEXPORT jbyteArray JNICALL
Java_com_tortalix_mmcp_util_Mp3ToPcmConverter_decodeRawOpusPackets(JNIEnv *env, jobject self, jbyteArray opusData) {
    opus_int16 pcm[OPUS_MAX_SAMPLES * OPUS_CHANNELS];
    int err, samples;
    if (od == NULL) {
        od = opus_decoder_create(OPUS_RATE, OPUS_CHANNELS, &err);
        if (err != OPUS_OK) od = NULL;
    }
    jsize inSize = (*env)->GetArrayLength(env, opusData);
    jbyte *in = (*env)->GetByteArrayElements(env, opusData, NULL);
    samples = od == NULL ? -1 : opus_decode(od, (const unsigned char *) in, inSize, pcm, OPUS_MAX_SAMPLES, 0);
    (*env)->ReleaseByteArrayElements(env, opusData, in, JNI_ABORT);
    return toArray(env, pcm, samples < 0 ? 0 : (size_t) samples * OPUS_CHANNELS * sizeof(opus_int16));
}
