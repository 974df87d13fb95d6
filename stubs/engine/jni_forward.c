/*
 * jni_forward.c - STAND-IN for the native sync engine, built as libsynthesis_client.so.
 *
 * The real engine is a native SyncML library that is not available here.  This thin JNI
 * layer hands each of the 37 natives of com.belbelor.JCallback64 to the static Java method
 * of the same name and descriptor on the stand-in class stubs.engine.Engine, which does the
 * work.  FindClass runs inside a JCallback64 native, so it uses JCallback64's class loader
 * (under Robolectric the sandbox loader).  Plain C, no architecture-specific code.
 *
 * Build: gcc -shared -fPIC -O2 -Wall -I$JAVA_HOME/include -I$JAVA_HOME/include/linux \
 *            -o target/native/libsynthesis_client.so stubs/engine/jni_forward.c
 */
#include <jni.h>

#define STR  "Ljava/lang/String;"
#define VLNG "Lcom/belbelor/VAR_long;"
#define VINT "Lcom/belbelor/VAR_int;"
#define VSHT "Lcom/belbelor/VAR_short;"
#define VSTR "Lcom/belbelor/VAR_String;"
#define ITEM "Lcom/belbelor/ItemID;"
#define INFO "Lcom/belbelor/TEngineProgressInfo;"
#define UNPACK(...) __VA_ARGS__

/* the Java side; a pending exception (class missing) reaches the caller */
static jclass engine(JNIEnv *env)
{
  static jclass cls;
  if (!cls) {
    jclass c = (*env)->FindClass(env, "stubs/engine/Engine");
    if (c) cls = (*env)->NewGlobalRef(env, c);
  }
  return cls;
}

/* one native: finds Engine.<name><sig> once and calls it with the same arguments */
#define FORWARD(type, fail, result, call, name, sig, params, args)                         \
JNIEXPORT type JNICALL Java_com_belbelor_JCallback64_##name(JNIEnv *env, jclass cl, UNPACK params) \
{                                                                                           \
  static jmethodID fwd_method;                                                              \
  jclass fwd_class = engine(env);                                                           \
  if (fwd_class && !fwd_method)                                                             \
    fwd_method = (*env)->GetStaticMethodID(env, fwd_class, #name, sig);                     \
  if (!fwd_method) return fail;                                                             \
  result (*env)->call(env, fwd_class, fwd_method, UNPACK args);                             \
}

#define SHORT(name, sig, params, args) FORWARD(jshort, 0, return, CallStaticShortMethod, name, "(" sig ")S", params, args)
#define INT(name, sig, params, args)   FORWARD(jint, -1, return, CallStaticIntMethod, name, "(" sig ")I", params, args)
#define VOID(name, sig, params, args)  FORWARD(void, , , CallStaticVoidMethod, name, "(" sig ")V", params, args)

/* Access */
SHORT(InitEngineFile, "J" STR, (jlong cb, jstring a), (cb, a))
SHORT(InitEngineXML,  "J" STR, (jlong cb, jstring a), (cb, a))
SHORT(InitEngineCB,   "J" STR "J", (jlong cb, jstring a, jlong r), (cb, a, r))
VOID(DebugDB,        "J" STR, (jlong cb, jstring a), (cb, a))
VOID(DebugBlock,     "J" STR STR STR, (jlong cb, jstring a, jstring b, jstring c), (cb, a, b, c))
VOID(DebugEndBlock,  "J" STR, (jlong cb, jstring a), (cb, a))
VOID(DebugEndThread, "J", (jlong cb), (cb))
VOID(DebugExotic,    "J" STR, (jlong cb, jstring a), (cb, a))
SHORT(SetTimeMode,   "JJS", (jlong cb, jlong k, jshort m), (cb, k, m))
SHORT(SetTextMode,   "JJSSZ", (jlong cb, jlong k, jshort m, jshort n, jboolean f), (cb, k, m, n, f))
SHORT(SetStringMode, "JSSZ", (jlong cb, jshort m, jshort n, jboolean f), (cb, m, n, f))

/* Sessions and keys */
SHORT(OpenSession,    "J" VLNG "I" STR, (jlong cb, jobject h, jint id, jstring a), (cb, h, id, a))
SHORT(CloseSession,   "JJ", (jlong cb, jlong h), (cb, h))
SHORT(OpenSessionKey, "JJ" VLNG "S", (jlong cb, jlong h, jobject k, jshort m), (cb, h, k, m))
SHORT(OpenKeyByPath,  "J" VLNG "J" STR "S", (jlong cb, jobject k, jlong p, jstring s, jshort m), (cb, k, p, s, m))
SHORT(OpenSubkey,     "J" VLNG "JIS", (jlong cb, jobject k, jlong p, jint id, jshort m), (cb, k, p, id, m))
SHORT(GetKeyID,       "JJ" VINT, (jlong cb, jlong k, jobject id), (cb, k, id))
SHORT(CloseKey,       "JJ", (jlong cb, jlong k), (cb, k))
SHORT(SetValue,       "JJ" STR "S[BJ", (jlong cb, jlong k, jstring n, jshort t, jbyteArray v, jlong s), (cb, k, n, t, v, s))
SHORT(SetValueByID,   "JJIIS[BJ", (jlong cb, jlong k, jint id, jint i, jshort t, jbyteArray v, jlong s), (cb, k, id, i, t, v, s))
SHORT(GetValue,       "JJ" STR "S[BJ" VLNG, (jlong cb, jlong k, jstring n, jshort t, jbyteArray v, jlong s, jobject r), (cb, k, n, t, v, s, r))
SHORT(GetValueByID,   "JJIIS[BJ" VLNG, (jlong cb, jlong k, jint id, jint i, jshort t, jbyteArray v, jlong s, jobject r), (cb, k, id, i, t, v, s, r))
INT(GetValueID,       "JJ" STR, (jlong cb, jlong k, jstring n), (cb, k, n))
SHORT(ReadSyncMLBuffer,  "JJ[BJ" VLNG, (jlong cb, jlong k, jbyteArray d, jlong s, jobject r), (cb, k, d, s, r))
SHORT(WriteSyncMLBuffer, "JJ[BJ", (jlong cb, jlong k, jbyteArray d, jlong s), (cb, k, d, s))
SHORT(DeleteSubkey,   "JJI", (jlong cb, jlong k, jint id), (cb, k, id))

/* UI-side datastore calls */
SHORT(DeleteItem,     "JJ" ITEM, (jlong cb, jlong h, jobject i), (cb, h, i))
SHORT(InsertItem,     "JJ" STR ITEM, (jlong cb, jlong h, jstring t, jobject i), (cb, h, t, i))
SHORT(UpdateItem,     "JJ" STR ITEM ITEM, (jlong cb, jlong h, jstring t, jobject i, jobject n), (cb, h, t, i, n))
SHORT(ReadItem,       "JJ" ITEM VSTR, (jlong cb, jlong h, jobject i, jobject v), (cb, h, i, v))
SHORT(StartDataRead,  "JJ" STR STR, (jlong cb, jlong h, jstring t, jstring f), (cb, h, t, f))
SHORT(EndDataRead,    "JJ", (jlong cb, jlong h), (cb, h))
SHORT(ReadNextItem,   "JJ" ITEM VSTR VINT "Z", (jlong cb, jlong h, jobject i, jobject r, jobject n, jboolean a), (cb, h, i, r, n, a))
SHORT(MoveItem,       "JJ" ITEM STR, (jlong cb, jlong h, jobject i, jstring p), (cb, h, i, p))
SHORT(StartDataWrite, "JJ", (jlong cb, jlong h), (cb, h))
SHORT(EndDataWrite,   "JJZ" VSTR, (jlong cb, jlong h, jboolean r, jobject v), (cb, h, r, v))

/* Engine running */
SHORT(SessionStep,    "JJ" VSHT INFO, (jlong cb, jlong h, jobject c, jobject i), (cb, h, c, i))
