/*
 * Stand-in for the game's native engine (libppldj.so), which is not rebuilt here.
 * It implements AEEJNIBridge's native methods by logging each call and its values through
 * android.util.Log under the tag "engine"; checkSupportTimeline answers true. It computes
 * nothing else and draws nothing.
 */
#include <jni.h>
#include <stdio.h>

static void logLine(JNIEnv *env, const char *text)
{
	jclass log = (*env)->FindClass(env, "android/util/Log");
	jmethodID i = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
	jstring tag = (*env)->NewStringUTF(env, "engine");
	jstring msg = (*env)->NewStringUTF(env, text);
	(*env)->CallStaticIntMethod(env, log, i, tag, msg);
	(*env)->DeleteLocalRef(env, tag);
	(*env)->DeleteLocalRef(env, msg);
	(*env)->DeleteLocalRef(env, log);
}

JNIEXPORT void JNICALL Java_com_zm_aee_AEEJNIBridge_nativeCreate(JNIEnv *env, jclass cls)
{
	logLine(env, "created");
}

JNIEXPORT void JNICALL Java_com_zm_aee_AEEJNIBridge_nativePause(JNIEnv *env, jclass cls)
{
	logLine(env, "pause");
}

JNIEXPORT void JNICALL Java_com_zm_aee_AEEJNIBridge_nativeResume(JNIEnv *env, jclass cls)
{
	logLine(env, "resume");
}

JNIEXPORT void JNICALL Java_com_zm_aee_AEEJNIBridge_nativeDestroy(JNIEnv *env, jclass cls)
{
	logLine(env, "destroy");
}

JNIEXPORT void JNICALL Java_com_zm_aee_AEEJNIBridge_nativeMessage(JNIEnv *env, jclass cls, jobject msg)
{
	char line[1024];
	jclass mcls = (*env)->GetObjectClass(env, msg);
	jint type = (*env)->GetIntField(env, msg, (*env)->GetFieldID(env, mcls, "mType", "I"));
	jint wparam = (*env)->GetIntField(env, msg, (*env)->GetFieldID(env, mcls, "mWparam", "I"));
	jobject lparam = (*env)->GetObjectField(env, msg, (*env)->GetFieldID(env, mcls, "mLparam", "Ljava/lang/Object;"));
	if (lparam == NULL) {
		snprintf(line, sizeof(line), "message type=%d wparam=%d lparam=null", type, wparam);
	} else if ((*env)->IsInstanceOf(env, lparam, (*env)->FindClass(env, "[B"))) {
		snprintf(line, sizeof(line), "message type=%d wparam=%d lparam=%d bytes", type, wparam,
			(*env)->GetArrayLength(env, (jbyteArray)lparam));
	} else {
		jclass ocls = (*env)->FindClass(env, "java/lang/Object");
		jstring text = (jstring)(*env)->CallObjectMethod(env, lparam,
			(*env)->GetMethodID(env, ocls, "toString", "()Ljava/lang/String;"));
		const char *chars = (*env)->GetStringUTFChars(env, text, NULL);
		snprintf(line, sizeof(line), "message type=%d wparam=%d lparam=%s", type, wparam, chars);
		(*env)->ReleaseStringUTFChars(env, text, chars);
	}
	logLine(env, line);
}

JNIEXPORT void JNICALL Java_com_zm_aee_AEEJNIBridge_nativeTouch(JNIEnv *env, jclass cls, jobject ev)
{
	char line[1024];
	int len, k;
	jclass ecls = (*env)->GetObjectClass(env, ev);
	jint action = (*env)->GetIntField(env, ev, (*env)->GetFieldID(env, ecls, "action", "I"));
	jint count = (*env)->GetIntField(env, ev, (*env)->GetFieldID(env, ecls, "count", "I"));
	jintArray ids = (jintArray)(*env)->GetObjectField(env, ev, (*env)->GetFieldID(env, ecls, "id", "[I"));
	jfloatArray xs = (jfloatArray)(*env)->GetObjectField(env, ev, (*env)->GetFieldID(env, ecls, "x", "[F"));
	jfloatArray ys = (jfloatArray)(*env)->GetObjectField(env, ev, (*env)->GetFieldID(env, ecls, "y", "[F"));
	jfloatArray ps = (jfloatArray)(*env)->GetObjectField(env, ev, (*env)->GetFieldID(env, ecls, "p", "[F"));
	len = snprintf(line, sizeof(line), "touch action=%d count=%d", action, count);
	for (k = 0; k < count && len < (int)sizeof(line) - 64; k++) {
		jint id;
		jfloat x, y, p;
		(*env)->GetIntArrayRegion(env, ids, k, 1, &id);
		(*env)->GetFloatArrayRegion(env, xs, k, 1, &x);
		(*env)->GetFloatArrayRegion(env, ys, k, 1, &y);
		(*env)->GetFloatArrayRegion(env, ps, k, 1, &p);
		len += snprintf(line + len, sizeof(line) - len, " id=%d x=%.1f y=%.1f p=%.2f", id, x, y, p);
	}
	logLine(env, line);
}

JNIEXPORT void JNICALL Java_com_zm_aee_AEEJNIBridge_nativeKey(JNIEnv *env, jclass cls, jint action, jint keyCode)
{
	char line[64];
	snprintf(line, sizeof(line), "key action=%d code=%d", action, keyCode);
	logLine(env, line);
}

JNIEXPORT jboolean JNICALL Java_com_zm_aee_AEEJNIBridge_checkSupportTimeline(JNIEnv *env, jclass cls)
{
	logLine(env, "checkSupportTimeline");
	return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_zm_aee_AEEJNIBridge_showShareToTimeline(JNIEnv *env, jclass cls, jstring title, jstring content)
{
	char line[1024];
	const char *t = (*env)->GetStringUTFChars(env, title, NULL);
	const char *c = (*env)->GetStringUTFChars(env, content, NULL);
	snprintf(line, sizeof(line), "showShareToTimeline title=%s content=%s", t, c);
	(*env)->ReleaseStringUTFChars(env, title, t);
	(*env)->ReleaseStringUTFChars(env, content, c);
	logLine(env, line);
}
