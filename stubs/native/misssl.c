/*
 * Stand-in for the maker's native library libmisssl, which is not to be had here: the TLS link to
 * the bank host, with OpenSSL. It checks the server against the PEM file it is given (chain and
 * host name), writes the frame it is handed and reads back a 2-byte length and that many bytes,
 * each read and write waiting at most the given milliseconds.
 */
#include <jni.h>
#include <arpa/inet.h>
#include <netdb.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <sys/time.h>
#include <unistd.h>
#include <openssl/ssl.h>
#include <openssl/x509v3.h>

static int connect_tcp(const char *host, int port, int wait_ms)
{
	char service[16];
	struct addrinfo hints, *res, *ai;
	memset(&hints, 0, sizeof hints);
	hints.ai_socktype = SOCK_STREAM;
	snprintf(service, sizeof service, "%d", port);
	if (getaddrinfo(host, service, &hints, &res) != 0)
		return -1;
	int fd = -1;
	for (ai = res; ai != NULL && fd < 0; ai = ai->ai_next) {
		fd = socket(ai->ai_family, ai->ai_socktype, ai->ai_protocol);
		if (fd < 0)
			continue;
		struct timeval tv = { wait_ms / 1000, wait_ms % 1000 * 1000 };
		setsockopt(fd, SOL_SOCKET, SO_RCVTIMEO, &tv, sizeof tv);
		setsockopt(fd, SOL_SOCKET, SO_SNDTIMEO, &tv, sizeof tv);
		if (connect(fd, ai->ai_addr, ai->ai_addrlen) != 0) {
			close(fd);
			fd = -1;
		}
	}
	freeaddrinfo(res);
	return fd;
}

static int read_full(SSL *ssl, unsigned char *buf, int n)
{
	int done = 0;
	while (done < n) {
		int r = SSL_read(ssl, buf + done, n - done);
		if (r <= 0)
			return -1;
		done += r;
	}
	return 0;
}

static jbyteArray exchange(JNIEnv *env, const char *host, int port, const char *pem, jbyteArray frame, int wait_ms)
{
	int n = (*env)->GetArrayLength(env, frame);
	jbyteArray out = NULL;
	SSL_CTX *ctx = SSL_CTX_new(TLS_client_method());
	if (ctx == NULL)
		return NULL;
	SSL *ssl = NULL;
	int fd = -1;
	unsigned char *buf = NULL;
	if (SSL_CTX_load_verify_locations(ctx, pem, NULL) != 1)
		goto done;
	SSL_CTX_set_verify(ctx, SSL_VERIFY_PEER, NULL);
	ssl = SSL_new(ctx);
	if (ssl == NULL)
		goto done;
	X509_VERIFY_PARAM *param = SSL_get0_param(ssl);
	unsigned char addr[16];
	if (inet_pton(AF_INET, host, addr) == 1 || inet_pton(AF_INET6, host, addr) == 1) {
		if (X509_VERIFY_PARAM_set1_ip_asc(param, host) != 1)
			goto done;
	} else {
		SSL_set_tlsext_host_name(ssl, host);
		if (X509_VERIFY_PARAM_set1_host(param, host, 0) != 1)
			goto done;
	}
	fd = connect_tcp(host, port, wait_ms);
	if (fd < 0 || SSL_set_fd(ssl, fd) != 1 || SSL_connect(ssl) != 1)
		goto done;
	buf = malloc(n > 0xFFFF + 2 ? n : 0xFFFF + 2);
	if (buf == NULL)
		goto done;
	(*env)->GetByteArrayRegion(env, frame, 0, n, (jbyte *)buf);
	int written = 0;
	while (written < n) {
		int w = SSL_write(ssl, buf + written, n - written);
		if (w <= 0)
			goto done;
		written += w;
	}
	if (read_full(ssl, buf, 2) != 0)
		goto done;
	int len = buf[0] << 8 | buf[1];
	if (read_full(ssl, buf + 2, len) != 0)
		goto done;
	out = (*env)->NewByteArray(env, len + 2);
	(*env)->SetByteArrayRegion(env, out, 0, len + 2, (jbyte *)buf);
	SSL_shutdown(ssl);
done:
	free(buf);
	if (ssl != NULL)
		SSL_free(ssl);
	if (fd >= 0)
		close(fd);
	SSL_CTX_free(ctx);
	return out;
}

JNIEXPORT jbyteArray JNICALL Java_com_chinaums_umsips_SocketDo_SocketDo_POSSslReadWriteToSrv(JNIEnv *env,
		jobject self, jstring host, jint port, jstring pemPath, jbyteArray frame, jint waitMs)
{
	if (host == NULL || pemPath == NULL || frame == NULL || waitMs < 0)
		return NULL;
	const char *h = (*env)->GetStringUTFChars(env, host, NULL);
	const char *pem = (*env)->GetStringUTFChars(env, pemPath, NULL);
	jbyteArray out = exchange(env, h, port, pem, frame, waitMs);
	(*env)->ReleaseStringUTFChars(env, host, h);
	(*env)->ReleaseStringUTFChars(env, pemPath, pem);
	return out;
}
