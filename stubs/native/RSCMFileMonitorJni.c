/*
 * Stand-in for the RSCMFileMonitorJni library (the folder monitor of FileMonitorMgr), built on
 * Linux inotify. monitorDirectory adds a watch on one folder (not its subfolders) for writes,
 * changes of attributes (a checkout or check-in in a snapshot view changes only the write
 * permission), creations and moves into it; one watcher thread, started on first use and attached
 * to the JVM as a daemon, reads the events and calls FileMonitorMgr.onFileModified(folder + "/" +
 * name) for each file event. initIDs caches the class as a global ref on the Java thread that
 * loads the library: FindClass on the watcher thread would only see the system class loader.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>
#include <sys/inotify.h>

#define FN(name) Java_com_bravoria_resourcemanagement_cmutil_FileMonitorMgr_##name
#define MASK (IN_CLOSE_WRITE | IN_MODIFY | IN_ATTRIB | IN_MOVED_TO | IN_CREATE)

struct watch { int wd; char *dir; struct watch *next; };

static JavaVM *jvm;
static jclass monitorClass;   /* global ref to FileMonitorMgr */
static jmethodID onModified;  /* static void onFileModified(String) */
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static struct watch *watches; /* guarded by lock */
static int fd = -1;           /* inotify descriptor, created with the watcher thread */

/* Copies a Java path, without trailing slashes; NULL for a null path. */
static char *copyPath(JNIEnv *env, jstring path) {
	if (path == NULL) return NULL;
	const char *utf = (*env)->GetStringUTFChars(env, path, NULL);
	if (utf == NULL) return NULL;
	char *dir = strdup(utf);
	(*env)->ReleaseStringUTFChars(env, path, utf);
	size_t len = strlen(dir);
	while (len > 1 && dir[len - 1] == '/') dir[--len] = 0;
	return dir;
}

/* The entry of the table for a folder or a watch descriptor (lock held). */
static struct watch **find(const char *dir, int wd) {
	struct watch **w = &watches;
	while (*w && !(dir ? strcmp((*w)->dir, dir) == 0 : (*w)->wd == wd)) w = &(*w)->next;
	return w;
}

static void drop(struct watch **w) {
	struct watch *gone = *w;
	*w = gone->next;
	free(gone->dir);
	free(gone);
}

static void *watcher(void *unused) {
	JNIEnv *env;
	JavaVMAttachArgs args = { JNI_VERSION_1_8, "RSCMFileMonitor", NULL };
	if ((*jvm)->AttachCurrentThreadAsDaemon(jvm, (void **)&env, &args) != JNI_OK) return NULL;
	char buf[64 * 1024] __attribute__((aligned(__alignof__(struct inotify_event))));
	for (;;) {
		ssize_t n = read(fd, buf, sizeof buf);
		if (n <= 0) continue;
		for (char *p = buf; p < buf + n; p += sizeof(struct inotify_event) + ((struct inotify_event *)p)->len) {
			struct inotify_event *ev = (struct inotify_event *)p;
			char *path = NULL;
			pthread_mutex_lock(&lock);
			struct watch **w = find(NULL, ev->wd);
			if (*w && (ev->mask & IN_IGNORED)) drop(w); /* folder deleted or unmounted */
			else if (*w && ev->len && !(ev->mask & IN_ISDIR)
					&& (path = malloc(strlen((*w)->dir) + ev->len + 2)) != NULL)
				sprintf(path, "%s/%s", (*w)->dir, ev->name);
			pthread_mutex_unlock(&lock);
			if (path == NULL || onModified == NULL) { free(path); continue; }
			jstring jpath = (*env)->NewStringUTF(env, path);
			free(path);
			if (jpath) {
				(*env)->CallStaticVoidMethod(env, monitorClass, onModified, jpath);
				(*env)->DeleteLocalRef(env, jpath);
			}
			if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
		}
	}
	return NULL;
}

JNIEXPORT void JNICALL FN(initIDs)(JNIEnv *env, jclass cls) {
	(*env)->GetJavaVM(env, &jvm);
	if (monitorClass == NULL) monitorClass = (jclass)(*env)->NewGlobalRef(env, cls);
	onModified = (*env)->GetStaticMethodID(env, monitorClass, "onFileModified", "(Ljava/lang/String;)V");
}

JNIEXPORT jboolean JNICALL FN(monitorDirectory)(JNIEnv *env, jclass cls, jstring path) {
	char *dir = copyPath(env, path);
	if (dir == NULL || jvm == NULL) { free(dir); return JNI_FALSE; }
	jboolean ok = JNI_FALSE;
	pthread_mutex_lock(&lock);
	if (fd < 0) {
		pthread_t thread;
		fd = inotify_init1(IN_CLOEXEC);
		if (fd >= 0 && pthread_create(&thread, NULL, watcher, NULL) != 0) { close(fd); fd = -1; }
		if (fd >= 0) pthread_detach(thread);
	}
	int wd = fd < 0 ? -1 : inotify_add_watch(fd, dir, MASK | IN_ONLYDIR);
	if (*find(dir, 0) || (wd >= 0 && *find(NULL, wd))) ok = JNI_TRUE; /* already watched */
	else if (wd >= 0) {
		struct watch *w = malloc(sizeof *w);
		if (w) { w->wd = wd; w->dir = dir; w->next = watches; watches = w; dir = NULL; ok = JNI_TRUE; }
	}
	pthread_mutex_unlock(&lock);
	free(dir);
	return ok;
}

JNIEXPORT jboolean JNICALL FN(releaseDirectory)(JNIEnv *env, jclass cls, jstring path) {
	char *dir = copyPath(env, path);
	jboolean ok = JNI_FALSE;
	if (dir == NULL) return ok;
	pthread_mutex_lock(&lock);
	struct watch **w = find(dir, 0);
	if (*w) {
		inotify_rm_watch(fd, (*w)->wd);
		drop(w);
		ok = JNI_TRUE;
	}
	pthread_mutex_unlock(&lock);
	free(dir);
	return ok;
}

JNIEXPORT jboolean JNICALL FN(releaseAllDirectories)(JNIEnv *env, jclass cls) {
	pthread_mutex_lock(&lock);
	while (watches) {
		inotify_rm_watch(fd, watches->wd);
		drop(&watches);
	}
	pthread_mutex_unlock(&lock);
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL FN(isMonitoringDirectory)(JNIEnv *env, jclass cls, jstring path) {
	char *dir = copyPath(env, path);
	if (dir == NULL) return JNI_FALSE;
	pthread_mutex_lock(&lock);
	jboolean found = *find(dir, 0) != NULL;
	pthread_mutex_unlock(&lock);
	free(dir);
	return found;
}
