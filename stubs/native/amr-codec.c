/*
 * The amr-codec library that AmrEncoder and AmrDecoder load, which can't be had: a small JNI layer
 * that hands on to Debian's opencore-amrnb codec. One frame is 160 samples, 20 ms at 8 kHz.
 */
#include <jni.h>
#include <string.h>
#include <opencore-amrnb/interf_enc.h>
#include <opencore-amrnb/interf_dec.h>

#define FRAME_SAMPLES 160
#define MAX_FRAME_BYTES 32
#define MODE_DTX 8             /* AmrEncoder.Mode.MRDTX's ordinal */

/* Bytes of a speech frame in each mode, header byte included; DTX frames are no larger. */
static const int frameBytes[] = { 13, 14, 16, 18, 20, 21, 27, 32 };

static void *encoder;
static int encoderDtx;
static void *decoder;

JNIEXPORT void JNICALL
Java_com_quadania_utils_AmrEncoder_init(JNIEnv *env, jclass cls, jint mode)
{
    if (encoder != NULL) {
        Encoder_Interface_exit(encoder);
    }
    encoderDtx = mode == MODE_DTX;
    encoder = Encoder_Interface_init(encoderDtx);
}

JNIEXPORT jint JNICALL
Java_com_quadania_utils_AmrEncoder_encode(JNIEnv *env, jclass cls, jint mode, jshortArray pcm, jbyteArray out)
{
    if (encoder == NULL || mode < 0 || mode > 7
            || (*env)->GetArrayLength(env, pcm) < FRAME_SAMPLES
            || (*env)->GetArrayLength(env, out) < frameBytes[mode]) {
        return -1;
    }
    short speech[FRAME_SAMPLES];
    unsigned char frame[MAX_FRAME_BYTES];
    (*env)->GetShortArrayRegion(env, pcm, 0, FRAME_SAMPLES, speech);
    int bytes = Encoder_Interface_Encode(encoder, (enum Mode) mode, speech, frame, 0);
    (*env)->SetByteArrayRegion(env, out, 0, bytes, (const jbyte *) frame);
    return bytes;
}

JNIEXPORT void JNICALL
Java_com_quadania_utils_AmrEncoder_reset(JNIEnv *env, jclass cls)
{
    if (encoder != NULL) {
        Encoder_Interface_exit(encoder);
        encoder = Encoder_Interface_init(encoderDtx);
    }
}

JNIEXPORT void JNICALL
Java_com_quadania_utils_AmrEncoder_exit(JNIEnv *env, jclass cls)
{
    if (encoder != NULL) {
        Encoder_Interface_exit(encoder);
        encoder = NULL;
    }
}

JNIEXPORT void JNICALL
Java_com_quadania_utils_AmrDecoder_init(JNIEnv *env, jclass cls)
{
    if (decoder != NULL) {
        Decoder_Interface_exit(decoder);
    }
    decoder = Decoder_Interface_init();
}

JNIEXPORT jint JNICALL
Java_com_quadania_utils_AmrDecoder_decode(JNIEnv *env, jclass cls, jbyteArray in, jshortArray pcm)
{
    jsize length = (*env)->GetArrayLength(env, in);
    if (decoder == NULL || length == 0 || (*env)->GetArrayLength(env, pcm) < FRAME_SAMPLES) {
        return -1;
    }
    /* A short frame is padded, so the decoder never reads past what it was given. */
    unsigned char frame[MAX_FRAME_BYTES] = { 0 };
    short speech[FRAME_SAMPLES];
    (*env)->GetByteArrayRegion(env, in, 0, length < MAX_FRAME_BYTES ? length : MAX_FRAME_BYTES, (jbyte *) frame);
    Decoder_Interface_Decode(decoder, frame, speech, 0);
    (*env)->SetShortArrayRegion(env, pcm, 0, FRAME_SAMPLES, speech);
    return FRAME_SAMPLES;
}

JNIEXPORT void JNICALL
Java_com_quadania_utils_AmrDecoder_exit(JNIEnv *env, jclass cls)
{
    if (decoder != NULL) {
        Decoder_Interface_exit(decoder);
        decoder = NULL;
    }
}
