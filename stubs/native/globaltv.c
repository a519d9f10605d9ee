/*
 * Stand-in for libglobaltv, the app's native library, which can't be had here.
 * It holds only the JNI symbol for com.zalvetor.MainActivity.init(), and that does nothing.
 */
#include <jni.h>

JNIEXPORT void JNICALL Java_com_zalvetor_MainActivity_init(JNIEnv *env, jobject activity)
{
}
