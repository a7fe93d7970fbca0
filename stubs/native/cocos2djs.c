/*
 * Stand-in for the game engine's native library libcocos2djs.so (cocos2d-x with the game's script
 * code). It holds the 11 JNI functions that the Java side declares native; each records its call
 * through android.util.Log, tag "cocos2djs", e.g. "onLoginDone(0)" or "onOrderCheckDone(2)" (the
 * order's status). Nothing is written to stdout.
 */
#include <jni.h>
#include <stdio.h>

static void record(JNIEnv *env, const char *msg)
{
	jclass log = (*env)->FindClass(env, "android/util/Log");
	if (log == NULL) {
		(*env)->ExceptionClear(env);
		fprintf(stderr, "cocos2djs: %s\n", msg);
		return;
	}
	jmethodID i = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
	jstring tag = (*env)->NewStringUTF(env, "cocos2djs");
	jstring text = (*env)->NewStringUTF(env, msg);
	(*env)->CallStaticIntMethod(env, log, i, tag, text);
	(*env)->DeleteLocalRef(env, text);
	(*env)->DeleteLocalRef(env, tag);
	(*env)->DeleteLocalRef(env, log);
}

static void record_bool(JNIEnv *env, const char *name, jboolean b)
{
	char msg[128];
	snprintf(msg, sizeof msg, "%s(%s)", name, b ? "true" : "false");
	record(env, msg);
}

static void record_int(JNIEnv *env, const char *name, jint n)
{
	char msg[128];
	snprintf(msg, sizeof msg, "%s(%d)", name, (int) n);
	record(env, msg);
}

/* com.netease.riseofdinos.AdvanceDino */
JNIEXPORT void JNICALL Java_com_netease_riseofdinos_AdvanceDino_reloadGame(JNIEnv *env, jclass cls, jboolean force)
{
	record_bool(env, "reloadGame", force);
}

JNIEXPORT void JNICALL Java_com_netease_riseofdinos_AdvanceDino_onUserChooseUpdateOrNot(JNIEnv *env, jclass cls, jboolean update)
{
	record_bool(env, "onUserChooseUpdateOrNot", update);
}

/* com.netease.riseofdinos.wxapi.WXEntryActivity */
JNIEXPORT void JNICALL Java_com_netease_riseofdinos_wxapi_WXEntryActivity_WeiXinSharedSuccess(JNIEnv *env, jclass cls, jboolean ok)
{
	record_bool(env, "WeiXinSharedSuccess", ok);
}

/* com.netease.unisdk.NtUniSdkWrapper */
JNIEXPORT void JNICALL Java_com_netease_unisdk_NtUniSdkWrapper_onChooseOrderChannelDone(JNIEnv *env, jclass cls, jint index, jstring pid)
{
	char msg[256];
	const char *p = pid ? (*env)->GetStringUTFChars(env, pid, NULL) : NULL;
	snprintf(msg, sizeof msg, "onChooseOrderChannelDone(%d,%s)", (int) index, p ? p : "null");
	if (p)
		(*env)->ReleaseStringUTFChars(env, pid, p);
	record(env, msg);
}

JNIEXPORT void JNICALL Java_com_netease_unisdk_NtUniSdkWrapper_onFinishInit(JNIEnv *env, jclass cls, jint code)
{
	record_int(env, "onFinishInit", code);
}

JNIEXPORT void JNICALL Java_com_netease_unisdk_NtUniSdkWrapper_onLoginDone(JNIEnv *env, jclass cls, jint code)
{
	record_int(env, "onLoginDone", code);
}

JNIEXPORT void JNICALL Java_com_netease_unisdk_NtUniSdkWrapper_onOrderCheckDone(JNIEnv *env, jclass cls, jobject order)
{
	jclass c = (*env)->GetObjectClass(env, order);
	jmethodID status = (*env)->GetMethodID(env, c, "getOrderStatus", "()I");
	record_int(env, "onOrderCheckDone", (*env)->CallIntMethod(env, order, status));
	(*env)->DeleteLocalRef(env, c);
}

JNIEXPORT void JNICALL Java_com_netease_unisdk_NtUniSdkWrapper_onLogoutDone(JNIEnv *env, jclass cls, jint code)
{
	record_int(env, "onLogoutDone", code);
}

JNIEXPORT void JNICALL Java_com_netease_unisdk_NtUniSdkWrapper_onContinueDone(JNIEnv *env, jclass cls)
{
	record(env, "onContinueDone()");
}

JNIEXPORT void JNICALL Java_com_netease_unisdk_NtUniSdkWrapper_onExitDone(JNIEnv *env, jclass cls)
{
	record(env, "onExitDone()");
}

JNIEXPORT void JNICALL Java_com_netease_unisdk_NtUniSdkWrapper_onShareDone(JNIEnv *env, jclass cls, jboolean ok)
{
	record_bool(env, "onShareDone", ok);
}
