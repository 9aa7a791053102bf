/*
 * Stand-in for the native half of the Cocos2d-x engine behind NativeHelper's native methods.
 * There is no JS engine: each call hands the script the engine would run to
 * Cocos2dxJavascriptJavaBridge.evalString (the engine stand-in keeps it) and answers whether it ran.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

/* Joins the parts into one script and evaluates it; JNI_TRUE when evalString answered 1. */
static jboolean evalParts(JNIEnv *env, const char **parts, int count) {
    size_t len = 1;
    for (int i = 0; i < count; i++) {
        len += strlen(parts[i]);
    }
    char *script = malloc(len);
    script[0] = '\0';
    for (int i = 0; i < count; i++) {
        strcat(script, parts[i]);
    }
    jclass bridge = (*env)->FindClass(env, "org/cocos2dx/lib/Cocos2dxJavascriptJavaBridge");
    jmethodID eval = (*env)->GetStaticMethodID(env, bridge, "evalString", "(Ljava/lang/String;)I");
    jstring jscript = (*env)->NewStringUTF(env, script);
    free(script);
    jint ret = (*env)->CallStaticIntMethod(env, bridge, eval, jscript);
    (*env)->DeleteLocalRef(env, jscript);
    (*env)->DeleteLocalRef(env, bridge);
    return ret == 1 ? JNI_TRUE : JNI_FALSE;
}

static const char *chars(JNIEnv *env, jstring s) {
    return s == NULL ? "" : (*env)->GetStringUTFChars(env, s, NULL);
}

static void release(JNIEnv *env, jstring s, const char *c) {
    if (s != NULL) {
        (*env)->ReleaseStringUTFChars(env, s, c);
    }
}

/* callback('msg') */
JNIEXPORT jboolean JNICALL Java_com_pridarel_api_NativeHelper_nativeJSCallback(
        JNIEnv *env, jclass cls, jstring callback, jstring msg) {
    const char *c = chars(env, callback);
    const char *m = chars(env, msg);
    const char *parts[] = {c, "('", m, "')"};
    jboolean ret = evalParts(env, parts, 4);
    release(env, callback, c);
    release(env, msg, m);
    return ret;
}

/* object.method('arg') */
JNIEXPORT jboolean JNICALL Java_com_pridarel_api_NativeHelper_nativeCallJSFunction(
        JNIEnv *env, jclass cls, jstring object, jstring method, jstring arg) {
    const char *o = chars(env, object);
    const char *m = chars(env, method);
    const char *a = chars(env, arg);
    const char *parts[] = {o, ".", m, "('", a, "')"};
    jboolean ret = evalParts(env, parts, 6);
    release(env, object, o);
    release(env, method, m);
    release(env, arg, a);
    return ret;
}

/* The system error dialog's click, handed to the script as its event id. */
JNIEXPORT void JNICALL Java_com_pridarel_api_NativeHelper_nativeSystemErrorDialogClickEvent(
        JNIEnv *env, jclass cls, jint eventId) {
    char id[16];
    snprintf(id, sizeof(id), "%d", (int) eventId);
    const char *parts[] = {"DeviceExCallbackManager.onSystemErrorDialogClickEvent(", id, ")"};
    evalParts(env, parts, 3);
}

/* A tracer attached to this process: a non-zero TracerPid in /proc/self/status. */
JNIEXPORT jboolean JNICALL Java_com_pridarel_api_NativeHelper_checkDebugger(JNIEnv *env, jclass cls) {
    FILE *f = fopen("/proc/self/status", "r");
    if (f == NULL) {
        return JNI_FALSE;
    }
    char line[256];
    int tracer = 0;
    while (fgets(line, sizeof(line), f) != NULL) {
        if (strncmp(line, "TracerPid:", 10) == 0) {
            tracer = atoi(line + 10);
            break;
        }
    }
    fclose(f);
    return tracer != 0 ? JNI_TRUE : JNI_FALSE;
}
