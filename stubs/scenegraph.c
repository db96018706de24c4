/*
 * Stand-in for the native Scene Graph engine (libscenegraph.so), which is a renderer and is not
 * rebuilt here. It implements every native method that the Java files declare, renders nothing,
 * and prints each call with its arguments to the JVM's System.err. The build makes the other
 * libraries that SceneGraph.loadLibraries loads (libstlport_shared.so, libscenegraph_glue_froyo.so)
 * as empty ones beside it.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

#define API_VERSION 3

static void print(JNIEnv *env, const char *line)
{
	jclass system = (*env)->FindClass(env, "java/lang/System");
	jobject err = (*env)->GetStaticObjectField(env, system,
		(*env)->GetStaticFieldID(env, system, "err", "Ljava/io/PrintStream;"));
	jmethodID println = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, err), "println", "(Ljava/lang/String;)V");
	(*env)->CallVoidMethod(env, err, println, (*env)->NewStringUTF(env, line));
}

/* Prints "scenegraph: name(a, b, ...)" for count string arguments. */
static void printCall(JNIEnv *env, const char *name, int count, ...)
{
	char line[4096];
	size_t len = snprintf(line, sizeof line, "scenegraph: %s(", name);
	va_list args;
	va_start(args, count);
	for (int i = 0; i < count && len < sizeof line; i++) {
		jstring s = va_arg(args, jstring);
		const char *chars = s ? (*env)->GetStringUTFChars(env, s, NULL) : NULL;
		len += snprintf(line + len, sizeof line - len, "%s%s", i ? ", " : "", chars ? chars : "null");
		if (chars)
			(*env)->ReleaseStringUTFChars(env, s, chars);
	}
	va_end(args);
	if (len < sizeof line)
		snprintf(line + len, sizeof line - len, ")");
	print(env, line);
}

JNIEXPORT void JNICALL Java_com_talnelix_SceneGraph_initWithoutContext(JNIEnv *env, jclass cls,
	jstring currentPackagePath, jstring packagesPath, jstring appName, jstring uid, jstring locale, jstring language)
{
	printCall(env, "initWithoutContext", 6, currentPackagePath, packagesPath, appName, uid, locale, language);
}

JNIEXPORT jint JNICALL Java_com_talnelix_SceneGraph_nativeGetSceneGraphApiVersion(JNIEnv *env, jclass cls)
{
	printCall(env, "nativeGetSceneGraphApiVersion", 0);
	return API_VERSION;
}

JNIEXPORT void JNICALL Java_com_talnelix_AndroidSceneGraph_SceneGraph_nativeOnCreate(JNIEnv *env, jobject activity)
{
	printCall(env, "nativeOnCreate", 0);
}

JNIEXPORT void JNICALL Java_com_talnelix_AndroidSceneGraph_SceneGraph_nativeOnDestroy(JNIEnv *env, jclass cls)
{
	printCall(env, "nativeOnDestroy", 0);
}

JNIEXPORT void JNICALL Java_com_talnelix_AndroidSceneGraph_SceneGraph_nativeConstructStandardController(JNIEnv *env, jclass cls)
{
	printCall(env, "nativeConstructStandardController", 0);
}

JNIEXPORT void JNICALL Java_com_talnelix_AndroidSceneGraph_SceneGraph_nativeClearResources(JNIEnv *env, jclass cls)
{
	printCall(env, "nativeClearResources", 0);
}

JNIEXPORT void JNICALL Java_com_talnelix_embed_EmbedActivity_nativeConstructModule(JNIEnv *env, jclass cls,
	jstring packageSearchPath, jstring androidDataPackageUnzip, jstring defaultContentKey)
{
	printCall(env, "nativeConstructModule", 3, packageSearchPath, androidDataPackageUnzip, defaultContentKey);
}

JNIEXPORT void JNICALL Java_com_talnelix_MySurface_nativeOnSurfaceCreated(JNIEnv *env, jclass cls)
{
	printCall(env, "nativeOnSurfaceCreated", 0);
}

JNIEXPORT void JNICALL Java_com_talnelix_MySurface_nativeOnSurfaceChanged(JNIEnv *env, jclass cls, jint width, jint height)
{
	char line[64];
	snprintf(line, sizeof line, "scenegraph: nativeOnSurfaceChanged(%d, %d)", width, height);
	print(env, line);
}

JNIEXPORT void JNICALL Java_com_talnelix_MySurface_nativeOnDrawFrame(JNIEnv *env, jclass cls)
{
	printCall(env, "nativeOnDrawFrame", 0);
}

JNIEXPORT void JNICALL Java_com_talnelix_MySurface_nativeOnPreviewFrame(JNIEnv *env, jclass cls, jbyteArray data, jint width, jint height)
{
	char line[96];
	snprintf(line, sizeof line, "scenegraph: nativeOnPreviewFrame(%d bytes, %d, %d)",
		data ? (*env)->GetArrayLength(env, data) : 0, width, height);
	print(env, line);
}
