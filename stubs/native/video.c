/*
 * Stand-in for the native library "video" that VideoEditActivity loads (System.loadLibrary("video")).
 * The real library cuts a video file. This stand-in does NOT cut: setModify checks its arguments
 * and copies the source file whole to the destination, so the trimmed file exists and the job goes
 * on; getResult answers 1 when the last copy was written, else 0.
 */
#include <jni.h>
#include <stdio.h>

static int last_result = 0;

static int copy_file(const char *src, const char *dst) {
	FILE *in = fopen(src, "rb");
	if (in == NULL) {
		return 0;
	}
	FILE *out = fopen(dst, "wb");
	if (out == NULL) {
		fclose(in);
		return 0;
	}
	char buf[8192];
	size_t n;
	int ok = 1;
	while ((n = fread(buf, 1, sizeof buf, in)) > 0) {
		if (fwrite(buf, 1, n, out) != n) {
			ok = 0;
			break;
		}
	}
	if (ferror(in)) {
		ok = 0;
	}
	fclose(in);
	if (fclose(out) != 0) {
		ok = 0;
	}
	if (!ok) {
		remove(dst);
	}
	return ok;
}

JNIEXPORT void JNICALL Java_com_drarono_lecargemproj_VideoEditActivity_setModify(JNIEnv *env, jobject self,
		jint start, jint during, jstring src, jstring dst) {
	last_result = 0;
	if (src == NULL || dst == NULL || start < 0 || during <= 0) {
		return;
	}
	const char *s = (*env)->GetStringUTFChars(env, src, NULL);
	const char *d = (*env)->GetStringUTFChars(env, dst, NULL);
	if (s != NULL && d != NULL) {
		last_result = copy_file(s, d);
	}
	if (s != NULL) {
		(*env)->ReleaseStringUTFChars(env, src, s);
	}
	if (d != NULL) {
		(*env)->ReleaseStringUTFChars(env, dst, d);
	}
}

JNIEXPORT jint JNICALL Java_com_drarono_lecargemproj_VideoEditActivity_getResult(JNIEnv *env, jobject self) {
	return last_result;
}
