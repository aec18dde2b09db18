/*
 * Stand-in for libdocsrenderJNI, the native document renderer behind com.torrofen.printershare.K2render,
 * which can't be had. It opens the named document and reports its pages as blank (white) pages of the
 * asked size: A4 at the asked dpi. The page count is the one an Office Open XML file keeps in
 * docProps/app.xml (<Pages>, or <Slides> for a presentation); any other file that opens is one page.
 * Page numbers are 1-based, as PrintDocument passes them. The build compiles it with gcc (pom.xml).
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <zlib.h>

static int initialized;
static int pageCount;

static unsigned rd16(const unsigned char *p) { return p[0] | p[1] << 8; }
static unsigned long rd32(const unsigned char *p) { return rd16(p) | (unsigned long) rd16(p + 2) << 16; }

/* The text of the zip entry called name, NUL-terminated (free it), or NULL. */
static char *zipEntry(const unsigned char *zip, long len, const char *name) {
    long eocd = len - 22;
    while (eocd >= 0 && rd32(zip + eocd) != 0x06054b50) eocd--;
    if (eocd < 0) return NULL;
    unsigned entries = rd16(zip + eocd + 10);
    long at = (long) rd32(zip + eocd + 16);
    size_t nameLen = strlen(name);
    for (unsigned i = 0; i < entries && at >= 0 && at + 46 <= len; i++) {
        const unsigned char *c = zip + at;
        if (rd32(c) != 0x02014b50) return NULL;
        unsigned method = rd16(c + 10), n = rd16(c + 28), x = rd16(c + 30), k = rd16(c + 32);
        unsigned long csize = rd32(c + 20), usize = rd32(c + 24), local = rd32(c + 42);
        if (n == nameLen && at + 46 + n <= len && memcmp(c + 46, name, n) == 0) {
            if ((long) local + 30 > len) return NULL;
            long data = (long) local + 30 + rd16(zip + local + 26) + rd16(zip + local + 28);
            if (data + (long) csize > len) return NULL;
            char *out = malloc(usize + 1);
            int ok = out != NULL;
            if (ok && method == 0 && csize == usize) {
                memcpy(out, zip + data, usize);
            } else if (ok && method == 8) {
                z_stream z;
                memset(&z, 0, sizeof z);
                z.next_in = (unsigned char *) zip + data;
                z.avail_in = csize;
                z.next_out = (unsigned char *) out;
                z.avail_out = usize;
                ok = inflateInit2(&z, -MAX_WBITS) == Z_OK && inflate(&z, Z_FINISH) == Z_STREAM_END;
                inflateEnd(&z);
            } else {
                ok = 0;
            }
            if (!ok) {
                free(out);
                return NULL;
            }
            out[usize] = 0;
            return out;
        }
        at += 46 + n + x + k;
    }
    return NULL;
}

/* The document's page count, or -1 when it can't be read. */
static int countPages(const char *path) {
    FILE *f = fopen(path, "rb");
    if (!f) return -1;
    fseek(f, 0, SEEK_END);
    long len = ftell(f);
    rewind(f);
    unsigned char *buf = malloc(len > 0 ? len : 1);
    long got = buf && len >= 0 ? (long) fread(buf, 1, len, f) : -1;
    fclose(f);
    if (got != len) {
        free(buf);
        return -1;
    }
    int pages = 1;
    char *app = zipEntry(buf, len, "docProps/app.xml");
    if (app) {
        char *tag = strstr(app, "<Pages>");
        if (!tag) tag = strstr(app, "<Slides>");
        if (tag && atoi(strchr(tag, '>') + 1) > 0) pages = atoi(strchr(tag, '>') + 1);
        free(app);
    }
    free(buf);
    return pages;
}

JNIEXPORT jint JNICALL Java_com_torrofen_printershare_K2render_init(JNIEnv *env, jclass cls, jobjectArray fonts) {
    initialized = 1;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_torrofen_printershare_K2render_openFile(JNIEnv *env, jclass cls, jstring name,
        jint optimize, jstring password, jobject cb) {
    const char *path = (*env)->GetStringUTFChars(env, name, NULL);
    int pages = countPages(path);
    (*env)->ReleaseStringUTFChars(env, name, path);
    pageCount = pages > 0 ? pages : 0;
    if (pages < 0) return -1;
    if (cb) {
        jmethodID reading = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, cb), "on_reading", "(I)V");
        (*env)->CallVoidMethod(env, cb, reading, 100);
    }
    return 0;
}

JNIEXPORT jint JNICALL Java_com_torrofen_printershare_K2render_closeFile(JNIEnv *env, jclass cls) {
    pageCount = 0;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_torrofen_printershare_K2render_createViewer(JNIEnv *env, jclass cls, jstring file, jint memory) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_torrofen_printershare_K2render_deleteViewer(JNIEnv *env, jclass cls) {
    return 0;
}

/* 0 while there was something to release, so a caller's loop "while (0 == destroy())" ends. */
JNIEXPORT jint JNICALL Java_com_torrofen_printershare_K2render_destroy(JNIEnv *env, jclass cls) {
    if (!initialized) return -1;
    initialized = 0;
    pageCount = 0;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_torrofen_printershare_K2render_setDPI(JNIEnv *env, jclass cls, jint dpi) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_torrofen_printershare_K2render_getPageCount(JNIEnv *env, jclass cls) {
    return pageCount;
}

/* An A4 page (8.27 x 11.69 in) at the asked dpi: size[0] the width, size[1] the height. */
JNIEXPORT jint JNICALL Java_com_torrofen_printershare_K2render_getPageSize(JNIEnv *env, jclass cls, jint page,
        jint dpi, jintArray size) {
    if (page < 1 || page > pageCount || (*env)->GetArrayLength(env, size) < 2) return -1;
    jint wh[2] = { 827 * dpi / 100, 1169 * dpi / 100 };
    (*env)->SetIntArrayRegion(env, size, 0, 2, wh);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_torrofen_printershare_K2render_drawPage(JNIEnv *env, jclass cls, jint page,
        jint width, jint height, jint x, jint y, jint tileWidth, jint tileHeight, jboolean useCache, jobject bitmap) {
    if (page < 1 || page > pageCount || !bitmap) return -1;
    jmethodID erase = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, bitmap), "eraseColor", "(I)V");
    (*env)->CallVoidMethod(env, bitmap, erase, (jint) 0xFFFFFFFF);
    return 0;
}
