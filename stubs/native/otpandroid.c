/*
 * Stand-in for the native OTP library "otpandroid" (not in the project and not to be had): each
 * native method of com.cytalix.otp.libotpandroid.OTP that a job reaches is handed to the static
 * Java method of the same name in com.cytalix.otp.libotpandroid.OtpCoreStandIn (stubs/java), which
 * does the work. An exception thrown there reaches the native method's caller unchanged.
 */
#include <jni.h>

#define STANDIN "com/cytalix/otp/libotpandroid/OtpCoreStandIn"

static jclass standin(JNIEnv *env) {
    return (*env)->FindClass(env, STANDIN);
}

/* The network calls all take (host, port, requestVersion, json) and return the server's reply. */
static jstring net(JNIEnv *env, const char *command, jstring host, jint port, jint version, jstring json) {
    jclass cls = standin(env);
    if (cls == NULL) return NULL;
    jmethodID m = (*env)->GetStaticMethodID(env, cls, "request",
            "(Ljava/lang/String;Ljava/lang/String;IILjava/lang/String;)Ljava/lang/String;");
    if (m == NULL) return NULL;
    jstring cmd = (*env)->NewStringUTF(env, command);
    jobject ret = (*env)->CallStaticObjectMethod(env, cls, m, cmd, host, port, version, json);
    if ((*env)->ExceptionCheck(env)) return NULL;
    return (jstring) ret;
}

#define NET(name, command) \
    JNIEXPORT jstring JNICALL Java_com_cytalix_otp_libotpandroid_OTP_##name( \
            JNIEnv *env, jobject thiz, jstring host, jint port, jint version, jstring json) { \
        return net(env, command, host, port, version, json); \
    }

NET(addSiteJNI, "addSite")
NET(checkVersionJNI, "checkVersion")
NET(getCellJNI, "getCell")
NET(getCorpListJNI, "getCorpList")
NET(getIpTokenJNI, "getIpToken")
NET(getLogListJNI, "getLogList")
NET(getPushMessageJNI, "getPushMessage")
NET(getRotpInfoJNI, "getRotpInfo")
NET(isRegisteredSerialJNI, "isRegisteredSerial")
NET(sendUserApprovalActionJNI, "sendUserApprovalAction")
NET(sendUserApprovalCancelJNI, "sendUserApprovalCancel")
NET(setIpJNI, "setIp")
NET(setPushIdJNI, "setPushId")
NET(singUpJNI, "signUp")

JNIEXPORT void JNICALL Java_com_cytalix_otp_libotpandroid_OTP_initializeJNI(
        JNIEnv *env, jobject thiz, jstring otpInfo, jobject parent) {
    jclass cls = standin(env);
    if (cls == NULL) return;
    jmethodID m = (*env)->GetStaticMethodID(env, cls, "initialize",
            "(Ljava/lang/String;Lcom/cytalix/otp/libotpandroid/OTP;)V");
    if (m == NULL) return;
    (*env)->CallStaticVoidMethod(env, cls, m, otpInfo, parent);
}

JNIEXPORT jstring JNICALL Java_com_cytalix_otp_libotpandroid_OTP_getOtpCodeJNI(
        JNIEnv *env, jobject thiz, jint digits, jint tick, jbyteArray key, jint now, jstring pin,
        jstring enterpriseId, jstring corporationId, jstring offline, jboolean rotpMode, jobject parent) {
    jclass cls = standin(env);
    if (cls == NULL) return NULL;
    jmethodID m = (*env)->GetStaticMethodID(env, cls, "getOtpCode",
            "(II[BILjava/lang/String;Ljava/lang/String;Lcom/cytalix/otp/libotpandroid/OTP;)Ljava/lang/String;");
    if (m == NULL) return NULL;
    jobject ret = (*env)->CallStaticObjectMethod(env, cls, m, digits, tick, key, now, pin, offline, parent);
    if ((*env)->ExceptionCheck(env)) return NULL;
    return (jstring) ret;
}

JNIEXPORT jstring JNICALL Java_com_cytalix_otp_libotpandroid_OTP_getRotpCodeJNI(
        JNIEnv *env, jobject thiz, jstring rotpInfo, jint digits, jint lifecycle, jbyteArray key,
        jstring enterpriseId, jstring corporationId, jstring sessionId) {
    jclass cls = standin(env);
    if (cls == NULL) return NULL;
    jmethodID m = (*env)->GetStaticMethodID(env, cls, "getRotpCode",
            "(Ljava/lang/String;II[BLjava/lang/String;)Ljava/lang/String;");
    if (m == NULL) return NULL;
    jobject ret = (*env)->CallStaticObjectMethod(env, cls, m, rotpInfo, digits, lifecycle, key, sessionId);
    if ((*env)->ExceptionCheck(env)) return NULL;
    return (jstring) ret;
}

JNIEXPORT jboolean JNICALL Java_com_cytalix_otp_libotpandroid_OTP_validOtpTimeJNI(
        JNIEnv *env, jobject thiz, jstring due) {
    jclass cls = standin(env);
    if (cls == NULL) return JNI_FALSE;
    jmethodID m = (*env)->GetStaticMethodID(env, cls, "validOtpTime", "(Ljava/lang/String;)Z");
    if (m == NULL) return JNI_FALSE;
    return (*env)->CallStaticBooleanMethod(env, cls, m, due);
}
