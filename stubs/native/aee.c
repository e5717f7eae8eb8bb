/*
 * Stand-in for libaee.so, the AMR-NB codec behind com.zm.aee.AEEAmrEncoder and
 * com.zm.aee.AEEAmrDecoder, doing the work through Debian's libopencore-amrnb.
 * - Handles are indexes (from 1) into a table of codec states; 0 means "not created" to Java.
 * - amrencEncode: the Java MR constants 1..8 are opencore's modes MR475..MR122 (0..7); one
 *   160-sample frame (320 bytes of 16-bit PCM, from pcm[offset], short input padded with
 *   silence) in, one AMR frame with its header byte out in res; returns its length.
 * - amrdecDecode: one AMR frame (header byte first) in, 160 samples (320 bytes) out; returns 320.
 * Build: gcc -shared -fPIC -I$JAVA_HOME/include -I$JAVA_HOME/include/linux
 *   -I/usr/include/opencore-amrnb stubs/native/aee.c -o libaee.so -lopencore-amrnb
 */
#include <jni.h>
#include <pthread.h>
#include <string.h>

#include <interf_enc.h>
#include <interf_dec.h>

#define FRAME_SAMPLES 160
#define FRAME_BYTES (FRAME_SAMPLES * 2)
#define MAX_AMR_FRAME 32
#define MAX_STATES 64

static void *enc_states[MAX_STATES];
static void *dec_states[MAX_STATES];
static pthread_mutex_t table_lock = PTHREAD_MUTEX_INITIALIZER;

/* Stores state in the first free slot and returns its index + 1, or 0 when the table is full. */
static int table_put(void **table, void *state)
{
	int i, handle = 0;
	pthread_mutex_lock(&table_lock);
	for (i = 0; i < MAX_STATES; i++) {
		if (table[i] == NULL) {
			table[i] = state;
			handle = i + 1;
			break;
		}
	}
	pthread_mutex_unlock(&table_lock);
	return handle;
}

static void *table_get(void **table, int handle)
{
	void *state = NULL;
	if (handle < 1 || handle > MAX_STATES)
		return NULL;
	pthread_mutex_lock(&table_lock);
	state = table[handle - 1];
	pthread_mutex_unlock(&table_lock);
	return state;
}

static void *table_take(void **table, int handle)
{
	void *state = NULL;
	if (handle < 1 || handle > MAX_STATES)
		return NULL;
	pthread_mutex_lock(&table_lock);
	state = table[handle - 1];
	table[handle - 1] = NULL;
	pthread_mutex_unlock(&table_lock);
	return state;
}

JNIEXPORT jint JNICALL Java_com_zm_aee_AEEAmrEncoder_amrencInit(JNIEnv *env, jobject thiz)
{
	void *state = Encoder_Interface_init(0);
	int handle;
	if (state == NULL)
		return 0;
	handle = table_put(enc_states, state);
	if (handle == 0)
		Encoder_Interface_exit(state);
	return handle;
}

JNIEXPORT jint JNICALL Java_com_zm_aee_AEEAmrEncoder_amrencEncode(JNIEnv *env, jobject thiz,
		jint handle, jint type, jbyteArray pcm, jint offset, jint size, jbyteArray res)
{
	void *state = table_get(enc_states, handle);
	short speech[FRAME_SAMPLES];
	unsigned char out[MAX_AMR_FRAME];
	int bytes = size < FRAME_BYTES ? size : FRAME_BYTES;
	int len;

	if (state == NULL || type < 1 || type > 8 || bytes <= 0)
		return 0;
	memset(speech, 0, sizeof(speech));
	/* 16-bit little-endian PCM, as AudioRecord gives it, copied as the machine's shorts. */
	(*env)->GetByteArrayRegion(env, pcm, offset, bytes, (jbyte *)speech);
	if ((*env)->ExceptionCheck(env))
		return 0;
	len = Encoder_Interface_Encode(state, (enum Mode)(type - 1), speech, out, 0);
	if (len <= 0)
		return 0;
	(*env)->SetByteArrayRegion(env, res, 0, len, (const jbyte *)out);
	if ((*env)->ExceptionCheck(env))
		return 0;
	return len;
}

JNIEXPORT jint JNICALL Java_com_zm_aee_AEEAmrEncoder_amrencExit(JNIEnv *env, jobject thiz, jint handle)
{
	void *state = table_take(enc_states, handle);
	if (state == NULL)
		return -1;
	Encoder_Interface_exit(state);
	return 0;
}

JNIEXPORT jint JNICALL Java_com_zm_aee_AEEAmrDecoder_amrdecInit(JNIEnv *env, jobject thiz)
{
	void *state = Decoder_Interface_init();
	int handle;
	if (state == NULL)
		return 0;
	handle = table_put(dec_states, state);
	if (handle == 0)
		Decoder_Interface_exit(state);
	return handle;
}

JNIEXPORT jint JNICALL Java_com_zm_aee_AEEAmrDecoder_amrdecDecode(JNIEnv *env, jobject thiz,
		jint handle, jbyteArray in, jint size, jbyteArray out)
{
	void *state = table_get(dec_states, handle);
	unsigned char frame[MAX_AMR_FRAME];
	short speech[FRAME_SAMPLES];
	int bytes = size < MAX_AMR_FRAME ? size : MAX_AMR_FRAME;

	if (state == NULL || bytes <= 0)
		return 0;
	memset(frame, 0, sizeof(frame));
	(*env)->GetByteArrayRegion(env, in, 0, bytes, (jbyte *)frame);
	if ((*env)->ExceptionCheck(env))
		return 0;
	Decoder_Interface_Decode(state, frame, speech, 0);
	(*env)->SetByteArrayRegion(env, out, 0, FRAME_BYTES, (const jbyte *)speech);
	if ((*env)->ExceptionCheck(env))
		return 0;
	return FRAME_BYTES;
}

JNIEXPORT jint JNICALL Java_com_zm_aee_AEEAmrDecoder_amrdecExit(JNIEnv *env, jobject thiz, jint handle)
{
	void *state = table_take(dec_states, handle);
	if (state == NULL)
		return -1;
	Decoder_Interface_exit(state);
	return 0;
}
