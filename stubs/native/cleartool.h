/*
 * What the stand-ins of the JNI libraries RSCMCalJni and RSCMSccJni share: running the stand-in
 * cleartool and passing strings between C and Java. Included by both; each library is built alone.
 */
#define _GNU_SOURCE /* pipe2 */
#include <jni.h>
#include <errno.h>
#include <fcntl.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>
#include <sys/stat.h>
#include <sys/wait.h>

/*
 * Runs argv (argv[0] looked up on PATH) with standard output and error going to one pipe. Returns
 * the exit status, or -1 when the program can't be started or dies of a signal; *out gets the
 * output (malloc'ed, NUL-terminated, one trailing newline removed; the caller frees it).
 */
static int run(char *const argv[], char **out) {
	size_t len = 0, cap = 4096;
	char *buf = malloc(cap);
	int fds[2], status = -1;
	pid_t pid;
	buf[0] = 0;
	*out = buf;
	/* close-on-exec, so that the children of other threads don't hold the pipe open */
	if (pipe2(fds, O_CLOEXEC) != 0) return -1;
	pid = fork();
	if (pid == 0) {
		dup2(fds[1], 1);
		dup2(fds[1], 2);
		close(fds[0]);
		close(fds[1]);
		execvp(argv[0], argv);
		if (write(2, "cannot run ", 11) > 0 && write(2, argv[0], strlen(argv[0])) > 0) {
			(void) !write(2, "\n", 1);
		}
		_exit(127);
	}
	close(fds[1]);
	for (;;) {
		ssize_t n;
		if (len + 1024 > cap) buf = realloc(buf, cap *= 2);
		n = read(fds[0], buf + len, cap - len - 1);
		if (n > 0) len += n;
		else if (n == 0 || errno != EINTR) break;
	}
	close(fds[0]);
	buf[len] = 0;
	if (len > 0 && buf[len - 1] == '\n') buf[--len] = 0;
	*out = buf;
	if (pid < 0) return -1;
	while (waitpid(pid, &status, 0) < 0 && errno == EINTR) {
	}
	return WIFEXITED(status) ? WEXITSTATUS(status) : -1;
}

/* A Java string of the text; bytes that don't form UTF-8 of at most 3 bytes become '?'. */
static jstring jstr(JNIEnv *env, char *text) {
	unsigned char *s = (unsigned char *) text;
	while (*s) {
		int n = *s < 0x80 ? 0 : (*s & 0xE0) == 0xC0 ? 1 : (*s & 0xF0) == 0xE0 ? 2 : -1, i;
		for (i = 1; i <= n; i++) {
			if ((s[i] & 0xC0) != 0x80) n = -1;
		}
		if (n < 0) *s++ = '?';
		else s += n + 1;
	}
	return (*env)->NewStringUTF(env, text);
}

/* A malloc'ed copy of a Java string ("" for null). */
static char *cstr(JNIEnv *env, jstring s) {
	const char *chars = s ? (*env)->GetStringUTFChars(env, s, NULL) : NULL;
	char *copy = strdup(chars ? chars : "");
	if (chars) (*env)->ReleaseStringUTFChars(env, s, chars);
	return copy;
}
