/* The key material behind UserInfo (AES IV and key) and Des3Util (3DES key and IV).
   No key is written here: android-build.sh passes fresh random strings to gcc at every build. */
#include <jni.h>

JNIEXPORT jstring JNICALL
Java_com_dradetor_mobile_register_common_libary_data_UserInfo_encCodeP1(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, USER_INFO_P1);
}

JNIEXPORT jstring JNICALL
Java_com_dradetor_mobile_register_common_libary_data_UserInfo_encCodeP2(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, USER_INFO_P2);
}

JNIEXPORT jstring JNICALL
Java_com_dradetor_mobile_register_common_libary_subfunction_Des3Util_encCodeP1(JNIEnv *env, jclass clazz) {
    return (*env)->NewStringUTF(env, DES3_P1);
}

JNIEXPORT jstring JNICALL
Java_com_dradetor_mobile_register_common_libary_subfunction_Des3Util_encCodeP2(JNIEnv *env, jclass clazz) {
    return (*env)->NewStringUTF(env, DES3_P2);
}
