/*
 * Stand-in for the RSCMRegistryJni library (the Windows registry lookups of RSRegistryLookUp).
 * The registry is a plain text file named by the environment variable CCSTUB_REGISTRY:
 * "[ROOT\key path]" starts a key and "name=value" lines below it are its values; names and keys
 * are matched without regard to case, as in the registry. The file is read at every call. A
 * missing key or value reads as -1 or null. getKeyNames and getFileSystem are left out: no Java
 * code calls them.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>

#define FN(name) Java_com_bravoria_resourcemanagement_cmframework_RSRegistryLookUp_##name

/* Calls visit(key, name, value, data) for each value of the file; name is NULL for a key line. */
static int scan(void (*visit)(const char *, const char *, const char *, void *), void *data) {
	const char *path = getenv("CCSTUB_REGISTRY");
	FILE *f = path ? fopen(path, "r") : NULL;
	char line[1024], key[1024] = "";
	if (!f) return 0;
	while (fgets(line, sizeof line, f)) {
		line[strcspn(line, "\r\n")] = 0;
		char *eq = strchr(line, '=');
		if (line[0] == '[' && strchr(line, ']')) {
			*strchr(line, ']') = 0;
			snprintf(key, sizeof key, "%s", line + 1);
			visit(key, NULL, NULL, data);
		} else if (line[0] != '#' && eq && key[0]) {
			*eq = 0;
			visit(key, line, eq + 1, data);
		}
	}
	fclose(f);
	return 1;
}

struct query {
	char key[1024];       /* ROOT\path */
	const char *name;     /* value asked for, or NULL */
	char value[1024];
	int found, values, subkeys;
	char names[64][256];
};

static void collect(const char *key, const char *name, const char *value, void *data) {
	struct query *q = data;
	size_t n = strlen(q->key);
	if (strcasecmp(key, q->key) == 0) {
		q->found = q->found ? q->found : 1;
		if (name && q->values < 64) {
			snprintf(q->names[q->values++], 256, "%s", name);
		}
		if (name && q->name && strcasecmp(name, q->name) == 0) {
			snprintf(q->value, sizeof q->value, "%s", value);
			q->found = 2;
		}
	} else if (!name && strncasecmp(key, q->key, n) == 0 && key[n] == '\\' && !strchr(key + n + 1, '\\')) {
		q->subkeys++;
	}
}

static struct query *lookup(JNIEnv *env, jstring root, jstring path, jstring name) {
	struct query *q = calloc(1, sizeof *q);
	const char *r = (*env)->GetStringUTFChars(env, root, NULL);
	const char *p = (*env)->GetStringUTFChars(env, path, NULL);
	snprintf(q->key, sizeof q->key, "%s\\%s", r, p);
	(*env)->ReleaseStringUTFChars(env, root, r);
	(*env)->ReleaseStringUTFChars(env, path, p);
	q->name = name ? (*env)->GetStringUTFChars(env, name, NULL) : NULL;
	scan(collect, q);
	if (name) (*env)->ReleaseStringUTFChars(env, name, q->name);
	return q;
}

JNIEXPORT void JNICALL FN(initIDs)(JNIEnv *env, jclass cls) {
}

JNIEXPORT jstring JNICALL FN(getValue)(JNIEnv *env, jclass cls, jstring root, jstring path, jstring name) {
	struct query *q = lookup(env, root, path, name);
	jstring result = q->found == 2 ? (*env)->NewStringUTF(env, q->value) : NULL;
	free(q);
	return result;
}

JNIEXPORT jint JNICALL FN(getIntValue)(JNIEnv *env, jclass cls, jstring root, jstring path, jstring name) {
	struct query *q = lookup(env, root, path, name);
	jint result = q->found == 2 ? (jint) strtol(q->value, NULL, 0) : -1;
	free(q);
	return result;
}

JNIEXPORT jint JNICALL FN(getValueCount)(JNIEnv *env, jclass cls, jstring root, jstring path) {
	struct query *q = lookup(env, root, path, NULL);
	jint result = q->found ? q->values : -1;
	free(q);
	return result;
}

JNIEXPORT jint JNICALL FN(getKeyCount)(JNIEnv *env, jclass cls, jstring root, jstring path) {
	struct query *q = lookup(env, root, path, NULL);
	jint result = q->found ? q->subkeys : -1;
	free(q);
	return result;
}

JNIEXPORT jobjectArray JNICALL FN(getValueNames)(JNIEnv *env, jclass cls, jstring root, jstring path) {
	struct query *q = lookup(env, root, path, NULL);
	jobjectArray result = NULL;
	if (q->found) {
		result = (*env)->NewObjectArray(env, q->values, (*env)->FindClass(env, "java/lang/String"), NULL);
		for (int i = 0; i < q->values; i++) {
			(*env)->SetObjectArrayElement(env, result, i, (*env)->NewStringUTF(env, q->names[i]));
		}
	}
	free(q);
	return result;
}
