/*
 * kingsquare: the native word engine of by.briretor.kingsquare.processor.WordProcessor.
 * The dictionary is a trie over the 32 capital letters А-Я without Ё: the word list asset read
 * from the APK with libzip, plus the user's words, less the black list. A word's node also keeps
 * whether the game has used it and whether it is prohibited in this session. The Java side calls
 * these functions from synchronized methods only, so the state is plain globals.
 */
#include <jni.h>
#include <limits.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <zip.h>

#define LETTERS 32
#define FIRST_LETTER 0x0410 /* А */

#define WORD 1
#define USED 2
#define PROHIBITED 4

struct node {
    int child[LETTERS]; /* 0: none (the root is nobody's child) */
    int flags;
};

/* the built-in dictionaries by index, as aapt stores assets in the APK */
static const char *dictionaries[] = { "assets/dict_ru.txt" };

static struct node *nodes;
static int node_count;
static int node_capacity;

/* solve: the board as letter indexes (-1 empty), cell = x * height + y */
static int width, height, max_length;
static int *board;
static char *visited;
static int *path;
static int *path_letters;
static int new_cell;
static int new_letter;
static int *best_path;
static int *best_letters;
static int best_length;
static int best_count;
static int best_cell;
static int best_letter;
static int best_node;

static int letter_index(jchar c)
{
    return (c >= FIRST_LETTER && c < FIRST_LETTER + LETTERS) ? c - FIRST_LETTER : -1;
}

static int new_node(void)
{
    if (node_count == node_capacity) {
        node_capacity = node_capacity ? node_capacity * 2 : 65536;
        nodes = realloc(nodes, node_capacity * sizeof(struct node));
    }
    memset(&nodes[node_count], 0, sizeof(struct node));
    return node_count++;
}

static int child(int node, int letter, int create)
{
    int next = nodes[node].child[letter];
    if (!next && create) {
        next = new_node();
        nodes[node].child[letter] = next;
    }
    return next;
}

/* The node of a Java string, made when create is set; -1 for null, empty or not a word of letters. */
static int word_node(JNIEnv *env, jstring word, int create)
{
    const jchar *chars;
    int i, length, letter, node = 0;

    if (word == NULL || (length = (*env)->GetStringLength(env, word)) == 0) {
        return -1;
    }
    chars = (*env)->GetStringChars(env, word, NULL);
    for (i = 0; i < length && node >= 0; i++) {
        letter = letter_index(chars[i]);
        node = (letter < 0) ? -1 : child(node, letter, create);
        if (node == 0) {
            node = -1;
        }
    }
    (*env)->ReleaseStringChars(env, word, chars);
    return node;
}

/* Sets and clears flags on the nodes of the words in the array (which may be null). */
static void mark(JNIEnv *env, jobjectArray words, int create, int set, int clear)
{
    int i, node, count;
    jstring word;

    if (words == NULL) {
        return;
    }
    count = (*env)->GetArrayLength(env, words);
    for (i = 0; i < count; i++) {
        word = (*env)->GetObjectArrayElement(env, words, i);
        node = word_node(env, word, create);
        if (node > 0) {
            nodes[node].flags = (nodes[node].flags | set) & ~clear;
        }
        (*env)->DeleteLocalRef(env, word);
    }
}

/* Adds a UTF-8 word list, one word a line; lines with other characters are left out. */
static void add_words(const unsigned char *p, const unsigned char *end)
{
    int node = 0, letter = 0;
    jchar c;

    while (p <= end) {
        if (p == end || *p == '\n') {
            if (node > 0 && letter >= 0) {
                nodes[node].flags |= WORD;
            }
            node = 0;
            letter = 0;
            p++;
        } else if ((p[0] & 0xE0) == 0xC0 && p + 1 < end) {
            c = ((p[0] & 0x1F) << 6) | (p[1] & 0x3F);
            p += 2;
            if (letter >= 0 && (letter = letter_index(c)) >= 0) {
                node = child(node, letter, 1);
            }
        } else {
            letter = -1;
            p++;
        }
    }
}

static int load(const char *apk, int index)
{
    const char *name;
    zip_t *zip;
    zip_file_t *file;
    zip_stat_t info;
    unsigned char *data;
    zip_int64_t length;

    if (index < 0 || index >= (int) (sizeof(dictionaries) / sizeof(dictionaries[0]))) {
        return -1;
    }
    name = dictionaries[index];
    zip = zip_open(apk, ZIP_RDONLY, NULL);
    if (zip == NULL) {
        return -1;
    }
    file = NULL;
    if (zip_stat(zip, name, 0, &info) == 0) {
        file = zip_fopen(zip, name, 0);
    }
    if (file == NULL) {
        zip_close(zip);
        return -1;
    }
    data = malloc(info.size);
    length = zip_fread(file, data, info.size);
    zip_fclose(file);
    zip_close(zip);
    if (length >= 0) {
        add_words(data, data + length);
    }
    free(data);
    return (length == (zip_int64_t) info.size) ? 0 : -1;
}

JNIEXPORT void JNICALL Java_by_briretor_kingsquare_processor_WordProcessor_destroy(JNIEnv *env, jobject thiz)
{
    free(nodes);
    nodes = NULL;
    node_count = 0;
    node_capacity = 0;
}

JNIEXPORT jint JNICALL Java_by_briretor_kingsquare_processor_WordProcessor_init(JNIEnv *env, jobject thiz,
        jobjectArray dictionary, jobjectArray blackList, jstring apkPath, jint index)
{
    const char *apk;
    int result = -1;

    Java_by_briretor_kingsquare_processor_WordProcessor_destroy(env, thiz);
    srand(time(NULL));
    new_node();
    if (apkPath != NULL) {
        apk = (*env)->GetStringUTFChars(env, apkPath, NULL);
        result = load(apk, index);
        (*env)->ReleaseStringUTFChars(env, apkPath, apk);
    }
    mark(env, dictionary, 1, WORD, 0);
    mark(env, blackList, 0, 0, WORD);
    return result;
}

JNIEXPORT jboolean JNICALL Java_by_briretor_kingsquare_processor_WordProcessor_isAcceptable(JNIEnv *env, jobject thiz,
        jstring word)
{
    int node = (nodes == NULL) ? -1 : word_node(env, word, 0);
    return (node > 0 && (nodes[node].flags & (WORD | PROHIBITED)) == WORD) ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL Java_by_briretor_kingsquare_processor_WordProcessor_continueGame(JNIEnv *env, jobject thiz,
        jobjectArray usedWords, jobjectArray prohibitedWords)
{
    int i;

    if (nodes == NULL) {
        return;
    }
    for (i = 0; i < node_count; i++) {
        nodes[i].flags &= ~(USED | PROHIBITED);
    }
    mark(env, usedWords, 0, USED, 0);
    mark(env, prohibitedWords, 0, PROHIBITED, 0);
}

/* Walks the allowed words of length size below node in order, counting *n down, and stops at the
 * one that makes it 0 with its letters in out. */
static int walk(int node, int depth, int size, jchar *out, int *n)
{
    int letter;

    if (depth == size) {
        return (nodes[node].flags & (WORD | PROHIBITED)) == WORD && --*n == 0;
    }
    for (letter = 0; letter < LETTERS; letter++) {
        if (nodes[node].child[letter]) {
            out[depth] = FIRST_LETTER + letter;
            if (walk(nodes[node].child[letter], depth + 1, size, out, n)) {
                return 1;
            }
        }
    }
    return 0;
}

JNIEXPORT jstring JNICALL Java_by_briretor_kingsquare_processor_WordProcessor_getNewWord(JNIEnv *env, jobject thiz,
        jint size, jobjectArray prohibitedWords)
{
    jchar *out;
    jstring word = NULL;
    int n = INT_MAX;

    if (nodes == NULL || size < 1) {
        return NULL;
    }
    mark(env, prohibitedWords, 0, PROHIBITED, 0);
    out = malloc(size * sizeof(jchar));
    walk(0, 0, size, out, &n);
    if (n != INT_MAX) {
        n = rand() % (INT_MAX - n) + 1;
        walk(0, 0, size, out, &n);
        word = (*env)->NewString(env, out, size);
    }
    free(out);
    return word;
}

/* Keeps the path found so far when it is longer than the best, or as long (one of the equals at
 * random). */
static void keep(int length, int node)
{
    if (length > best_length) {
        best_length = length;
        best_count = 0;
    }
    if (length == best_length && rand() % ++best_count == 0) {
        memcpy(best_path, path, length * sizeof(int));
        memcpy(best_letters, path_letters, length * sizeof(int));
        best_cell = new_cell;
        best_letter = new_letter;
        best_node = node;
    }
}

/* Extends the path of length letters (spelling trie node node) by cell; the new cell takes every
 * letter. */
static void extend(int cell, int node, int length)
{
    int letter, last, next, x = cell / height, y = cell % height;

    if (length >= max_length || visited[cell] || (board[cell] < 0 && cell != new_cell)) {
        return;
    }
    letter = (cell == new_cell) ? 0 : board[cell];
    last = (cell == new_cell) ? LETTERS - 1 : letter;
    visited[cell] = 1;
    path[length] = cell;
    for (; letter <= last; letter++) {
        next = nodes[node].child[letter];
        if (next == 0) {
            continue;
        }
        if (cell == new_cell) {
            new_letter = letter;
        }
        path_letters[length] = letter;
        if (visited[new_cell] && (nodes[next].flags & (WORD | USED | PROHIBITED)) == WORD) {
            keep(length + 1, next);
        }
        if (x > 0) {
            extend(cell - height, next, length + 1);
        }
        if (x < width - 1) {
            extend(cell + height, next, length + 1);
        }
        if (y > 0) {
            extend(cell - 1, next, length + 1);
        }
        if (y < height - 1) {
            extend(cell + 1, next, length + 1);
        }
    }
    visited[cell] = 0;
}

static int has_letter_beside(int cell)
{
    int x = cell / height, y = cell % height;

    return (x > 0 && board[cell - height] >= 0) || (x < width - 1 && board[cell + height] >= 0)
            || (y > 0 && board[cell - 1] >= 0) || (y < height - 1 && board[cell + 1] >= 0);
}

static jobject new_result(JNIEnv *env)
{
    jclass cls;
    jmethodID constructor;
    jchar *text, letter;
    jint *xs, *ys;
    jintArray wordX, wordY;
    jstring word;
    int i;

    text = malloc(best_length * sizeof(jchar));
    xs = malloc(best_length * sizeof(jint));
    ys = malloc(best_length * sizeof(jint));
    for (i = 0; i < best_length; i++) {
        text[i] = FIRST_LETTER + best_letters[i];
        xs[i] = best_path[i] / height;
        ys[i] = best_path[i] % height;
    }
    word = (*env)->NewString(env, text, best_length);
    letter = FIRST_LETTER + best_letter;
    wordX = (*env)->NewIntArray(env, best_length);
    wordY = (*env)->NewIntArray(env, best_length);
    (*env)->SetIntArrayRegion(env, wordX, 0, best_length, xs);
    (*env)->SetIntArrayRegion(env, wordY, 0, best_length, ys);
    free(text);
    free(xs);
    free(ys);
    cls = (*env)->FindClass(env, "by/briretor/kingsquare/processor/Result");
    constructor = (*env)->GetMethodID(env, cls, "<init>", "(Ljava/lang/String;Ljava/lang/String;II[I[I)V");
    return (*env)->NewObject(env, cls, constructor, word, (*env)->NewString(env, &letter, 1),
            best_cell / height, best_cell % height, wordX, wordY);
}

JNIEXPORT jobject JNICALL Java_by_briretor_kingsquare_processor_WordProcessor_solve(JNIEnv *env, jobject thiz,
        jstring initialWord, jobjectArray letters, jint w, jint h, jint maxLength)
{
    jobjectArray row;
    jstring s;
    jchar c;
    jobject result = NULL;
    int x, y, cell, start, cells = w * h;

    if (nodes == NULL || cells <= 0) {
        return NULL;
    }
    cell = word_node(env, initialWord, 0);
    if (cell > 0) {
        nodes[cell].flags |= USED;
    }
    width = w;
    height = h;
    max_length = maxLength;
    board = malloc(cells * sizeof(int));
    visited = calloc(cells, 1);
    path = malloc(cells * sizeof(int));
    path_letters = malloc(cells * sizeof(int));
    best_path = malloc(cells * sizeof(int));
    best_letters = malloc(cells * sizeof(int));
    for (x = 0; x < w; x++) {
        row = (*env)->GetObjectArrayElement(env, letters, x);
        for (y = 0; y < h; y++) {
            s = (*env)->GetObjectArrayElement(env, row, y);
            board[x * h + y] = -1;
            if (s != NULL && (*env)->GetStringLength(env, s) > 0) {
                (*env)->GetStringRegion(env, s, 0, 1, &c);
                board[x * h + y] = letter_index(c);
            }
            (*env)->DeleteLocalRef(env, s);
        }
        (*env)->DeleteLocalRef(env, row);
    }
    best_length = 0;
    for (new_cell = 0; new_cell < cells; new_cell++) {
        if (board[new_cell] < 0 && has_letter_beside(new_cell)) {
            for (start = 0; start < cells; start++) {
                extend(start, 0, 0);
            }
        }
    }
    if (best_length > 0) {
        nodes[best_node].flags |= USED;
        result = new_result(env);
    }
    free(board);
    free(visited);
    free(path);
    free(path_letters);
    free(best_path);
    free(best_letters);
    return result;
}
