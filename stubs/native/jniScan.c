/*
 * Replacement for the native library "jniScan" (the class com.renvozo.kankan.jniScan), which the
 * first commit loads but does not ship. It walks the storage and answers the JSON that
 * ImageScanner.parseFolders reads: {"<folder path>":["<file name>", ...], ...}, one key per folder
 * that directly holds pictures or videos.
 */
#include <jni.h>
#include <dirent.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <sys/stat.h>
#include <unistd.h>

static const char *media_ext[] = {
	"jpg", "jpeg", "png", "gif", "bmp",
	"3gp", "3gpp", "3g2", "3gpp2", "mp4", "m4v", "mpeg", "mkv", "webm", "ts", NULL
};

typedef struct {
	char *data;
	size_t len, cap;
} buffer;

static void append(buffer *b, const char *s, size_t n) {
	if (b->len + n + 1 > b->cap) {
		while (b->len + n + 1 > b->cap)
			b->cap = b->cap ? b->cap * 2 : 4096;
		b->data = realloc(b->data, b->cap);
	}
	memcpy(b->data + b->len, s, n);
	b->len += n;
	b->data[b->len] = 0;
}

/* Appends s as a JSON string literal. */
static void append_json(buffer *b, const char *s) {
	append(b, "\"", 1);
	for (; *s; s++) {
		unsigned char c = (unsigned char) *s;
		if (c == '"' || c == '\\') {
			char esc[2] = { '\\', (char) c };
			append(b, esc, 2);
		} else if (c < 0x20) {
			static const char hex[] = "0123456789abcdef";
			char esc[6] = { '\\', 'u', '0', '0', hex[c >> 4], hex[c & 15] };
			append(b, esc, 6);
		} else {
			append(b, (const char *) &c, 1);
		}
	}
	append(b, "\"", 1);
}

static int is_media(const char *name) {
	const char *dot = strrchr(name, '.');
	int i;
	if (dot == NULL || dot == name)
		return 0;
	for (i = 0; media_ext[i] != NULL; i++)
		if (strcasecmp(dot + 1, media_ext[i]) == 0)
			return 1;
	return 0;
}

static int is_excluded(const char *path, char **excludes, int count) {
	int i;
	for (i = 0; i < count; i++)
		if (excludes[i] != NULL && strcasecmp(path, excludes[i]) == 0)
			return 1;
	return 0;
}

/* dir + "/" + name, in a new allocation. */
static char *join(const char *dir, const char *name) {
	size_t n = strlen(dir);
	char *path = malloc(n + strlen(name) + 2);
	strcpy(path, dir);
	if (n == 0 || dir[n - 1] != '/')
		strcat(path, "/");
	strcat(path, name);
	return path;
}

/*
 * Lists the media files directly in dir as one JSON member, and walks its sub-folders when
 * recursive is set. Hidden entries (names starting with a dot), excluded folders and links to
 * folders are skipped.
 */
static void scan_dir(buffer *b, const char *dir, int recursive, char **excludes, int count) {
	DIR *d;
	struct dirent *e;
	int found = 0;

	if (is_excluded(dir, excludes, count) || (d = opendir(dir)) == NULL)
		return;
	while ((e = readdir(d)) != NULL) {
		struct stat st;
		char *path;
		if (e->d_name[0] == '.' || !is_media(e->d_name))
			continue;
		path = join(dir, e->d_name);
		if (lstat(path, &st) == 0 && S_ISREG(st.st_mode)) {
			if (!found) {
				if (b->len > 1)
					append(b, ",", 1);
				append_json(b, dir);
				append(b, ":[", 2);
			} else {
				append(b, ",", 1);
			}
			append_json(b, e->d_name);
			found = 1;
		}
		free(path);
	}
	if (found)
		append(b, "]", 1);
	if (recursive) {
		rewinddir(d);
		while ((e = readdir(d)) != NULL) {
			struct stat st;
			char *path;
			if (e->d_name[0] == '.')
				continue;
			path = join(dir, e->d_name);
			if (lstat(path, &st) == 0 && S_ISDIR(st.st_mode))
				scan_dir(b, path, recursive, excludes, count);
			free(path);
		}
	}
	closedir(d);
}

/* Makes a java.lang.String from UTF-8 bytes, through new String(byte[], "UTF-8"). */
static jstring to_jstring(JNIEnv *env, const char *s) {
	jsize n = (jsize) strlen(s);
	jbyteArray bytes = (*env)->NewByteArray(env, n);
	jclass string_class = (*env)->FindClass(env, "java/lang/String");
	jmethodID init = (*env)->GetMethodID(env, string_class, "<init>", "([BLjava/lang/String;)V");
	(*env)->SetByteArrayRegion(env, bytes, 0, n, (const jbyte *) s);
	return (jstring) (*env)->NewObject(env, string_class, init, bytes, (*env)->NewStringUTF(env, "UTF-8"));
}

static jstring scan(JNIEnv *env, jstring root, int recursive, jobjectArray excludeDirs) {
	buffer b = { NULL, 0, 0 };
	const char *dir;
	char **excludes = NULL;
	int count = 0, i;
	jstring result;

	if (root == NULL)
		return NULL;
	if (excludeDirs != NULL) {
		count = (*env)->GetArrayLength(env, excludeDirs);
		excludes = calloc(count > 0 ? count : 1, sizeof(char *));
		for (i = 0; i < count; i++) {
			jstring s = (jstring) (*env)->GetObjectArrayElement(env, excludeDirs, i);
			if (s != NULL) {
				const char *c = (*env)->GetStringUTFChars(env, s, NULL);
				excludes[i] = strdup(c);
				(*env)->ReleaseStringUTFChars(env, s, c);
			}
		}
	}
	dir = (*env)->GetStringUTFChars(env, root, NULL);
	append(&b, "{", 1);
	scan_dir(&b, dir, recursive, excludes, count);
	append(&b, "}", 1);
	(*env)->ReleaseStringUTFChars(env, root, dir);
	for (i = 0; i < count; i++)
		free(excludes[i]);
	free(excludes);
	result = to_jstring(env, b.data);
	free(b.data);
	return result;
}

/* mode 0 walks the whole tree below root; mode 1 lists the folder root only. */
JNIEXPORT jstring JNICALL Java_com_renvozo_kankan_jniScan_ScanFolders(JNIEnv *env, jclass cls,
		jstring root, jint mode, jobjectArray excludeDirs) {
	return scan(env, root, mode == 0, excludeDirs);
}

/* The pictures and videos of one folder. */
JNIEXPORT jstring JNICALL Java_com_renvozo_kankan_jniScan_ScanPictures(JNIEnv *env, jclass cls,
		jstring dir) {
	return scan(env, dir, 0, NULL);
}

/* Deletes the pictures and videos directly in dir; true when every one of them was deleted. */
JNIEXPORT jboolean JNICALL Java_com_renvozo_kankan_jniScan_ClearFolder(JNIEnv *env, jclass cls,
		jstring dir) {
	const char *path;
	DIR *d;
	struct dirent *e;
	jboolean ok = JNI_TRUE;

	if (dir == NULL)
		return JNI_FALSE;
	path = (*env)->GetStringUTFChars(env, dir, NULL);
	if ((d = opendir(path)) == NULL) {
		ok = JNI_FALSE;
	} else {
		while ((e = readdir(d)) != NULL) {
			struct stat st;
			char *file = join(path, e->d_name);
			if (e->d_name[0] != '.' && lstat(file, &st) == 0 && S_ISREG(st.st_mode)
					&& is_media(e->d_name) && unlink(file) != 0)
				ok = JNI_FALSE;
			free(file);
		}
		closedir(d);
	}
	(*env)->ReleaseStringUTFChars(env, dir, path);
	return ok;
}
