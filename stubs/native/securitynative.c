/*
 * Host stand-in for the device's securitynative library (the JNI side of SecurityNativeJob).
 * The device keeps the SB and CC mode flags in its secure storage; here they live in memory for
 * the life of the process. The self-test is a SHA-256 known-answer test through OpenSSL's
 * libcrypto. The device's VPN check is not rebuilt: verifyVPN answers 0.
 */
#include <jni.h>
#include <string.h>
#include <openssl/evp.h>

#define FUNC(name) Java_com_sec_android_service_sm_job_SecurityNativeJob_##name

static int sb_flag;
static int cc_flag;

JNIEXPORT jint JNICALL FUNC(setSBFlagOn)(JNIEnv *env, jobject obj) { sb_flag = 1; return 0; }

JNIEXPORT jint JNICALL FUNC(setSBFlagOff)(JNIEnv *env, jobject obj) { sb_flag = 0; return 0; }

JNIEXPORT jint JNICALL FUNC(getSBFlag)(JNIEnv *env, jobject obj) { return sb_flag; }

JNIEXPORT jint JNICALL FUNC(setCCModeFlag)(JNIEnv *env, jobject obj, jint status) { cc_flag = status; return 0; }

JNIEXPORT jint JNICALL FUNC(getCCModeFlag)(JNIEnv *env, jobject obj) { return cc_flag; }

/* SHA-256("abc") from FIPS 180-2: 0 when the digest matches, 1 otherwise. */
JNIEXPORT jint JNICALL FUNC(FIPS_1Openssl_1SelfTest)(JNIEnv *env, jobject obj)
{
    static const unsigned char expected[32] = {
        0xba, 0x78, 0x16, 0xbf, 0x8f, 0x01, 0xcf, 0xea, 0x41, 0x41, 0x40, 0xde, 0x5d, 0xae, 0x22, 0x23,
        0xb0, 0x03, 0x61, 0xa3, 0x96, 0x17, 0x7a, 0x9c, 0xb4, 0x10, 0xff, 0x61, 0xf2, 0x00, 0x15, 0xad
    };
    unsigned char digest[EVP_MAX_MD_SIZE];
    unsigned int length = 0;

    if (!EVP_Digest("abc", 3, digest, &length, EVP_sha256(), NULL)) {
        return 1;
    }
    return length == sizeof(expected) && memcmp(digest, expected, sizeof(expected)) == 0 ? 0 : 1;
}

JNIEXPORT jint JNICALL FUNC(verifyVPN)(JNIEnv *env, jobject obj) { return 0; }
