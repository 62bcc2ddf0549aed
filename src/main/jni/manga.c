/*
 * The app's native library "manga": the key material of the server protocol (see AESUtil.decrypt).
 * A reply document is the base64 AES text with one mark character and the 16-character key put
 * inside it at a place that only this rule knows:
 *   n = length of the base64 text, index = (n * KEY_STEP / 16 + KEY_SHIFT) % (n + 1),
 *   doc = text[0, index) + mark + key + text[index, n).
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

#define KEY_STEP 11
#define KEY_SHIFT 3
#define KEY_LENGTH 16

JNIEXPORT jint JNICALL Java_com_cyvilix_comics_now_utils_AESUtil_getIndex(JNIEnv *env, jclass clazz, jstring doc)
{
	jsize len = (*env)->GetStringUTFLength(env, doc);
	long n = len - 1 - KEY_LENGTH;
	if (n < 0)
		return 0;
	return (jint) ((n * KEY_STEP / 16 + KEY_SHIFT) % (n + 1));
}

JNIEXPORT jstring JNICALL Java_com_cyvilix_comics_now_utils_AESUtil_getData(JNIEnv *env, jclass clazz, jstring doc, jint index, jstring key)
{
	const char *text = (*env)->GetStringUTFChars(env, doc, NULL);
	jsize len = (*env)->GetStringUTFLength(env, doc);
	jsize skip = 1 + (*env)->GetStringUTFLength(env, key);
	char *data = malloc(len + 1);
	memcpy(data, text, index);
	memcpy(data + index, text + index + skip, len - index - skip);
	data[len - skip] = '\0';
	(*env)->ReleaseStringUTFChars(env, doc, text);
	jstring result = (*env)->NewStringUTF(env, data);
	free(data);
	return result;
}
