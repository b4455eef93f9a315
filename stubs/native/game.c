/*
 * Stand-in for the game's native code (libgame.so): each native method of
 * com.pellazo.common.AndroidApi prints one line with its arguments, strings quoted, e.g.
 *   native nativeSendUserData("1")
 * and appends it to the file named by GAME_NATIVE_LOG where that is set.
 * nativeCallBackKeyDown answers false: the game takes no key.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

/* Writes name(args) where sig names each argument: 'i' a jint, 's' a jstring. */
static void report(JNIEnv *env, const char *name, const char *sig, ...)
{
    char line[8192];
    size_t n = (size_t)snprintf(line, sizeof line, "native %s(", name);
    va_list ap;
    va_start(ap, sig);
    for (const char *p = sig; *p; p++) {
        if (p != sig && n < sizeof line)
            n += (size_t)snprintf(line + n, sizeof line - n, ", ");
        if (*p == 'i') {
            jint v = va_arg(ap, jint);
            if (n < sizeof line)
                n += (size_t)snprintf(line + n, sizeof line - n, "%d", (int)v);
            continue;
        }
        jstring s = va_arg(ap, jstring);
        if (s == NULL) {
            if (n < sizeof line)
                n += (size_t)snprintf(line + n, sizeof line - n, "null");
            continue;
        }
        const char *c = (*env)->GetStringUTFChars(env, s, NULL);
        if (n < sizeof line - 1)
            line[n++] = '"';
        for (const char *q = c; *q && n < sizeof line - 3; q++) {
            if (*q == '"' || *q == '\\') {
                line[n++] = '\\';
                line[n++] = *q;
            } else if (*q == '\n') {
                line[n++] = '\\';
                line[n++] = 'n';
            } else {
                line[n++] = *q;
            }
        }
        if (n < sizeof line - 1)
            line[n++] = '"';
        (*env)->ReleaseStringUTFChars(env, s, c);
    }
    va_end(ap);
    if (n > sizeof line - 2)
        n = sizeof line - 2;
    line[n] = '\0';
    strncat(line, ")", sizeof line - strlen(line) - 1);

    printf("%s\n", line);
    fflush(stdout);
    const char *path = getenv("GAME_NATIVE_LOG");
    if (path != NULL && *path) {
        FILE *f = fopen(path, "a");
        if (f != NULL) {
            fprintf(f, "%s\n", line);
            fclose(f);
        }
    }
}

#define API(name) JNICALL Java_com_pellazo_common_AndroidApi_##name
#define ARGS JNIEnv *env, jclass cls

JNIEXPORT void API(nativeCallBackVacResult)(ARGS, jint r, jstring a, jstring b, jint t) { report(env, "nativeCallBackVacResult", "issi", r, a, b, t); }
JNIEXPORT void API(nativeSendUserData)(ARGS, jstring a) { report(env, "nativeSendUserData", "s", a); }
JNIEXPORT void API(nativeCallBackKeyboardChanged)(ARGS, jint r, jint s) { report(env, "nativeCallBackKeyboardChanged", "ii", r, s); }
JNIEXPORT void API(nativeCallBackWebViewReturnParam)(ARGS, jstring a) { report(env, "nativeCallBackWebViewReturnParam", "s", a); }
JNIEXPORT void API(nativeSendSetUserNameAndPwdReq)(ARGS, jstring a, jstring b) { report(env, "nativeSendSetUserNameAndPwdReq", "ss", a, b); }
JNIEXPORT void API(nativeWebViewClose)(ARGS) { report(env, "nativeWebViewClose", ""); }
JNIEXPORT void API(nativeCallBackGoogleVacData)(ARGS, jstring a, jstring b, jstring c) { report(env, "nativeCallBackGoogleVacData", "sss", a, b, c); }
JNIEXPORT void API(nativeCallBackHttpsRes)(ARGS, jint r, jint k, jstring a) { report(env, "nativeCallBackHttpsRes", "iis", r, k, a); }
JNIEXPORT jboolean API(nativeCallBackKeyDown)(ARGS, jint k, jint t) { report(env, "nativeCallBackKeyDown", "ii", k, t); return JNI_FALSE; }
JNIEXPORT void API(nativeCallBackGPS)(ARGS, jint o, jstring a) { report(env, "nativeCallBackGPS", "is", o, a); }
JNIEXPORT void API(nativeCallBackIntentMsg)(ARGS, jstring a, jstring b, jstring c) { report(env, "nativeCallBackIntentMsg", "sss", a, b, c); }
JNIEXPORT void API(nativeCallBackInstallPackage)(ARGS, jstring a, jint s, jint v) { report(env, "nativeCallBackInstallPackage", "sii", a, s, v); }
JNIEXPORT void API(nativeCallBackImageTake)(ARGS, jint r) { report(env, "nativeCallBackImageTake", "i", r); }
JNIEXPORT void API(nativeCallBackFBAuthReult)(ARGS, jint r, jstring a, jstring b) { report(env, "nativeCallBackFBAuthReult", "iss", r, a, b); }
JNIEXPORT void API(nativeCallBackWXAuthReult)(ARGS, jint r, jstring a) { report(env, "nativeCallBackWXAuthReult", "is", r, a); }
JNIEXPORT void API(nativeCallBackQQAuthReult)(ARGS, jint r, jstring a, jstring b, jstring c) { report(env, "nativeCallBackQQAuthReult", "isss", r, a, b, c); }
JNIEXPORT void API(nativeCallBackFireBaseMessaging)(ARGS, jstring a, jint t) { report(env, "nativeCallBackFireBaseMessaging", "si", a, t); }
JNIEXPORT void API(nativeCallBackFireBaseExtraMessage)(ARGS, jint a, jint b, jint c) { report(env, "nativeCallBackFireBaseExtraMessage", "iii", a, b, c); }
JNIEXPORT void API(nativeCallBackLineAuthReult)(ARGS, jint r, jstring a, jstring b) { report(env, "nativeCallBackLineAuthReult", "iss", r, a, b); }
JNIEXPORT void API(nativeCallBackAfLink)(ARGS, jint r, jstring a) { report(env, "nativeCallBackAfLink", "is", r, a); }
JNIEXPORT void API(nativeSendShareLogByPlatformType)(ARGS, jint p, jint l, jstring a) { report(env, "nativeSendShareLogByPlatformType", "iis", p, l, a); }
JNIEXPORT void API(nativeRewardedAdLoadLogByPlatformType)(ARGS, jint z, jint l) { report(env, "nativeRewardedAdLoadLogByPlatformType", "ii", z, l); }
JNIEXPORT void API(nativeCallBackImeActionDone)(ARGS, jint c) { report(env, "nativeCallBackImeActionDone", "i", c); }
JNIEXPORT void API(nativeCallBackMMBCheck)(ARGS, jint v) { report(env, "nativeCallBackMMBCheck", "i", v); }
JNIEXPORT void API(nativeCallBackMessageOpenResult)(ARGS, jint r) { report(env, "nativeCallBackMessageOpenResult", "i", r); }
