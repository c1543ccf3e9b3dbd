/*
 * Stand-in for the RSCMCalJni library (the ClearCase natives of ClearCaseConnection). Each native
 * runs the stand-in command line "cleartool" (found on PATH) with an argument vector built here,
 * no shell between, captures its standard output and error together, and answers with the exit
 * status, the output (through the msg field of the ClearCaseCalSetMessage passed in), or a value
 * parsed from it; one trailing newline is stripped from every output. calCommand alone gets a whole
 * command line, which it splits as ClearCase reads its own (no shell, so a comment arrives as typed).
 * calLicenseCheck and calLicenseCheck2 stand for the licence server and always refuse (status 1).
 * getMountPoints imitates the Windows device query over the dynamic views: "cleartool lsdrive"
 * gives each dynamic view a drive letter, and a drive's device reads \??\<MVFS drive>\<view tag>,
 * the MVFS drive being the letter in CCSTUB_MVFS_DRIVE (default M, as the stand-in registry has it).
 * Left out, as no Java code calls them: calGetOID, calGetVobFamily, calGetVobTags, calGetViewTags,
 * calGetCCProjRoot, calUpdatePrintSnapshot, calVerifyDiff, getBulkCalStatus, stopCal,
 * getCCPatchVersion, setFileWriteable, setFileReadOnly, startBulkCalStatus.
 */
#include "cleartool.h"
#include <stdarg.h>

#define FN(name) Java_com_bravoria_resourcemanagement_cmframework_ClearCaseConnection_##name

/* Sets msgObj.msg to the text (msgObj may be null). */
static void setMsg(JNIEnv *env, jobject msgObj, char *text) {
	jclass cls;
	jfieldID fid;
	jstring value;
	if (msgObj == NULL) return;
	cls = (*env)->GetObjectClass(env, msgObj);
	fid = (*env)->GetFieldID(env, cls, "msg", "Ljava/lang/String;");
	value = jstr(env, text);
	if (fid != NULL && value != NULL) (*env)->SetObjectField(env, msgObj, fid, value);
	(*env)->DeleteLocalRef(env, value);
	(*env)->DeleteLocalRef(env, cls);
}

/*
 * Runs "cleartool" with the arguments (const char *, ended by NULL) and then the Java strings a and
 * b when they are not null. Returns the status; the output goes to msgObj when it is not null, and
 * to *out when out is not null (else it is freed).
 */
static int vtool(JNIEnv *env, jobject msgObj, char **out, jstring a, jstring b, va_list args) {
	char *argv[16], *sa = a ? cstr(env, a) : NULL, *sb = b ? cstr(env, b) : NULL, *text, *arg;
	int argc = 0, status;
	argv[argc++] = "cleartool";
	while (argc < 13 && (arg = va_arg(args, char *)) != NULL) argv[argc++] = arg;
	if (sa) argv[argc++] = sa;
	if (sb) argv[argc++] = sb;
	argv[argc] = NULL;
	status = run(argv, &text);
	setMsg(env, msgObj, text);
	if (out) *out = text;
	else free(text);
	free(sa);
	free(sb);
	return status;
}

static int tool(JNIEnv *env, jobject msgObj, char **out, jstring a, jstring b, ...) {
	va_list args;
	int status;
	va_start(args, b);
	status = vtool(env, msgObj, out, a, b, args);
	va_end(args);
	return status;
}

/* The output of a cleartool run (as tool) as a Java string; "" when it failed, unless keepOnError. */
static jstring toolString(JNIEnv *env, int keepOnError, jstring a, jstring b, ...) {
	char *text;
	va_list args;
	jstring result;
	va_start(args, b);
	result = jstr(env, vtool(env, NULL, &text, a, b, args) == 0 || keepOnError ? text : "");
	va_end(args);
	free(text);
	return result;
}

JNIEXPORT jint JNICALL FN(startCal)(JNIEnv *env, jclass cls) {
	return tool(env, NULL, NULL, NULL, NULL, "hostinfo", NULL) == 0 ? 0 : 2;
}

JNIEXPORT jint JNICALL FN(calLicenseCheck)(JNIEnv *env, jclass cls) {
	return 1;
}

JNIEXPORT jint JNICALL FN(calLicenseCheck2)(JNIEnv *env, jclass cls, jobject msgObj) {
	setMsg(env, msgObj, "No ClearCase license is available from the license server.");
	return 1;
}

/*
 * Runs "cleartool" with the arguments of the command line: they are separated by blanks, and a
 * double-quoted one loses its quotes, with \" standing for a quote inside it.
 */
JNIEXPORT jint JNICALL FN(calCommand)(JNIEnv *env, jclass cls, jstring commandStr, jobject msgObj) {
	char *command = cstr(env, commandStr), *in = command, *out = command, *text;
	char **argv = malloc((strlen(command) + 3) * sizeof *argv);
	int argc = 0, quoted = 0, word = 0, status;
	argv[argc++] = "cleartool";
	for (;; in++) {
		char c = *in; /* read before the word ends: the words are written over the line */
		if (c == 0 || (!quoted && (c == ' ' || c == '\t'))) {
			if (word) *out++ = 0;
			word = 0;
			if (c == 0) break;
		} else {
			if (!word) argv[argc++] = out;
			word = 1;
			if (quoted && c == '\\' && in[1] == '"') *out++ = *++in;
			else if (c == '"') quoted = !quoted;
			else *out++ = c;
		}
	}
	argv[argc] = NULL;
	status = run(argv, &text);
	setMsg(env, msgObj, text);
	free(text);
	free(argv);
	free(command);
	return status;
}

JNIEXPORT jint JNICALL FN(calCheckOut)(JNIEnv *env, jclass cls, jstring file, jboolean isReserved, jobject msgObj) {
	return tool(env, msgObj, NULL, file, NULL, "checkout", isReserved ? "-reserved" : "-unreserved", "-nc", NULL);
}

JNIEXPORT jint JNICALL FN(calAdd)(JNIEnv *env, jclass cls, jstring file, jboolean keepCheckedOut, jobject msgObj) {
	return tool(env, msgObj, NULL, file, NULL, "mkelem", "-nc", keepCheckedOut ? NULL : "-ci", NULL);
}

JNIEXPORT jint JNICALL FN(calMkDir)(JNIEnv *env, jclass cls, jstring dir, jboolean keepCheckedOut, jobject msgObj) {
	return tool(env, msgObj, NULL, dir, NULL, "mkelem", "-eltype", "directory", "-nc",
			keepCheckedOut ? NULL : "-ci", NULL);
}

JNIEXPORT jint JNICALL FN(addToSrc)(JNIEnv *env, jclass cls, jstring name) {
	return tool(env, NULL, NULL, name, NULL, "mkelem", "-nc", "-ci", NULL);
}

JNIEXPORT jint JNICALL FN(ccCheckIn)(JNIEnv *env, jclass cls, jstring name, jobject msgObj) {
	return tool(env, msgObj, NULL, name, NULL, "checkin", "-nc", NULL);
}

JNIEXPORT jint JNICALL FN(calUndoCheckOut)(JNIEnv *env, jclass cls, jstring name, jobject msgObj) {
	return tool(env, msgObj, NULL, name, NULL, "uncheckout", "-rm", NULL);
}

JNIEXPORT jint JNICALL FN(calRmname)(JNIEnv *env, jclass cls, jstring name, jobject msgObj) {
	return tool(env, msgObj, NULL, name, NULL, "rmname", "-nc", NULL);
}

JNIEXPORT jint JNICALL FN(calMove)(JNIEnv *env, jclass cls, jstring from, jstring to, jobject msgObj) {
	return tool(env, msgObj, NULL, from, to, "move", NULL);
}

JNIEXPORT jint JNICALL FN(calSetActivity)(JNIEnv *env, jclass cls, jstring viewTag, jstring activity, jobject msgObj) {
	return tool(env, msgObj, NULL, viewTag, activity, "setactivity", "-view", NULL);
}

JNIEXPORT jint JNICALL FN(calListRecursive)(JNIEnv *env, jclass cls, jstring name, jobject msgObj) {
	return tool(env, msgObj, NULL, name, NULL, "ls", "-recurse", NULL);
}

JNIEXPORT jint JNICALL FN(calDump)(JNIEnv *env, jclass cls, jstring name, jobject msgObj) {
	return tool(env, msgObj, NULL, name, NULL, "dump", NULL);
}

/* The crde number names the component root's directory element: describe dbid:N. */
JNIEXPORT jint JNICALL FN(calDescribe)(JNIEnv *env, jclass cls, jstring crde, jobject msgObj) {
	char *number = cstr(env, crde), *selector = malloc(strlen(number) + 8);
	int status;
	sprintf(selector, "dbid:%s", number);
	status = tool(env, msgObj, NULL, NULL, NULL, "describe", "-fmt", "%Xn", selector, NULL);
	free(selector);
	free(number);
	return status;
}

/* 8 checked out, 4 checked in (hijacked too), 2 not under version control, -1 on error. */
JNIEXPORT jint JNICALL FN(getCalStatus)(JNIEnv *env, jclass cls, jstring name) {
	char *text;
	int status = tool(env, NULL, &text, name, NULL, "ls", "-d", NULL), result = -1;
	if (status == 0) {
		result = strstr(text, "Rule: CHECKEDOUT") ? 8 : strstr(text, "   Rule: ") ? 4 : 2;
	}
	free(text);
	return result;
}

JNIEXPORT jstring JNICALL FN(calDiffPredecessor)(JNIEnv *env, jclass cls, jstring name) {
	return toolString(env, 1, name, NULL, "diff", "-predecessor", NULL);
}

JNIEXPORT jstring JNICALL FN(calGetActivities)(JNIEnv *env, jclass cls, jstring name) {
	return toolString(env, 0, name, NULL, "lsactivity", "-in", NULL);
}

JNIEXPORT jstring JNICALL FN(calGetViewInfo)(JNIEnv *env, jclass cls, jstring path) {
	return toolString(env, 1, path, NULL, "lsview", "-long", "-pname", NULL);
}

/* stream:NAME@/PVOB of the view's stream. */
JNIEXPORT jstring JNICALL FN(calGetStream)(JNIEnv *env, jclass cls, jstring viewTag) {
	return toolString(env, 0, viewTag, NULL, "lsstream", "-fmt", "%Xn", "-view", NULL);
}

JNIEXPORT jstring JNICALL FN(calGetUCMProjectTag)(JNIEnv *env, jclass cls, jstring stream) {
	return toolString(env, 0, stream, NULL, "lsproject", "-fmt", "%n", "-stream", NULL);
}

/* The integration stream of project:PROJECT@/PVOB. */
JNIEXPORT jstring JNICALL FN(calGetUCMIntegStreamTag)(JNIEnv *env, jclass cls, jstring project, jstring pvob) {
	char *p = cstr(env, project), *v = cstr(env, pvob), *selector = malloc(strlen(p) + strlen(v) + 16);
	jstring result;
	sprintf(selector, "project:%s@/%s", p, v);
	result = toolString(env, 0, NULL, NULL, "lsproject", "-fmt", "%[istream]p", selector, NULL);
	free(selector);
	free(v);
	free(p);
	return result;
}

JNIEXPORT jstring JNICALL FN(getCCExtendedPathSeparator)(JNIEnv *env, jclass cls) {
	return (*env)->NewStringUTF(env, "@@");
}

/* The folder two levels above the cleartool found on PATH; "" when there is none. */
JNIEXPORT jstring JNICALL FN(getCCInstallDir)(JNIEnv *env, jclass cls) {
	const char *path = getenv("PATH");
	char *dirs = strdup(path ? path : ""), *save = NULL, *dir, file[4096], real[4096] = "";
	struct stat st;
	for (dir = strtok_r(dirs, ":", &save); dir != NULL; dir = strtok_r(NULL, ":", &save)) {
		snprintf(file, sizeof file, "%s/cleartool", dir);
		if (stat(file, &st) == 0 && S_ISREG(st.st_mode) && access(file, X_OK) == 0 && realpath(dir, real)) {
			*strrchr(real, '/') = 0;
			break;
		}
		real[0] = 0;
	}
	free(dirs);
	return jstr(env, real);
}

/* The first line of "cleartool -version". */
JNIEXPORT jstring JNICALL FN(getCCProduct)(JNIEnv *env, jclass cls) {
	char *text;
	jstring result;
	tool(env, NULL, &text, NULL, NULL, "-version", NULL);
	text[strcspn(text, "\n")] = 0;
	result = jstr(env, text);
	free(text);
	return result;
}

/* Major.minor after "version " in "cleartool -version", e.g. "7.1"; "" when there is none. */
JNIEXPORT jstring JNICALL FN(getCCVersion)(JNIEnv *env, jclass cls) {
	char *text, version[64] = "", *at;
	int major, minor;
	if (tool(env, NULL, &text, NULL, NULL, "-version", NULL) == 0 && (at = strstr(text, "version ")) != NULL
			&& sscanf(at + 8, "%d.%d", &major, &minor) == 2) {
		snprintf(version, sizeof version, "%d.%d", major, minor);
	}
	free(text);
	return jstr(env, version);
}

/*
 * With "", the drive names of the dynamic views, one per line ("N:"); with a drive name, that
 * drive's device: \??\<MVFS drive>:\<view tag>, or "" for a drive that is none of theirs.
 */
JNIEXPORT jstring JNICALL FN(getMountPoints)(JNIEnv *env, jclass cls, jstring driveName) {
	char *drive = cstr(env, driveName), *text, *line, *save = NULL, *result = calloc(1, 1);
	const char *mvfs = getenv("CCSTUB_MVFS_DRIVE");
	size_t len = 0;
	jstring answer;
	if (tool(env, NULL, &text, NULL, NULL, "lsdrive", NULL) != 0) text[0] = 0;
	if (mvfs == NULL || !*mvfs) mvfs = "M";
	for (line = strtok_r(text, "\n", &save); line != NULL; line = strtok_r(NULL, "\n", &save)) {
		if (strlen(line) < 4 || line[1] != ':') continue;
		result = realloc(result, len + strlen(line) + 16);
		if (!*drive) {
			len += sprintf(result + len, "%.2s\n", line);
		} else if ((drive[0] & ~32) == (line[0] & ~32) && (drive[1] == 0 || drive[1] == ':')) {
			len += sprintf(result + len, "\\??\\%c:\\%s\n", mvfs[0], line + 3);
		}
	}
	if (len > 0) result[len - 1] = 0;
	answer = jstr(env, result);
	free(result);
	free(text);
	free(drive);
	return answer;
}
