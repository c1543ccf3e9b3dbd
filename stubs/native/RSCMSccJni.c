/*
 * Stand-in for the RSCMSccJni library: the SCC provider API of JavaSccApi, with the natives that
 * SccImplementor calls. Each one runs the stand-in command line "cleartool" (found on PATH) with an
 * argument vector built here, no shell between, so that it sees the views and elements of the CAL
 * path. Output goes line by line to JavaSccApi.callback(line, cmd): SCC_MSG_ERROR for the lines of
 * a failed run that start "cleartool: Error" (or say cleartool can't be run), SCC_MSG_INFO for the
 * others. A failed run answers the SCC_E_* code that fits its error text (see errors below). The
 * natives that take several paths stop at the first that fails, or when the handler answers
 * SCC_MSG_RTN_CANCEL (then SCC_I_OPERATIONCANCELED); sccQueryinfo alone goes on through all.
 * File states (sccQueryinfo, from "ls -d" and "lscheckout -directory"): not controlled 0; checked
 * in CONTROLLED; hijacked CONTROLLED|MODIFIED; checked out CONTROLLED|CHECKEDOUT|OUTBYUSER, plus
 * OUTEXCLUSIVE when reserved; a path cleartool can't tell about STATUS_INVALID (-1).
 * Left out, as no Java code calls them: sccAdd, sccCheckin, sccCheckout, sccUncheckout,
 * sccGetEvents, sccGetProjPath, sccGetVersion and sccSetOption.
 */
#include "cleartool.h"

#define FN(name) Java_com_bravoria_resourcemanagement_cmscc_JavaSccApi_##name

/* The codes and bits of JavaSccApi that are used here. */
enum { SCC_OK = 0, SCC_I_ADV_SUPPORT = 1, SCC_I_OPERATIONCANCELED = 2, SCC_I_FILENOTAFFECTED = 4,
	SCC_I_FILEDIFFERS = 6, SCC_E_INITIALIZEFAILED = -1, SCC_E_UNKNOWNPROJECT = -2, SCC_E_FILEALREADYEXISTS = -10,
	SCC_E_FILENOTCONTROLLED = -11, SCC_E_FILEISCHECKEDOUT = -12, SCC_E_OPNOTSUPPORTED = -14,
	SCC_E_NONSPECIFICERROR = -15, SCC_E_OPNOTPERFORMED = -16, SCC_E_INVALIDFILEPATH = -24,
	SCC_E_FILENOTEXIST = -28, SCC_E_CONNECTIONFAILURE = -29 };
enum { MSG_RTN_CANCEL = -1, MSG_INFO = 1, MSG_ERROR = 3 };
enum { ST_INVALID = -1, ST_CONTROLLED = 0x1, ST_CHECKEDOUT = 0x2, ST_OUTEXCLUSIVE = 0x8, ST_MODIFIED = 0x800,
	ST_OUTBYUSER = 0x1000 };
/* REMOVE RENAME DIFF HISTORY PROPERTIES RUNSCC GETCOMMANDOPTIONS QUERYINFO (0xFF), COMMENTREMOVE,
   TEXTOUT, HISTORY_MULTFILE, DIFFALWAYS, GET_NOUI */
#define CAPS (0xFF | 0x4000 | 0x8000 | 0x400000 | 0x10000000 | 0x20000000)
#define QUICK_DIFF 0x70     /* SCC_DIFF_QD_CONTENTS | SCC_DIFF_QD_CHECKSUM | SCC_DIFF_QD_TIME */
#define COMMENT_LEN 1024    /* the longest checkout and checkin comments, as sccInitialize tells */

/* The SCC command numbers (SCC_COMMAND_GET = 0 ... SCC_COMMAND_OPTIONS = 10); NULL: no options. */
static const char *const commands[] = {"get", NULL, NULL, NULL, NULL, "remove", "diff", "history", "rename",
	"properties", "options"};

/* Error texts of cleartool and the codes they answer; any other failure is SCC_E_NONSPECIFICERROR. */
static const struct { const char *text; int code; } errors[] = {
	{"Unable to determine view", SCC_E_INVALIDFILEPATH}, {"Unable to access", SCC_E_FILENOTEXIST},
	{"Not a vob object", SCC_E_FILENOTCONTROLLED}, {"holds a checkout", SCC_E_FILEISCHECKEDOUT},
	{"it exists", SCC_E_FILEALREADYEXISTS}, {"not in a snapshot view", SCC_E_OPNOTSUPPORTED}};

static jclass apiClass;      /* JavaSccApi, a global ref taken by initIDs */
static jmethodID callbackId; /* static int callback(String, int) */
static char project[4096];   /* the local folder of the open project, "" when none is open */
static int contexts;         /* the number of sccInitialize calls, which make the context values */

/* Entry i of a String[] as a malloc'ed copy. */
static char *item(JNIEnv *env, jobjectArray array, int i) {
	jstring s = (jstring) (*env)->GetObjectArrayElement(env, array, i);
	char *copy = cstr(env, s);
	(*env)->DeleteLocalRef(env, s);
	return copy;
}

/* How many entries to take: n, but no more than the array has. */
static int count(JNIEnv *env, jint n, jobjectArray array) {
	int len = array ? (*env)->GetArrayLength(env, array) : 0;
	return n < 0 ? 0 : n < len ? n : len;
}

/* Sets entry 0 of a String[] out-parameter (when it has one). */
static void put(JNIEnv *env, jobjectArray array, char *text) {
	jstring s;
	if (array == NULL || (*env)->GetArrayLength(env, array) < 1) return;
	s = jstr(env, text);
	(*env)->SetObjectArrayElement(env, array, 0, s);
	(*env)->DeleteLocalRef(env, s);
}

/* Sets entry i of an int[] out-parameter (when it has one). */
static void putInt(JNIEnv *env, jintArray array, int i, jint value) {
	if (array != NULL && (*env)->GetArrayLength(env, array) > i) (*env)->SetIntArrayRegion(env, array, i, 1, &value);
}

/*
 * Sends each line of text to JavaSccApi.callback(line, cmd); cmd 0 picks SCC_MSG_ERROR for error
 * lines and SCC_MSG_INFO for the others. Returns 1 when the handler answered SCC_MSG_RTN_CANCEL
 * (or threw, which is printed and cleared).
 */
static int say(JNIEnv *env, const char *text, int cmd) {
	char *copy = strdup(text), *line, *save = NULL;
	int cancel = 0;
	for (line = strtok_r(copy, "\n", &save); line && !cancel && apiClass; line = strtok_r(NULL, "\n", &save)) {
		int error = !strncmp(line, "cleartool: Error", 16) || !strncmp(line, "cannot run", 10);
		jstring s = jstr(env, line);
		if (s == NULL) break;
		cancel = (*env)->CallStaticIntMethod(env, apiClass, callbackId, s, cmd ? cmd : error ? MSG_ERROR : MSG_INFO)
				== MSG_RTN_CANCEL;
		if ((*env)->ExceptionCheck(env)) {
			(*env)->ExceptionDescribe(env);
			cancel = 1;
		}
		(*env)->DeleteLocalRef(env, s);
	}
	free(copy);
	return cancel;
}

/* The SCC_E_* code of a failed cleartool run. */
static int failure(int status, const char *text) {
	size_t i;
	if (status < 0 || status == 127) return SCC_E_CONNECTIONFAILURE;
	for (i = 0; i < sizeof errors / sizeof errors[0]; i++) {
		if (strstr(text, errors[i].text)) return errors[i].code;
	}
	return SCC_E_NONSPECIFICERROR;
}

/*
 * Runs "cleartool" with args (ended by NULL) and sends its output to the callback unless quiet.
 * *status gets the exit status and *out the output when they are not null (else it is freed).
 * Returns SCC_OK on status 0 (SCC_I_OPERATIONCANCELED when the handler cancelled), else the code
 * that fits the error text.
 */
static int tool(JNIEnv *env, int quiet, char **out, int *status, char **args) {
	char *argv[16], *text;
	int argc, rc, cancel = 0;
	argv[0] = "cleartool";
	for (argc = 1; argc < 15 && args[argc - 1]; argc++) argv[argc] = args[argc - 1];
	argv[argc] = NULL;
	rc = run(argv, &text);
	if (!quiet) cancel = say(env, text, 0);
	if (status) *status = rc;
	rc = rc != 0 ? failure(rc, text) : cancel ? SCC_I_OPERATIONCANCELED : SCC_OK;
	if (out) *out = text;
	else free(text);
	return rc;
}

/*
 * Runs "cleartool ARGS PATH" (the path going to the first NULL of args, which has a second NULL
 * after it) for each path of the array, n of them; the first code that isn't SCC_OK ends it.
 */
static int each(JNIEnv *env, jint n, jobjectArray paths, char **args) {
	int i, k, code = SCC_OK;
	for (k = 0; args[k]; k++) {
	}
	for (i = 0; i < count(env, n, paths) && code == SCC_OK; i++) {
		args[k] = item(env, paths, i);
		code = tool(env, 0, NULL, NULL, args);
		free(args[k]);
	}
	return code;
}

JNIEXPORT void JNICALL FN(initIDs)(JNIEnv *env, jclass cls) {
	apiClass = (jclass) (*env)->NewGlobalRef(env, cls);
	callbackId = (*env)->GetStaticMethodID(env, cls, "callback", "(Ljava/lang/String;I)I");
	if (callbackId == NULL) apiClass = NULL; /* NoSuchMethodError is pending */
}

/*
 * SCC_OK when "cleartool hostinfo" runs. Out: context[0] a non-zero context, projects[0] the
 * provider name, compatFlag[0] the capabilities, properties[0] the aux path label, info[0..1] the
 * longest checkout and checkin comments.
 */
JNIEXPORT jint JNICALL FN(sccInitialize)(JNIEnv *env, jclass cls, jintArray context, jint version,
		jstring auxPathLabel, jobjectArray projects, jintArray compatFlag, jobjectArray properties, jintArray info,
		jintArray results, jstring userName) {
	char *text;
	if (tool(env, 1, &text, NULL, (char *[]) {"hostinfo", NULL}) != SCC_OK) {
		say(env, text, MSG_ERROR);
		free(text);
		return SCC_E_INITIALIZEFAILED;
	}
	free(text);
	putInt(env, context, 0, 0x53430000 | (++contexts & 0xFFFF));
	put(env, projects, "ClearCase");
	putInt(env, compatFlag, 0, CAPS);
	put(env, properties, "ClearCase view");
	putInt(env, info, 0, COMMENT_LEN);
	putInt(env, info, 1, COMMENT_LEN);
	return SCC_OK;
}

JNIEXPORT jint JNICALL FN(sccUninitialize)(JNIEnv *env, jclass cls, jintArray context, jstring appName) {
	project[0] = 0;
	return SCC_OK;
}

/* The project is the folder localProj; SCC_E_UNKNOWNPROJECT unless it exists and lies in a view. */
JNIEXPORT jint JNICALL FN(sccOpenProject)(JNIEnv *env, jclass cls, jintArray context, jint flags, jstring proj,
		jstring localProj, jstring serverProj, jstring auxProjPath, jstring user, jint password, jstring msg) {
	char *dir = cstr(env, localProj), *text = NULL;
	struct stat st;
	int code = SCC_E_UNKNOWNPROJECT;
	if (stat(dir, &st) != 0 || !S_ISDIR(st.st_mode)) {
		say(env, "The project folder does not exist.", MSG_ERROR);
	} else if (tool(env, 1, &text, NULL, (char *[]) {"lsview", "-long", "-pname", dir, NULL}) != SCC_OK) {
		say(env, text, 0);
	} else {
		snprintf(project, sizeof project, "%s", dir);
		code = SCC_OK;
	}
	free(text);
	free(dir);
	return code;
}

JNIEXPORT jint JNICALL FN(sccCloseProject)(JNIEnv *env, jclass cls, jintArray context, jstring appName) {
	project[0] = 0;
	return SCC_OK;
}

/* fileStates[i] gets the FileStatus bits of path i; the code of the first path that failed. */
JNIEXPORT jint JNICALL FN(sccQueryinfo)(JNIEnv *env, jclass cls, jintArray context, jint nFiles,
		jobjectArray pathnames, jintArray fileStates, jstring appName) {
	int i, n = count(env, nFiles, pathnames), result = SCC_OK;
	for (i = 0; i < n; i++) {
		char *path = item(env, pathnames, i), *text, *co;
		int code = tool(env, 1, &text, NULL, (char *[]) {"ls", "-d", path, NULL}), state = ST_INVALID;
		if (code == SCC_OK) {
			state = strstr(text, "Rule: CHECKEDOUT") ? ST_CONTROLLED | ST_CHECKEDOUT | ST_OUTBYUSER
					: strstr(text, " [hijacked]   Rule: ") ? ST_CONTROLLED | ST_MODIFIED
					: strstr(text, "   Rule: ") ? ST_CONTROLLED : 0;
			if ((state & ST_CHECKEDOUT)
					&& tool(env, 1, &co, NULL, (char *[]) {"lscheckout", "-directory", path, NULL}) == SCC_OK) {
				if (strstr(co, "(reserved)")) state |= ST_OUTEXCLUSIVE;
				free(co);
			}
		} else {
			say(env, text, 0);
			if (result == SCC_OK) result = code;
		}
		putInt(env, fileStates, i, state);
		free(text);
		free(path);
	}
	return result;
}

/* "cleartool update PATH": a snapshot view loads the latest versions; hijacked files are kept. */
JNIEXPORT jint JNICALL FN(sccGet)(JNIEnv *env, jclass cls, jintArray context, jint nFiles, jint getOpts,
		jobjectArray files, jint getFlags, jintArray perFilePropFlags, jstring appName) {
	return each(env, nFiles, files, (char *[]) {"update", NULL, NULL});
}

JNIEXPORT jint JNICALL FN(sccHistory)(JNIEnv *env, jclass cls, jintArray context, jint nFiles, jint flags,
		jobjectArray pathnames, jint user, jintArray results, jstring appName) {
	return each(env, nFiles, pathnames, (char *[]) {"lshistory", NULL, NULL});
}

/* "cleartool rmname -c COMMENT PATH" (-nc for an empty comment) per path. */
JNIEXPORT jint JNICALL FN(sccRemove)(JNIEnv *env, jclass cls, jintArray context, jint nFiles, jint removeOpts,
		jobjectArray pathname, jstring removeComment, jint auxFileStatus, jintArray fileStatusV3, jstring appName) {
	char *comment = cstr(env, removeComment);
	int code = *comment ? each(env, nFiles, pathname, (char *[]) {"rmname", "-c", comment, NULL, NULL})
			: each(env, nFiles, pathname, (char *[]) {"rmname", "-nc", NULL, NULL});
	free(comment);
	return code;
}

/* "cleartool diff -predecessor PATH": SCC_OK if identical, else SCC_I_FILEDIFFERS; quick diffs are quiet. */
JNIEXPORT jint JNICALL FN(sccDiff)(JNIEnv *env, jclass cls, jintArray context, jint nbFiles, jstring file,
		jint diffOpts, jintArray diffResults, jstring appName) {
	char *path = cstr(env, file), *text;
	int status, code = tool(env, 1, &text, &status, (char *[]) {"diff", "-predecessor", path, NULL});
	if (code == SCC_OK || (status == 1 && !strstr(text, "cleartool: Error"))) {
		code = (diffOpts & QUICK_DIFF) == 0 && say(env, text, MSG_INFO) ? SCC_I_OPERATIONCANCELED
				: status == 0 ? SCC_OK : SCC_I_FILEDIFFERS;
	} else {
		say(env, text, 0);
	}
	free(text);
	free(path);
	return code;
}

/* "cleartool describe PATH". */
JNIEXPORT jint JNICALL FN(sccProperties)(JNIEnv *env, jclass cls, jintArray context, jint nFiles, jstring file,
		jstring appName) {
	char *path = cstr(env, file);
	int code = tool(env, 0, NULL, NULL, (char *[]) {"describe", path, NULL});
	free(path);
	return code;
}

/*
 * "cleartool move OLD NEW". SccImplementor passes two full paths; a newName without '/' is a name
 * in the folder of oldPath. When that is oldPath itself, nothing is moved: SCC_I_FILENOTAFFECTED.
 */
JNIEXPORT jint JNICALL FN(sccRename)(JNIEnv *env, jclass cls, jintArray context, jint nFiles, jstring oldPath,
		jstring newName, jstring appName) {
	char *from = cstr(env, oldPath), *name = cstr(env, newName), *slash = strrchr(from, '/');
	char *to = malloc(2 * strlen(from) + strlen(name) + 64);
	int code;
	if (strchr(name, '/')) strcpy(to, name);
	else sprintf(to, "%.*s%s", slash ? (int) (slash - from + 1) : 0, from, name);
	if (strcmp(from, to) != 0) {
		code = tool(env, 0, NULL, NULL, (char *[]) {"move", from, to, NULL});
	} else {
		sprintf(to, "Not renamed: \"%s\" already has the name \"%s\".", from, name);
		code = say(env, to, MSG_INFO) ? SCC_I_OPERATIONCANCELED : SCC_I_FILENOTAFFECTED;
	}
	free(to);
	free(name);
	free(from);
	return code;
}

/* SCC_OK with a message for a command that has options, else SCC_E_OPNOTSUPPORTED. */
JNIEXPORT jint JNICALL FN(sccGetCommandOptions)(JNIEnv *env, jclass cls, jintArray context, jint cmdOp, jint flags,
		jintArray userData, jstring filePath) {
	char text[160];
	if (cmdOp < 0 || cmdOp > 10 || commands[cmdOp] == NULL) return SCC_E_OPNOTSUPPORTED;
	snprintf(text, sizeof text, "Options of the \"%s\" command (SCC command %d) were asked for; "
			"the stand-in has no options to show.", commands[cmdOp], (int) cmdOp);
	return say(env, text, MSG_INFO) ? SCC_I_OPERATIONCANCELED : SCC_OK;
}

/* SCC_I_ADV_SUPPORT (1) for the commands this stand-in does, else 0. */
JNIEXPORT jint JNICALL FN(sccHasCommandOptions)(JNIEnv *env, jclass cls, jintArray context, jint command,
		jint flags, jstring filePath) {
	return command >= 0 && command <= 10 && commands[command] ? SCC_I_ADV_SUPPORT : SCC_OK;
}

/* Starts argv detached (double fork, no wait); 0 once it runs, else the errno of the failure. */
static int detach(char **argv) {
	int fds[2], err = EAGAIN, status = -1;
	pid_t pid;
	/* the grandchild writes errno to the pipe when exec fails; a successful exec closes it */
	if (pipe2(fds, O_CLOEXEC) != 0) return errno;
	if ((pid = fork()) == 0) {
		pid_t inner = fork();
		if (inner == 0) {
			setsid();
			execvp(argv[0], argv);
			err = errno;
			(void) !write(fds[1], &err, sizeof err);
			_exit(127);
		}
		_exit(inner < 0);
	}
	close(fds[1]);
	while (pid > 0 && waitpid(pid, &status, 0) < 0 && errno == EINTR) {
	}
	if (pid > 0 && WIFEXITED(status) && WEXITSTATUS(status) == 0 && read(fds[0], &err, sizeof err) <= 0) err = 0;
	close(fds[0]);
	return err;
}

/*
 * Starts "clearexplorer.exe PATH..." detached: SCC_OK once it runs, else SCC_E_OPNOTPERFORMED.
 * cmdCode is the number of paths (SccImplementor passes the length of auxiliaryData).
 */
JNIEXPORT jint JNICALL FN(sccRunScc)(JNIEnv *env, jclass cls, jintArray context, jint cmdCode, jint flags,
		jobjectArray auxiliaryData, jstring cmdString) {
	int i, n = count(env, cmdCode, auxiliaryData), err;
	char **argv = calloc(n + 2, sizeof *argv), text[256];
	argv[0] = "clearexplorer.exe";
	for (i = 0; i < n; i++) argv[i + 1] = item(env, auxiliaryData, i);
	err = detach(argv);
	for (i = 0; i < n; i++) free(argv[i + 1]);
	free(argv);
	if (err == 0) return SCC_OK;
	snprintf(text, sizeof text, "cannot run clearexplorer.exe: %s", strerror(err));
	say(env, text, MSG_ERROR);
	return SCC_E_OPNOTPERFORMED;
}
