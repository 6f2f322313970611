/*
 * Stand-in for the native library "dialer-jni" that com.welrarel.dialer.AudioInterface loads
 * (the original cannot be had). It implements exactly the native methods AudioInterface declares:
 * - UDP on POSIX sockets; a handle is the socket's descriptor, -1 when it could not be opened.
 *   A socket waits at most RCV_TIMEOUT_MS for a datagram; rcvudp returns null on no data, so the
 *   callers' receive loops can see their stop flags.
 * - G.729 handed on to Debian's libbcg729, GSM 06.10 to libgsm1. PCM is 8 kHz 16-bit little-endian
 *   bytes, as the callers fill it (ByteBuffer LITTLE_ENDIAN).
 * - process(): the echo canceller, a plain pass-through of the recorded samples; open() needs no state.
 * - audioinit(): the server list / key string, the text of the environment variable DIALER_JNI_INIT,
 *   else a default built from loopback (see DEFAULT_INIT).
 * Build: gcc -shared -fPIC -I$JDK/include -I$JDK/include/linux -o libdialer-jni.so dialer-jni.c -lbcg729 -lgsm
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>
#include <pthread.h>
#include <netdb.h>
#include <sys/socket.h>
#include <sys/time.h>
#include <netinet/in.h>
#include <bcg729/encoder.h>
#include <bcg729/decoder.h>
#include <gsm.h>

#define RCV_TIMEOUT_MS 500
#define MAX_DATAGRAM 65535
#define PCM_FRAME_G729 80	/* samples in a 10 ms G.729 frame */
#define G729_FRAME 10	/* bytes of a G.729 speech frame */
#define G729_SID 2	/* bytes of a G.729 Annex B comfort-noise frame */
#define PCM_FRAME_GSM 160	/* samples in a 20 ms GSM frame */
#define GSM_FRAME 33

/* Positions the callers read after splitting on spaces: 0, 1 and 4.. hosts, 2 the key, 3 the public address. */
#define DEFAULT_INIT "127.0.0.1 127.0.0.1 127.0.0.1 127.0.0.1"

static bcg729EncoderChannelContextStruct *g729enc;
static bcg729DecoderChannelContextStruct *g729dec;
static gsm gsmenc, gsmdec;
static pthread_mutex_t codecLock = PTHREAD_MUTEX_INITIALIZER;

static void toSamples(const jbyte *in, int16_t *out, int n)
{
	for (int i = 0; i < n; i++)
		out[i] = (int16_t) ((uint8_t) in[2 * i] | ((uint8_t) in[2 * i + 1] << 8));
}

static void toBytes(const int16_t *in, jbyte *out, int n)
{
	for (int i = 0; i < n; i++) {
		out[2 * i] = (jbyte) (in[i] & 0xFF);
		out[2 * i + 1] = (jbyte) ((in[i] >> 8) & 0xFF);
	}
}

static jbyteArray newArray(JNIEnv *env, const void *data, int len)
{
	jbyteArray result = (*env)->NewByteArray(env, len);
	if (result != NULL && len > 0)
		(*env)->SetByteArrayRegion(env, result, 0, len, (const jbyte *) data);
	return result;
}

/* IPv4 address of host (a dotted address or a name); 0 on success. */
static int resolve(JNIEnv *env, jstring host, int port, struct sockaddr_in *addr)
{
	struct addrinfo hints, *res = NULL;
	const char *name;
	int rc;

	if (host == NULL)
		return -1;
	memset(&hints, 0, sizeof(hints));
	hints.ai_family = AF_INET;
	hints.ai_socktype = SOCK_DGRAM;
	name = (*env)->GetStringUTFChars(env, host, NULL);
	if (name == NULL)
		return -1;
	rc = getaddrinfo(name, NULL, &hints, &res);
	(*env)->ReleaseStringUTFChars(env, host, name);
	if (rc != 0 || res == NULL)
		return -1;
	memcpy(addr, res->ai_addr, sizeof(*addr));
	addr->sin_port = htons((uint16_t) port);
	freeaddrinfo(res);
	return 0;
}

static int newSocket(void)
{
	struct timeval tv = { RCV_TIMEOUT_MS / 1000, (RCV_TIMEOUT_MS % 1000) * 1000 };
	int fd = socket(AF_INET, SOCK_DGRAM, 0);
	if (fd >= 0)
		setsockopt(fd, SOL_SOCKET, SO_RCVTIMEO, &tv, sizeof(tv));
	return fd;
}

JNIEXPORT jbyteArray JNICALL Java_com_welrarel_dialer_AudioInterface_audioinit(JNIEnv *env, jclass cls)
{
	const char *init = getenv("DIALER_JNI_INIT");
	if (init == NULL || init[0] == '\0')
		init = DEFAULT_INIT;
	return newArray(env, init, (int) strlen(init));
}

JNIEXPORT jint JNICALL Java_com_welrarel_dialer_AudioInterface_openudp(JNIEnv *env, jclass cls,
		jstring remIP, jint remPort)
{
	struct sockaddr_in addr;
	int fd;

	if (resolve(env, remIP, remPort, &addr) != 0)
		return -1;
	fd = newSocket();
	if (fd >= 0 && connect(fd, (struct sockaddr *) &addr, sizeof(addr)) != 0) {
		close(fd);
		fd = -1;
	}
	return fd;
}

JNIEXPORT jint JNICALL Java_com_welrarel_dialer_AudioInterface_openudpserver(JNIEnv *env, jclass cls, jint port)
{
	struct sockaddr_in addr;
	int fd = newSocket();

	if (fd < 0)
		return -1;
	memset(&addr, 0, sizeof(addr));
	addr.sin_family = AF_INET;
	addr.sin_addr.s_addr = htonl(INADDR_ANY);
	addr.sin_port = htons((uint16_t) port);
	if (bind(fd, (struct sockaddr *) &addr, sizeof(addr)) != 0) {
		close(fd);
		return -1;
	}
	return fd;
}

JNIEXPORT jint JNICALL Java_com_welrarel_dialer_AudioInterface_closeudp(JNIEnv *env, jclass cls, jint handle)
{
	return close(handle);
}

/* Sends the first ulen bytes of buf (at most its length); to dest, or to the connected peer when dest is NULL. */
static void sendBytes(JNIEnv *env, jint handle, jbyteArray buf, jint ulen, const struct sockaddr_in *dest)
{
	jsize len;
	jbyte *data;

	if (buf == NULL || handle < 0)
		return;
	len = (*env)->GetArrayLength(env, buf);
	if (ulen < 0 || ulen > len)
		ulen = len;
	data = (*env)->GetByteArrayElements(env, buf, NULL);
	if (data == NULL)
		return;
	if (dest != NULL)
		sendto(handle, data, (size_t) ulen, 0, (const struct sockaddr *) dest, sizeof(*dest));
	else
		send(handle, data, (size_t) ulen, 0);
	(*env)->ReleaseByteArrayElements(env, buf, data, JNI_ABORT);
}

JNIEXPORT void JNICALL Java_com_welrarel_dialer_AudioInterface_sendudp1(JNIEnv *env, jclass cls, jint handle,
		jbyteArray buf, jint ulen, jstring remIP, jint remPort)
{
	struct sockaddr_in addr;
	if (resolve(env, remIP, remPort, &addr) == 0)
		sendBytes(env, handle, buf, ulen, &addr);
}

JNIEXPORT void JNICALL Java_com_welrarel_dialer_AudioInterface_sendudp(JNIEnv *env, jclass cls, jint handle,
		jbyteArray buf, jint ulen)
{
	sendBytes(env, handle, buf, ulen, NULL);
}

JNIEXPORT jbyteArray JNICALL Java_com_welrarel_dialer_AudioInterface_rcvudp(JNIEnv *env, jclass cls, jint handle)
{
	char *data = malloc(MAX_DATAGRAM);
	ssize_t n = data == NULL ? -1 : recv(handle, data, MAX_DATAGRAM, 0);
	jbyteArray result = n < 0 ? NULL : newArray(env, data, (int) n);
	free(data);
	return result;
}

JNIEXPORT void JNICALL Java_com_welrarel_dialer_AudioInterface_initCodec(JNIEnv *env, jclass cls)
{
	pthread_mutex_lock(&codecLock);
	if (g729enc != NULL)
		closeBcg729EncoderChannel(g729enc);
	if (g729dec != NULL)
		closeBcg729DecoderChannel(g729dec);
	g729enc = initBcg729EncoderChannel(0);
	g729dec = initBcg729DecoderChannel();
	pthread_mutex_unlock(&codecLock);
}

JNIEXPORT void JNICALL Java_com_welrarel_dialer_AudioInterface_initGSMCodec(JNIEnv *env, jclass cls)
{
	pthread_mutex_lock(&codecLock);
	if (gsmenc != NULL)
		gsm_destroy(gsmenc);
	if (gsmdec != NULL)
		gsm_destroy(gsmdec);
	gsmenc = gsm_create();
	gsmdec = gsm_create();
	pthread_mutex_unlock(&codecLock);
}

/*
 * G.729: each 80 samples (160 bytes) of buf give a 10-byte frame, e.g. 320 bytes -> 20.
 * The callers pass 0 or 1 as ulen (a transmit flag, not a length); the whole buffer is encoded either way.
 */
JNIEXPORT jbyteArray JNICALL Java_com_welrarel_dialer_AudioInterface_encode(JNIEnv *env, jclass cls,
		jbyteArray buf, jint ulen)
{
	int frames = buf == NULL ? 0 : (*env)->GetArrayLength(env, buf) / (2 * PCM_FRAME_G729);
	jbyte pcm[2 * PCM_FRAME_G729];
	int16_t samples[PCM_FRAME_G729];
	uint8_t *out = calloc((size_t) frames + 1, G729_FRAME);
	int pos = 0;
	jbyteArray result;

	pthread_mutex_lock(&codecLock);
	for (int i = 0; i < frames && g729enc != NULL; i++) {
		uint8_t length = 0;
		(*env)->GetByteArrayRegion(env, buf, i * 2 * PCM_FRAME_G729, 2 * PCM_FRAME_G729, pcm);
		toSamples(pcm, samples, PCM_FRAME_G729);
		bcg729Encoder(g729enc, samples, out + pos, &length);
		pos += length;
	}
	pthread_mutex_unlock(&codecLock);
	result = newArray(env, out, pos);
	free(out);
	return result;
}

/*
 * G.729: the first blen bytes of buf in 10-byte frames (a trailing 2-byte frame is comfort noise),
 * 160 PCM bytes each. ulen is what the callers pass as the lost-frame flag: 1 for the filler frames
 * of a lost packet (CallHandler.handleBundledPackets), which the decoder conceals; 0 otherwise.
 */
JNIEXPORT jbyteArray JNICALL Java_com_welrarel_dialer_AudioInterface_decode(JNIEnv *env, jclass cls,
		jbyteArray buf, jint blen, jint ulen)
{
	int len = buf == NULL ? 0 : (*env)->GetArrayLength(env, buf);
	int frames, sid;
	jbyte *in;
	jbyte *out;
	int16_t samples[PCM_FRAME_G729];
	jbyteArray result;

	if (blen < 0 || blen > len)
		blen = len;
	frames = blen / G729_FRAME;
	sid = blen % G729_FRAME == G729_SID;
	in = malloc((size_t) blen + 1);
	out = malloc((size_t) (frames + sid) * 2 * PCM_FRAME_G729 + 1);
	if (blen > 0)
		(*env)->GetByteArrayRegion(env, buf, 0, blen, in);
	pthread_mutex_lock(&codecLock);
	for (int i = 0; i < frames + sid && g729dec != NULL; i++) {
		int last = i == frames;
		bcg729Decoder(g729dec, (uint8_t *) in + i * G729_FRAME, last ? G729_SID : G729_FRAME,
				ulen != 0, last, 0, samples);
		toBytes(samples, out + i * 2 * PCM_FRAME_G729, PCM_FRAME_G729);
	}
	pthread_mutex_unlock(&codecLock);
	result = newArray(env, out, (frames + sid) * 2 * PCM_FRAME_G729);
	free(in);
	free(out);
	return result;
}

/* GSM 06.10: each 160 samples (320 bytes) of buf give a 33-byte frame. */
JNIEXPORT jbyteArray JNICALL Java_com_welrarel_dialer_AudioInterface_encodeGSM(JNIEnv *env, jclass cls,
		jbyteArray buf)
{
	int frames = buf == NULL ? 0 : (*env)->GetArrayLength(env, buf) / (2 * PCM_FRAME_GSM);
	jbyte pcm[2 * PCM_FRAME_GSM];
	gsm_signal samples[PCM_FRAME_GSM];
	gsm_byte *out = malloc((size_t) frames * GSM_FRAME + 1);
	jbyteArray result;

	pthread_mutex_lock(&codecLock);
	for (int i = 0; i < frames && gsmenc != NULL; i++) {
		(*env)->GetByteArrayRegion(env, buf, i * 2 * PCM_FRAME_GSM, 2 * PCM_FRAME_GSM, pcm);
		toSamples(pcm, samples, PCM_FRAME_GSM);
		gsm_encode(gsmenc, samples, out + i * GSM_FRAME);
	}
	pthread_mutex_unlock(&codecLock);
	result = newArray(env, out, gsmenc != NULL ? frames * GSM_FRAME : 0);
	free(out);
	return result;
}

/* GSM 06.10: the first ulen bytes of buf in 33-byte frames, 320 PCM bytes each; a frame that is no GSM frame plays as silence. */
JNIEXPORT jbyteArray JNICALL Java_com_welrarel_dialer_AudioInterface_decodeGSM(JNIEnv *env, jclass cls,
		jbyteArray buf, jint ulen)
{
	int len = buf == NULL ? 0 : (*env)->GetArrayLength(env, buf);
	int frames;
	gsm_byte frame[GSM_FRAME];
	gsm_signal samples[PCM_FRAME_GSM];
	jbyte *out;
	jbyteArray result;

	if (ulen < 0 || ulen > len)
		ulen = len;
	frames = ulen / GSM_FRAME;
	out = malloc((size_t) frames * 2 * PCM_FRAME_GSM + 1);
	pthread_mutex_lock(&codecLock);
	for (int i = 0; i < frames; i++) {
		(*env)->GetByteArrayRegion(env, buf, i * GSM_FRAME, GSM_FRAME, (jbyte *) frame);
		if (gsmdec == NULL || gsm_decode(gsmdec, frame, samples) != 0)
			memset(samples, 0, sizeof(samples));
		toBytes(samples, out + i * 2 * PCM_FRAME_GSM, PCM_FRAME_GSM);
	}
	pthread_mutex_unlock(&codecLock);
	result = newArray(env, out, frames * 2 * PCM_FRAME_GSM);
	free(out);
	return result;
}

/* The pass-through echo canceller keeps no state, so opening its stream sets nothing up. */
JNIEXPORT void JNICALL Java_com_welrarel_dialer_AudioInterface_open(JNIEnv *env, jobject self,
		jint ioFreq, jint port, jint blockSize)
{
}

/* Echo canceller as a plain pass-through: the first length recorded samples, aplay unused. */
JNIEXPORT jshortArray JNICALL Java_com_welrarel_dialer_AudioInterface_process(JNIEnv *env, jobject self,
		jshortArray arec, jshortArray aplay, jint length)
{
	int len = arec == NULL ? 0 : (*env)->GetArrayLength(env, arec);
	jshort *samples;
	jshortArray result;

	if (arec == NULL)
		return NULL;
	if (length < 0 || length > len)
		length = len;
	result = (*env)->NewShortArray(env, length);
	samples = (*env)->GetShortArrayElements(env, arec, NULL);
	if (result != NULL && samples != NULL)
		(*env)->SetShortArrayRegion(env, result, 0, length, samples);
	if (samples != NULL)
		(*env)->ReleaseShortArrayElements(env, arec, samples, JNI_ABORT);
	return result;
}
