/*
 * Stand-in for the SC3 native core (libgsurf_sc3_jni) and its server, which cannot be had here.
 * It serves the native methods of com.cynevo.libgsurfsc3.GsurfSC3 from the back-office data file
 * (system property gsurf.backoffice, default stubs/backoffice.txt; the mobile API stand-in reads the
 * same file) and keeps its state under the path given to init:
 *   SC3CERT  the certificate installCertificate writes (serial number, device, signature);
 *   CLSIT    the terminal's parameters loadParameters writes: the terminal's block of the back-office
 *            file without its partner key and users ("key=value" lines, EnderecoSitef among them),
 *            which the merchant and terminal getters read back.
 * Result codes: 0 ok, -1 no certificate, -2 empty or wrong OTP, -3 serial number unknown to the back
 * office, -4 not authenticated (or no parameters loaded), -5 file error, -6 certificate not valid here.
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define ERR_NO_CERT  (-1)
#define ERR_OTP      (-2)
#define ERR_SERIAL   (-3)
#define ERR_NOT_AUTH (-4)
#define ERR_IO       (-5)
#define ERR_CERT     (-6)
#define CORE_VERSION 10203
#define BLOCK_MAX    8192

static char g_path[1024];
static char g_uuid[256];
static int g_auth;

/* FNV-1a, 32 bits: the OTP and signatures here; MobileApiServer.java computes the OTP the same way. */
static uint32_t fnv(const char *s) {
    uint32_t h = 2166136261u;
    for (; *s; s++) { h ^= (unsigned char) *s; h *= 16777619u; }
    return h;
}

static void copy_jstring(JNIEnv *env, jstring s, char *out, size_t cap) {
    out[0] = 0;
    if (s == NULL) return;
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    snprintf(out, cap, "%s", c);
    (*env)->ReleaseStringUTFChars(env, s, c);
}

static void backoffice_path(JNIEnv *env, char *out, size_t cap) {
    jclass sys = (*env)->FindClass(env, "java/lang/System");
    jmethodID getProperty = (*env)->GetStaticMethodID(env, sys, "getProperty",
                                              "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
    jstring v = (jstring) (*env)->CallStaticObjectMethod(env, sys, getProperty,
            (*env)->NewStringUTF(env, "gsurf.backoffice"), (*env)->NewStringUTF(env, "stubs/backoffice.txt"));
    copy_jstring(env, v, out, cap);
}

/* The value of "key=" in a block of lines, or NULL. */
static const char *get(const char *block, const char *key, char *out, size_t cap) {
    size_t n = strlen(key);
    for (const char *l = block; l && *l; l = strchr(l, '\n') ? strchr(l, '\n') + 1 : NULL) {
        if (strncmp(l, key, n) == 0 && l[n] == '=') {
            const char *v = l + n + 1, *e = strchr(v, '\n');
            size_t len = e ? (size_t) (e - v) : strlen(v);
            if (len >= cap) len = cap - 1;
            memcpy(out, v, len);
            out[len] = 0;
            return out;
        }
    }
    return NULL;
}

/* The terminal's block of the back-office file (from its serialNumber line to the next), or an error. */
static int find_terminal(JNIEnv *env, const char *serial, char *block) {
    char path[1024], line[1024];
    backoffice_path(env, path, sizeof path);
    FILE *f = fopen(path, "r");
    if (!f) return ERR_IO;
    int in = 0;
    block[0] = 0;
    while (fgets(line, sizeof line, f)) {
        line[strcspn(line, "\r\n")] = 0;
        if (line[0] == '#' || line[0] == 0) continue;
        if (strncmp(line, "serialNumber=", 13) == 0) {
            if (in) break;
            in = strcmp(line + 13, serial) == 0;
        }
        if (in && strlen(block) + strlen(line) + 2 < BLOCK_MAX) strcat(strcat(block, line), "\n");
    }
    fclose(f);
    return in ? 0 : ERR_SERIAL;
}

static int read_file(const char *name, char *buf, size_t cap) {
    char p[1200];
    snprintf(p, sizeof p, "%s/%s", g_path, name);
    FILE *f = fopen(p, "r");
    if (!f) return -1;
    size_t n = fread(buf, 1, cap - 1, f);
    buf[n] = 0;
    fclose(f);
    return 0;
}

static void signature(const char *serial, const char *device, const char *partner, char *out) {
    char s[1024];
    snprintf(s, sizeof s, "%s|%s|%s", serial, device, partner);
    snprintf(out, 16, "%08x", fnv(s));
}

static void otp_of(const char *serial, const char *partner, char *out) {
    char s[512];
    snprintf(s, sizeof s, "%s:%s", serial, partner);
    snprintf(out, 8, "%06u", fnv(s) % 1000000u);
}

JNIEXPORT jint JNICALL Java_com_cynevo_libgsurfsc3_GsurfSC3_init(JNIEnv *env, jobject o, jstring path, jstring uuid) {
    copy_jstring(env, path, g_path, sizeof g_path);
    copy_jstring(env, uuid, g_uuid, sizeof g_uuid);
    g_auth = 0;
    return 0;
}

JNIEXPORT void JNICALL Java_com_cynevo_libgsurfsc3_GsurfSC3_free(JNIEnv *env, jobject o) {
    g_auth = 0;
    g_path[0] = g_uuid[0] = 0;
}

JNIEXPORT jint JNICALL Java_com_cynevo_libgsurfsc3_GsurfSC3_installCertificate(JNIEnv *env, jobject o,
                                                                               jstring otp, jstring key) {
    char code[64], serial[256], block[BLOCK_MAX], partner[256] = "", expected[8], sig[16], p[1200];
    copy_jstring(env, otp, code, sizeof code);
    copy_jstring(env, key, serial, sizeof serial);
    if (code[0] == 0) return ERR_OTP;
    int rc = find_terminal(env, serial, block);
    if (rc != 0) return rc;
    get(block, "partnerKey", partner, sizeof partner);
    otp_of(serial, partner, expected);
    if (strcmp(code, expected) != 0) return ERR_OTP;
    signature(serial, g_uuid, partner, sig);
    snprintf(p, sizeof p, "%s/SC3CERT", g_path);
    FILE *f = fopen(p, "w");
    if (!f) return ERR_IO;
    fprintf(f, "serialNumber=%s\ndevice=%s\nsignature=%s\n", serial, g_uuid, sig);
    fclose(f);
    return 0;
}

JNIEXPORT jboolean JNICALL Java_com_cynevo_libgsurfsc3_GsurfSC3_isCertificateInstalled(JNIEnv *env, jobject o) {
    char cert[2048], device[256];
    return read_file("SC3CERT", cert, sizeof cert) == 0 && get(cert, "device", device, sizeof device)
           && strcmp(device, g_uuid) == 0;
}

JNIEXPORT jint JNICALL Java_com_cynevo_libgsurfsc3_GsurfSC3_authenticate(JNIEnv *env, jobject o) {
    char cert[2048], serial[256], device[256], sig[64], block[BLOCK_MAX], partner[256] = "", expected[16];
    g_auth = 0;
    if (read_file("SC3CERT", cert, sizeof cert) != 0) return ERR_NO_CERT;
    if (!get(cert, "serialNumber", serial, sizeof serial) || !get(cert, "device", device, sizeof device)
        || !get(cert, "signature", sig, sizeof sig) || strcmp(device, g_uuid) != 0) return ERR_CERT;
    int rc = find_terminal(env, serial, block);
    if (rc != 0) return rc;
    get(block, "partnerKey", partner, sizeof partner);
    signature(serial, device, partner, expected);
    if (strcmp(sig, expected) != 0) return ERR_CERT;
    g_auth = 1;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_cynevo_libgsurfsc3_GsurfSC3_loadParameters(JNIEnv *env, jobject o) {
    char cert[2048], serial[256], block[BLOCK_MAX], p[1200];
    if (!g_auth) return ERR_NOT_AUTH;
    if (read_file("SC3CERT", cert, sizeof cert) != 0 || !get(cert, "serialNumber", serial, sizeof serial))
        return ERR_NO_CERT;
    int rc = find_terminal(env, serial, block);
    if (rc != 0) return rc;
    snprintf(p, sizeof p, "%s/CLSIT", g_path);
    FILE *f = fopen(p, "w");
    if (!f) return ERR_IO;
    for (char *l = strtok(block, "\n"); l; l = strtok(NULL, "\n")) {
        if (strncmp(l, "partnerKey=", 11) != 0 && strncmp(l, "user=", 5) != 0) fprintf(f, "%s\n", l);
    }
    fclose(f);
    return 0;
}

/* A value of the loaded parameters (CLSIT), or NULL. */
static const char *param(const char *key, char *out, size_t cap) {
    static char clsit[BLOCK_MAX];
    return read_file("CLSIT", clsit, sizeof clsit) == 0 ? get(clsit, key, out, cap) : NULL;
}

static jstring param_string(JNIEnv *env, const char *key) {
    char v[1024];
    return param(key, v, sizeof v) ? (*env)->NewStringUTF(env, v) : NULL;
}

static jint param_int(const char *key) {
    char v[64];
    return param(key, v, sizeof v) ? atoi(v) : 0;
}

JNIEXPORT jint JNICALL Java_com_cynevo_libgsurfsc3_GsurfSC3_getAppVersion(JNIEnv *env, jobject o) {
    return CORE_VERSION;
}

JNIEXPORT jstring JNICALL Java_com_cynevo_libgsurfsc3_GsurfSC3_getAddParams(JNIEnv *env, jobject o) {
    return param_string(env, "addParams");
}

JNIEXPORT jint JNICALL Java_com_cynevo_libgsurfsc3_GsurfSC3_rechargeAuth(JNIEnv *env, jobject o, jstring service,
        jint operation, jstring merchant, jstring password) {
    char serviceCode[256], merchantId[256], pass[256], terminal[64], serial[256], s[1200];
    if (!g_auth || !param("terminal.terminalCode", terminal, sizeof terminal)
        || !param("serialNumber", serial, sizeof serial)) return ERR_NOT_AUTH;
    copy_jstring(env, service, serviceCode, sizeof serviceCode);
    copy_jstring(env, merchant, merchantId, sizeof merchantId);
    copy_jstring(env, password, pass, sizeof pass);
    snprintf(s, sizeof s, "%s|%d|%s|%s|%s|%s", serviceCode, (int) operation, merchantId, pass, terminal, serial);
    return (jint) (100000 + fnv(s) % 900000u);
}

#define STRING_GETTER(name, key) \
    JNIEXPORT jstring JNICALL Java_com_cynevo_libgsurfsc3_GsurfSC3_##name(JNIEnv *env, jobject o) { \
        return param_string(env, key); }
#define INT_GETTER(name, key) \
    JNIEXPORT jint JNICALL Java_com_cynevo_libgsurfsc3_GsurfSC3_##name(JNIEnv *env, jobject o) { \
        return param_int(key); }

STRING_GETTER(merchantGetName, "merchant.name")
STRING_GETTER(merchantGetAddress, "merchant.address")
STRING_GETTER(merchantGetCity, "merchant.city")
STRING_GETTER(merchantGetState, "merchant.state")
STRING_GETTER(merchantGetCnpj, "merchant.cnpj")
STRING_GETTER(merchantGetPhone, "merchant.phone")
STRING_GETTER(merchantGetEmail, "merchant.email")
STRING_GETTER(merchantGetMerchantCode, "merchant.merchantCode")
INT_GETTER(merchantGetMaxInstallments, "merchant.maxInstallments")
INT_GETTER(merchantGetPartnerId, "merchant.partnerId")
STRING_GETTER(terminalGetSerialNumber, "serialNumber")
STRING_GETTER(terminalGetTerminalCode, "terminal.terminalCode")
STRING_GETTER(terminalGetGsurfId, "terminal.gsurfId")
STRING_GETTER(terminalGetAppVersion, "terminal.appVersion")
INT_GETTER(terminalGetFlowType, "terminal.flowType")
INT_GETTER(terminalGetCreditReverseLimit, "terminal.creditReverseLimit")
INT_GETTER(terminalGetSendVoucherType, "terminal.sendVoucherType")

JNIEXPORT jchar JNICALL Java_com_cynevo_libgsurfsc3_GsurfSC3_terminalGetEnableLibsitef(JNIEnv *env, jobject o) {
    return (jchar) param_int("terminal.enableLibsitef");
}
