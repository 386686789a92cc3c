package com.sec.android.service.sm.job;

/**
 * JNI bridge to the device's securitynative library, which keeps the SB and CC mode flags and
 * runs the crypto self-test.
 */
public class SecurityNativeJob {
    static {
        // This runs when the class is initialised. If the library is absent, the first use of this
        // class throws instead of returning a code.
        System.loadLibrary("securitynative");
    }

    public native int setSBFlagOn();

    public native int setSBFlagOff();

    public native int getSBFlag();

    public native int setCCModeFlag(int status);

    public native int getCCModeFlag();

    public native int FIPS_Openssl_SelfTest();

    public native int verifyVPN();
}
