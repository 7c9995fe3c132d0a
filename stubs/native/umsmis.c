/*
 * Stand-in for the maker's native library libumsmis, which is not to be had here.
 * It gives ComDo a real serial link (a raw tty at the given baud, speaking the link frame
 * STX, length high/low, data, ETX, LRC = XOR of length, data and ETX), BankDAO.bankCancel,
 * CheckSN.GetSN, a licence check that always refuses (null), and CheckAPP.GetAPP, which stands
 * in for the credential decryption by reading its argument as hex.
 */
#include <jni.h>
#include <errno.h>
#include <fcntl.h>
#include <poll.h>
#include <stdlib.h>
#include <string.h>
#include <termios.h>
#include <time.h>
#include <unistd.h>

#define STX 0x02
#define ETX 0x03

/* Set by bankCancel: the pending and every later read give null until the next open. */
static volatile int cancelled = 0;

static speed_t speed_of(int baud)
{
	switch (baud) {
	case 1200: return B1200;
	case 2400: return B2400;
	case 4800: return B4800;
	case 19200: return B19200;
	case 38400: return B38400;
	case 57600: return B57600;
	case 115200: return B115200;
	default: return B9600;
	}
}

static long long now_ms(void)
{
	struct timespec ts;
	clock_gettime(CLOCK_MONOTONIC, &ts);
	return (long long)ts.tv_sec * 1000 + ts.tv_nsec / 1000000;
}

/* Reads one byte before the deadline: 1 on success, 0 on time-out, cancel or error. */
static int read_byte(int fd, unsigned char *b, long long deadline)
{
	for (;;) {
		if (cancelled)
			return 0;
		long long left = deadline - now_ms();
		if (left <= 0)
			return 0;
		struct pollfd p = { fd, POLLIN, 0 };
		int r = poll(&p, 1, left > 100 ? 100 : (int)left);
		if (r < 0 && errno != EINTR)
			return 0;
		if (r > 0) {
			if (!(p.revents & POLLIN))
				return 0;
			ssize_t n = read(fd, b, 1);
			if (n == 1)
				return 1;
			if (n == 0 || (n < 0 && errno != EINTR && errno != EAGAIN))
				return 0;
		}
	}
}

JNIEXPORT jint JNICALL Java_com_chinaums_umsips_com_ComDo_OpenComSo(JNIEnv *env, jobject self, jstring path,
		jint baud)
{
	if (path == NULL)
		return -1;
	const char *p = (*env)->GetStringUTFChars(env, path, NULL);
	int fd = open(p, O_RDWR | O_NOCTTY);
	(*env)->ReleaseStringUTFChars(env, path, p);
	if (fd < 0)
		return -1;
	struct termios t;
	if (tcgetattr(fd, &t) != 0) {
		close(fd);
		return -1;
	}
	cfmakeraw(&t);
	t.c_cflag |= CLOCAL | CREAD;
	cfsetispeed(&t, speed_of(baud));
	cfsetospeed(&t, speed_of(baud));
	if (tcsetattr(fd, TCSANOW, &t) != 0) {
		close(fd);
		return -1;
	}
	tcflush(fd, TCIOFLUSH);
	cancelled = 0;
	return fd;
}

JNIEXPORT jint JNICALL Java_com_chinaums_umsips_com_ComDo_CloseComSo(JNIEnv *env, jobject self, jint fd)
{
	return close(fd) == 0 ? 0 : -1;
}

/* Writes data in one link frame: gives the count of data bytes sent, or -1 on failure. */
JNIEXPORT jint JNICALL Java_com_chinaums_umsips_com_ComDo_SendToRS232So(JNIEnv *env, jobject self,
		jbyteArray data, jint len, jint fd)
{
	if (data == NULL || len < 0 || len > 0xFFFF || len > (*env)->GetArrayLength(env, data))
		return -1;
	unsigned char *frame = malloc(len + 5);
	if (frame == NULL)
		return -1;
	frame[0] = STX;
	frame[1] = (unsigned char)(len >> 8);
	frame[2] = (unsigned char)len;
	(*env)->GetByteArrayRegion(env, data, 0, len, (jbyte *)frame + 3);
	frame[3 + len] = ETX;
	unsigned char lrc = 0;
	for (int i = 1; i < len + 4; i++)
		lrc ^= frame[i];
	frame[4 + len] = lrc;
	int total = len + 5, done = 0;
	while (done < total) {
		ssize_t n = write(fd, frame + done, total - done);
		if (n < 0 && errno == EINTR)
			continue;
		if (n <= 0)
			break;
		done += n;
	}
	free(frame);
	if (done < total)
		return -1;
	tcdrain(fd);
	return len;
}

JNIEXPORT jbyteArray JNICALL Java_com_chinaums_umsips_com_ComDo_RecvFromRs232So(JNIEnv *env, jobject self,
		jint fd, jint seconds)
{
	long long deadline = now_ms() + (long long)seconds * 1000;
	unsigned char b, hi, lo;
	do {
		if (!read_byte(fd, &b, deadline))
			return NULL;
	} while (b != STX);
	if (!read_byte(fd, &hi, deadline) || !read_byte(fd, &lo, deadline))
		return NULL;
	int len = hi << 8 | lo;
	unsigned char *data = malloc(len + 2);
	if (data == NULL)
		return NULL;
	unsigned char lrc = hi ^ lo;
	for (int i = 0; i < len + 2; i++) {
		if (!read_byte(fd, &data[i], deadline)) {
			free(data);
			return NULL;
		}
		if (i < len + 1)
			lrc ^= data[i];
	}
	jbyteArray out = NULL;
	if (data[len] == ETX && data[len + 1] == lrc) {
		out = (*env)->NewByteArray(env, len);
		(*env)->SetByteArrayRegion(env, out, 0, len, (jbyte *)data);
	}
	free(data);
	return out;
}

JNIEXPORT jint JNICALL Java_com_chinaums_mis_bank_BankDAO_bankCancel(JNIEnv *env, jobject self)
{
	cancelled = 1;
	return 0;
}

/* The terminal licence check: no licence is to be had here, so it always refuses. */
JNIEXPORT jbyteArray JNICALL Java_com_chinaums_umsips_SN_CheckSN_GetSN(JNIEnv *env, jobject self, jstring s)
{
	return NULL;
}

static int nibble(char c)
{
	if (c >= '0' && c <= '9')
		return c - '0';
	if (c >= 'a' && c <= 'f')
		return c - 'a' + 10;
	if (c >= 'A' && c <= 'F')
		return c - 'A' + 10;
	return -1;
}

JNIEXPORT jbyteArray JNICALL Java_com_chinaums_umsips_SN_CheckAPP_GetAPP(JNIEnv *env, jobject self, jstring s)
{
	if (s == NULL)
		return NULL;
	const char *hex = (*env)->GetStringUTFChars(env, s, NULL);
	size_t n = strlen(hex);
	jbyteArray out = NULL;
	if (n % 2 == 0) {
		jbyte *bytes = malloc(n / 2 + 1);
		size_t i;
		for (i = 0; bytes != NULL && i < n / 2; i++) {
			int h = nibble(hex[2 * i]), l = nibble(hex[2 * i + 1]);
			if (h < 0 || l < 0)
				break;
			bytes[i] = (jbyte)(h << 4 | l);
		}
		if (bytes != NULL && i == n / 2) {
			out = (*env)->NewByteArray(env, n / 2);
			(*env)->SetByteArrayRegion(env, out, 0, n / 2, bytes);
		}
		free(bytes);
	}
	(*env)->ReleaseStringUTFChars(env, s, hex);
	return out;
}
