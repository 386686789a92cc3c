/*
 * Decides and stores a device security mode, the "CC mode", using a native flag store, a
 * secure-boot flag, system properties and device-policy checks. checkCCModeOnDevice reads the
 * native CC flag and maps it to one of the mode constants. initCCMode (on start-up) and
 * enableMDFPPMode (on request) branch on that mode; where the mode allows enabling, they run
 * checkDevicePolicy and then performCCModePreProcess. Either way the outcome is committed through
 * setCCMode, which writes and reads back the secure-boot flag, then the CC flag, and only then
 * mirrors the mode name into security.mdpp. enableMDFPPMode also stores its result code in
 * security.mdpp.result, and getStringForCC later turns that code into a user-facing message.
 */
package com.sec.android.service.sm.job;

import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.os.SystemProperties;
import android.os.UserHandle;
import android.sec.enterprise.EnterpriseDeviceManager;
import android.sec.enterprise.auditlog.AuditLog;
import android.sec.enterprise.certificate.CertificatePolicy;

import com.android.internal.widget.LockPatternUtils;
import com.sec.android.service.sm.R;
import com.sec.android.service.sm.util.FipsStatus;
import com.sec.android.service.sm.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

public class SecurityJob {

    // this property is used to check the suppport of CCMode feature
    private static final String PROPERTY_MDPP_UX = "ro.security.mdpp.ux";

    // this property is a read-only property to give out the version of CC
    private static final String PROPERTY_MDPP_VER = "ro.security.mdpp.ver";

    // this property is a read-only property to give out the release date of CC
    private static final String PROPERTY_MDPP_RELEASE = "ro.security.mdpp.release";

    // New definition for each CC modes to help wheather a device has
    // proper configuration to be set as one of those modes
    private static final int MDPP_ENABLED      = 1;
    /**
     * The mode values are distinct bits (1, 2, 4, 8, 0x10) but are only ever compared by equality,
     * never masked. They are the values written to and read from the native CC flag.
     */
    private static final int MDPP_ENFORCING    = 2;
    private static final int MDPP_READY        = 4;
    private static final int MDPP_DISABLED     = 8;
    private static final int MDPP_EMPTY        = 0x10;

    // Define new property for CC mode
    public static final String PROPERTY_MDPP_RESULT  = "security.mdpp.result";

    /**
     * security.mdpp holds the name of the committed mode, one of the five strings below. setCCMode
     * writes it, and isCCMode and getCCModeStatus read it. Each mode constant pairs with one name,
     * for example MDPP_READY with "Ready".
     */
    private static final String PROPERTY_MDPP        = "security.mdpp";
    private static final String PROPERTY_MDPP_ENABLED = "Enabled";
    private static final String PROPERTY_MDPP_ENFORCING = "Enforcing";
    private static final String PROPERTY_MDPP_READY     = "Ready";
    private static final String PROPERTY_MDPP_DISABLED  = "Disabled";
    private static final String PROPERTY_MDPP_EMPTY     = "None";

    /**
     * These are the values enforceSB expects to read back from the native secure-boot flag after
     * writing it on or off.
     */
    private static final int ENFORCE_SECUREBOOT_OFF     = 0;
    private static final int ENFORCE_SECUREBOOT_ON      = 1;
    /**
     * checkICD expects this value on the first line of /dev/icd.
     */
    private static final int CHECK_ICD_SUCCESS           = 1;

    //return values for status
    public static final int SEC_MANAGER_OK = 0;
    /**
     * Every result code is zero for success and negative for failure. Public methods return these
     * codes and enableMDFPPMode writes them as decimal text into security.mdpp.result, where
     * getStringForCC maps them to messages.
     */
    public static final int SEC_MANAGER_ERR_NULL_POINTER = -2;
    private static final int SEC_MANAGER_ERR_SYSTEMPROPERTY_EXCEPTION = -3;

    //error code for CCMode
    private static final int SEC_MANAGER_ERR_INVALID_INPUT  = -1;
    private static final int SEC_MANAGER_ERR_CCMODE_DISABLED = -11;
    private static final int SEC_MANAGER_ERR_CCMODE_EMPTY = -12;
    private static final int SEC_MANAGER_ERR_CCMODE_ELSE  = -13;
    private static final int SEC_MANAGER_ERR_CCMODE_ALREADY_ENABLED = -14;
    private static final int SEC_MANAGER_ERR_CCMODE_ALREADY_READY   = -15;
    private static final int SEC_MANAGER_ERR_CCMODE_NOT_SUPPORT_CCMODE = -16;

    private static final int SEC_MANAGER_ERR_BORINGSSL_SELFTEST_FAIL = -20;
    private static final int SEC_MANAGER_ERR_INTEGRITY_CHECK_FAIL   = -21;

    private static final int SEC_MANAGER_ERR_ICD_FILE_NOT_EXIST = -22;
    private static final int SEC_MANAGER_ERR_ICD_RESULT_INVALID = -23;
    private static final int SEC_MANAGER_ERR_ENFORCE_SB_FLAG_FAIL = -24;
    private static final int SEC_MANAGER_ERR_OUT_OF_RANGE_OF_MAX_PW_COUNT = -25;
    private static final int SEC_MANAGER_ERR_SCREENLOCK_NOT_SET = -26;

    private static final int SEC_MANAGER_ERR_SET_CCMODE_FLAG_FAIL = -27;
    private static final int SEC_MANAGER_ERR_GET_CCMODE_FLAG_FAIL = -28;

    private static final int SEC_MANAGER_ERR_ODE_ENCRYPED_DEFAULT = -31;
    private static final int SEC_MANAGER_ERR_ODE_GETTING_STATUS_FAIL = -30;

    private static final int SEC_MANAGER_ERR_ODE_ENCRYPED_INTERNAL = -32;
    private static final int SEC_MANAGER_ERR_ODE_ENCRYPED_EXTERNAL_FAST = -33;
    private static final int SEC_MANAGER_ERR_ODE_NOT_SET = -34;
    private static final int SEC_MANAGER_ERR_GET_FIPS_STATUS_FAIL = -35;

    private static final int SEC_MANAGER_ERR_RECOVERY_PASSWORD_POLICY_SET = -36;
    private static final int SEC_MANAGER_ERR_PASSWORD_HISTORY_LENGTH_SET = -37;

    private static final int SEC_MANAGER_ERR_REVOCATION_CHECK_POLICY_SET = -38;
    private static final int SEC_MANAGER_ERR_LOCK_FINGER_PRINT_SET = -39;
    private static final int SEC_MANAGER_ERR_ODE_ENCRYPED_FAST = -40;

    public static final String CMD_START_SERVICE = "START_SERVICE";
    public static final String CMD_ENABLE = "ENABLE";
    public static final String CMD_DISABLE = "DISABLE";

    /**
     * All three are set once in the constructor. mDPM can be null if the system service is
     * unavailable; the helper methods check it and return SEC_MANAGER_ERR_NULL_POINTER (-2)
     * instead.
     */
    private SecurityNativeJob mSecurityNativeJob;
    private DevicePolicyManager mDPM;
    private LockPatternUtils mLPU;

    /**
     * LockPatternUtils is built from the application context, so it does not hold on to the
     * caller's context.
     */
    public SecurityJob(Context context) {
        mSecurityNativeJob = new SecurityNativeJob();
        mDPM = (DevicePolicyManager)context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        mLPU = new LockPatternUtils(context.getApplicationContext());
    }

    /**
     * Writes one entry to the enterprise audit log, tagged with the service name and this process
     * id. setCCMode calls it after each successful commit.
     */
    private void logForAudit(String msg) {
        AuditLog.log(1, 5, false, android.os.Process.myPid(), "SecurityManagerService", msg);
    }

    /**
     * Re-applies the stored mode at start-up. A stored Enabled or Enforcing mode is re-verified: a
     * policy failure leaves the device Enforcing, a pre-process failure leaves it Disabled, and
     * passing both leaves it Enabled. A stored Ready mode is simply rewritten. For Disabled and
     * the remaining branches, the flags are rewritten but an error code is returned even when the
     * rewrite succeeds.
     */
    public int initCCMode() {
        int currentCCMode = checkCCModeOnDevice();
        int res = 0;

        Log.d("the current mode : " + Integer.toString(currentCCMode));

        // When checkDevicePolicy fails, its code is only logged. The method returns the setCCMode
        // result, so a successful fall-back to Enforcing returns 0.
        if (currentCCMode == MDPP_ENABLED || currentCCMode == MDPP_ENFORCING) {
                res = checkDevicePolicy();
                if (res != SEC_MANAGER_OK) {
                    Log.e("Prerequisite policies have yet to set. res = " + Integer.toString(res));
                    res = setCCMode(MDPP_ENFORCING);
                    if (res != 0) {
                        Log.e("Failed. setCCMode. res = " + Integer.toString(res));
                    }
                } else {
                    // perform CCMode Pre-Process
                    res = performCCModePreProcess();
                    if (res != SEC_MANAGER_OK) {
                        Log.e("Failed. CCMode Pre-Process. res = " + Integer.toString(res));
                        res = setCCMode(MDPP_DISABLED);
                        if (res != 0) {
                            Log.e("Failed. setCCMode. res = " + Integer.toString(res));
                        }
                    } else {
                        res = setCCMode(MDPP_ENABLED);
                        if (res != 0) {
                            Log.e("Failed. setCCMode. res = " + Integer.toString(res));
                        }
                    }
                }
        } else if (currentCCMode == MDPP_READY) {
            res = setCCMode(MDPP_READY);
            if (res != 0) {
                Log.e("Failed. setCCMode. res = " + Integer.toString(res));
            }

        } else if (currentCCMode == MDPP_DISABLED) {
            res = setCCMode(MDPP_DISABLED);
            if (res != 0) {
                Log.e("Failed. setCCMode. res = " + Integer.toString(res));
            }
            // The setCCMode result is only logged; the Disabled error code replaces it in every
            // case.
            res = SEC_MANAGER_ERR_CCMODE_DISABLED;

        } else if (currentCCMode == MDPP_EMPTY) {
            res = setCCMode(MDPP_EMPTY);
            if (res != 0) {
                Log.e("Failed. setCCMode. res = " + Integer.toString(res));
            }
            res = SEC_MANAGER_ERR_CCMODE_EMPTY;

        } else {
            res = setCCMode(MDPP_EMPTY);
            if (res != 0) {
                Log.e("Failed. setCCMode. res = " + Integer.toString(res));
            }
            res = SEC_MANAGER_ERR_CCMODE_ELSE;
        }

        return res;
    }

    /**
     * Handles an enable or disable request and returns the same code it leaves in
     * security.mdpp.result. The property is reset to "None" first, so readers never see a code
     * from an earlier request while this one runs. Example: enable=true with the flag at Ready
     * calls setCCMode(ENFORCING) and then runs the policy checks. If a password history length is
     * set, the property becomes "-37" and the device stays Enforcing.
     */
    public int enableMDFPPMode(boolean enable) {
        int currentCCMode;
        int res = 0;

        SystemProperties.set(PROPERTY_MDPP_RESULT, PROPERTY_MDPP_EMPTY);

        // Only an exact "Enabled" in ro.security.mdpp.ux lets the request continue. Any other
        // value, or an unset property, returns -16 without touching the flags.
        if (!PROPERTY_MDPP_ENABLED.equals(SystemProperties.get(PROPERTY_MDPP_UX))) {
            Log.e("This model does not support CC mode.");
            res = SEC_MANAGER_ERR_CCMODE_NOT_SUPPORT_CCMODE;
            SystemProperties.set(PROPERTY_MDPP_RESULT, Integer.toString(res));
            return res;
        }

        currentCCMode = checkCCModeOnDevice();

        Log.d("the current mode : " + Integer.toString(currentCCMode));

        if (enable) {
            if (currentCCMode == MDPP_ENABLED) {
                // ENABLED is given but the current mode is already ENABLED
                Log.e("Failed. CCMode is already enabled.");
                res = SEC_MANAGER_ERR_CCMODE_ALREADY_ENABLED;
                SystemProperties.set(PROPERTY_MDPP_RESULT, Integer.toString(res));

            } else if (currentCCMode == MDPP_ENFORCING || currentCCMode == MDPP_READY) {
                // The mode moves to Enforcing before the checks run. A device that then fails a
                // policy check therefore stays Enforcing rather than returning to Ready.
                res = setCCMode(MDPP_ENFORCING);
                if (res != 0) {
                    Log.e("Failed. setCCMode. res = " + Integer.toString(res));
                    SystemProperties.set(PROPERTY_MDPP_RESULT, Integer.toString(res));
                } else {
                    // check basic policies
                    res = checkDevicePolicy();

                    SystemProperties.set(PROPERTY_MDPP_RESULT, Integer.toString(res));

                    if (res != SEC_MANAGER_OK) {
                        Log.e("Prerequisite policies have yet to set. res = " + Integer.toString(res));
                    } else {
                        // perform CCMode Pre-Process
                        res = performCCModePreProcess();

                        // If the pre-process fails, the device is set to DISABLED, and both the
                        // property and the return value keep the pre-process error code.
                        SystemProperties.set(PROPERTY_MDPP_RESULT, Integer.toString(res));

                        if (res != SEC_MANAGER_OK) {
                            Log.e("Failed. CCMode Pre-Process. res = " + Integer.toString(res));
                            // The disable result is kept in its own variable, so res and the
                            // property still hold the pre-process error.
                            int disableRes = setCCMode(MDPP_DISABLED);
                            if (disableRes != 0) {
                                Log.e("Failed. setCCMode. res = " + Integer.toString(disableRes));
                            }
                        }
                    }
                }
            } else if (currentCCMode == MDPP_DISABLED) {
                // ENABLED is given but the current mode is DISABLED
                res = setCCMode(MDPP_DISABLED);
                if (res != 0) {
                    Log.e("Failed. setCCMode. res = " + Integer.toString(res));
                }

                res = SEC_MANAGER_ERR_CCMODE_DISABLED;
                SystemProperties.set(PROPERTY_MDPP_RESULT, Integer.toString(res));

            } else if (currentCCMode == MDPP_EMPTY) {
                res = setCCMode(MDPP_EMPTY);
                if (res != 0) {
                    Log.e("Failed. setCCMode. res = " + Integer.toString(res));
                }

                res = SEC_MANAGER_ERR_CCMODE_EMPTY;
                SystemProperties.set(PROPERTY_MDPP_RESULT, Integer.toString(res));

            } else {
                res = setCCMode(MDPP_EMPTY);
                if (res != 0) {
                    Log.e("Failed. setCCMode. res = " + Integer.toString(res));
                }

                res = SEC_MANAGER_ERR_CCMODE_ELSE;
                SystemProperties.set(PROPERTY_MDPP_RESULT, Integer.toString(res));

            }

        } else {
            // DISABLED is given
            if (currentCCMode == MDPP_ENABLED || currentCCMode == MDPP_ENFORCING) {
                // Disabling an Enabled or Enforcing device moves it to Ready, which also turns the
                // secure-boot flag off. The property gets setCCMode's own code, which is 0 on
                // success.
                res = setCCMode(MDPP_READY);
                if (res != 0) {
                    Log.e("Failed. setCCMode. res = " + Integer.toString(res));
                }
                SystemProperties.set(PROPERTY_MDPP_RESULT, Integer.toString(res));

            } else if (currentCCMode == MDPP_READY) {
                // DISABLED is given, but the current mode is already READY
                // Return the appropriate error message since the given flag is already set
                Log.e("Failed. CCMode is already ready.");
                // getStringForCC shows this code with the "disabled" message, so repeating a
                // disable request reads as success to the user.
                res = SEC_MANAGER_ERR_CCMODE_ALREADY_READY;
                SystemProperties.set(PROPERTY_MDPP_RESULT, Integer.toString(res));

            } else if (currentCCMode == MDPP_DISABLED) {
                // DISABLED is given but the current mode is already DISABLED
                res = setCCMode(MDPP_DISABLED);
                if (res != 0) {
                    Log.e("Failed. setCCMode. res = " + Integer.toString(res));
                }
                res = SEC_MANAGER_ERR_CCMODE_DISABLED;
                SystemProperties.set(PROPERTY_MDPP_RESULT, Integer.toString(res));

            } else if (currentCCMode == MDPP_EMPTY) {
                res = setCCMode(MDPP_EMPTY);
                if (res != 0) {
                    Log.e("Failed. setCCMode. res = " + Integer.toString(res));
                }

                res = SEC_MANAGER_ERR_CCMODE_EMPTY;
                SystemProperties.set(PROPERTY_MDPP_RESULT, Integer.toString(res));

            } else {
                res = setCCMode(MDPP_EMPTY);
                if (res != 0) {
                    Log.e("Failed. setCCMode. res = " + Integer.toString(res));
                }

                res = SEC_MANAGER_ERR_CCMODE_ELSE;
                SystemProperties.set(PROPERTY_MDPP_RESULT, Integer.toString(res));

            }
        }

        return res;
    }

    /**
     * Only the exact name "Enabled" counts; an Enforcing or Ready device reports false.
     */
    public boolean isCCMode() {
        String currentStatus = SystemProperties.get(PROPERTY_MDPP);

        if (PROPERTY_MDPP_ENABLED.equals(currentStatus)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns false regardless of the FipsStatus result that performCCModePreProcess checks.
     */
    public boolean isFIPSMode() {
        return false;
    }

    public String getCCModeStatus() {
        // Joins the version, release and mode properties. For example, version "X", release "Y"
        // and mode "Enabled" give "vX Release Y : Enabled".
        return "v" + SystemProperties.get(PROPERTY_MDPP_VER) + " Release " + SystemProperties.get(PROPERTY_MDPP_RELEASE) + " : " + SystemProperties.get(PROPERTY_MDPP);
    }

    /**
     * Any flag value outside the four known modes, including 0 and MDPP_EMPTY, maps to MDPP_READY.
     * Callers therefore get only Enabled, Enforcing, Ready or Disabled from this method.
     */
    private int checkCCModeOnDevice() {
        int mode;
        int ccFlag;

        // #1 get CCMode Flag
        ccFlag = mSecurityNativeJob.getCCModeFlag();
        Log.d("check the current status #1 ...");

        // #2 translate the CCMode Flag
        if (ccFlag == MDPP_ENABLED) {
            mode = MDPP_ENABLED;
        } else if (ccFlag == MDPP_ENFORCING) {
            mode = MDPP_ENFORCING;
        } else if (ccFlag == MDPP_READY) {
            mode = MDPP_READY;
        } else if (ccFlag == MDPP_DISABLED) {
            mode = MDPP_DISABLED;
        } else {
            mode = MDPP_READY;
        }

        return mode;
    }

    /**
     * Runs the checks in a fixed order and returns the first failing code, so the encryption check
     * is reached only when all earlier checks pass. The wipe limit must lie in 1..10. For example,
     * 15 fails with -25, and so do 0 and the -2 returned when DPM is null.
     */
    private int checkDevicePolicy() {
        int res = SEC_MANAGER_OK;

        int maximumFailedPasswordsForWipe = getMaximumFailedPasswordsForWipe();

        if (maximumFailedPasswordsForWipe <= 0 || maximumFailedPasswordsForWipe > 10) {
            Log.e("Failed. maximumFailedPasswordsForWipe = " + Integer.toString(maximumFailedPasswordsForWipe));
            res = SEC_MANAGER_ERR_OUT_OF_RANGE_OF_MAX_PW_COUNT;
            return res;
        }
        Log.d("MaxPassword check SUCCESS");

        // 2. Enable screen lock
        int isPasswordEnabled = isPasswordEnabled();
        // isPasswordEnabled returns 0 only for a complex password quality, so any other screen
        // lock fails here.
        if (isPasswordEnabled != 0) {
            Log.e("Failed. the screen is not locked by password");
            res = SEC_MANAGER_ERR_SCREENLOCK_NOT_SET;
            return res;
        }
        Log.d("ScreenLock check SUCCESS");

        // 3. Check if Password is recoverable or not
        int isPasswordRecoverable = getPasswordRecoverable();
        // getPasswordRecoverable returns 1 when recovery is not allowed, and that is the only
        // passing value. Both 0 (recoverable) and -2 (no DPM) fail.
        if (isPasswordRecoverable != 1) {
             Log.e("Failed. Recovery password policy has been set. isPasswordRecoverable = " + Integer.toString(isPasswordRecoverable));
            res = SEC_MANAGER_ERR_RECOVERY_PASSWORD_POLICY_SET;
             return res;
        }
        Log.d("RecoveryPassword check SUCCESS");

        // 4. Check if PasswordHistoryLength policy has been set or not
        int passwordHistoryLength = getPasswordHistoryLength();
        // Any nonzero history length fails, including the -2 returned when DPM is null.
        if (passwordHistoryLength != 0) {
            Log.e("Failed. PasswordHistoryLength has been set.");
            res = SEC_MANAGER_ERR_PASSWORD_HISTORY_LENGTH_SET;
             return res;
        }
        Log.d("PasswordHistoryLength check SUCCESS");

        // 5. Check if RevocationCheckPolicy has been set or not
        int isRevocationCheckEnabled = isRevocationCheckEnabled();
        // isRevocationCheckEnabled returns 0 when revocation checking is on. Off (1) or no policy
        // (-2) gives -38.
        if (isRevocationCheckEnabled != 0) {
            Log.e("Failed. RevocationCheckPolicy has not been set yet. isRevocationCheckEnabled = " + Integer.toString(isRevocationCheckEnabled));
            res = SEC_MANAGER_ERR_REVOCATION_CHECK_POLICY_SET;
            return res;
        }
        Log.d("RevocationCheckPolicy check SUCCESS");

        // 6. Encryption has been set or not
        int encryptionStatus = getSamsungEncryptionStatusForCC();
        // The status is matched as a raw value. Per the logs, 1 means both storages are encrypted
        // and 2 means internal only. Values -1, 0 and 3 each fail with their own code, and any
        // other value, including -2 from a null DPM, gives ODE_NOT_SET.
        boolean isExternalSDRemovable = isExternalSDRemovable();
        switch (encryptionStatus) {
        case -1:
            Log.e("Failed. ODE check = " + Integer.toString(encryptionStatus));
            res = SEC_MANAGER_ERR_ODE_GETTING_STATUS_FAIL;
            return res;
        case 0:
            Log.e("Failed. ODE check = " + Integer.toString(encryptionStatus));
            res = SEC_MANAGER_ERR_ODE_ENCRYPED_FAST;
            return res;
        case 1:
            Log.e("ENCRYPTED BOTH");
            // The password quality is queried again here, so the "both" case passes only with a
            // complex password.
            if (isPasswordEnabled() != 0) {
                Log.e("Failed. ODE check = " + Integer.toString(encryptionStatus));
                res = SEC_MANAGER_ERR_ODE_ENCRYPED_EXTERNAL_FAST;
                return res;
            }
            Log.d("ODE check SUCCESS");
            break;
        case 2:
            Log.e("ENCRYPTED INTERNAL");
            // Internal-only encryption passes only when ro.sec.fle.encryption is not "true".
            if (isExternalSDRemovable) {
                Log.e("Failed. ODE check = " + Integer.toString(encryptionStatus));
                res = SEC_MANAGER_ERR_ODE_ENCRYPED_INTERNAL;
                return res;
            }
            Log.d("ODE check SUCCESS");
            break;
        case 3:
            Log.e("Failed. ODE check = " + Integer.toString(encryptionStatus));
            res = SEC_MANAGER_ERR_ODE_ENCRYPED_DEFAULT;
            return res;
        default:
            Log.e("Failed. ODE check = " + Integer.toString(encryptionStatus));
            res = SEC_MANAGER_ERR_ODE_NOT_SET;
            return res;
        }

        return res;
    }

    /**
     * Runs three steps in order and stops at the first failure: the integrity files, the FIPS
     * status, then the native crypto self-test. Each failure is replaced by one fixed code. An
     * integrity failure is also written to the audit log with the raw checkICD code.
     */
    private int performCCModePreProcess() {
        int res = 0;

        // check integrity
        res = checkICD();

        if (res != SEC_MANAGER_OK) {
            Log.d("Failed. checkICD = " + Integer.toString(res));
            // The audit entry keeps the specific checkICD code, which the returned value no longer
            // carries.
            AuditLog.log(1, 1, false, android.os.Process.myPid(), "SecurityManagerService", "Integrity verification failed. checkICD = " + Integer.toString(res));
            res = SEC_MANAGER_ERR_INTEGRITY_CHECK_FAIL;
            return res;
        }

        // CHECK FIPS STATUS
        res = FipsStatus.getFipsStatus();
        if (res != 0) {
            Log.d("Failed. FipsStatus = " + Integer.toString(res));
            res = SEC_MANAGER_ERR_GET_FIPS_STATUS_FAIL;
            return res;
        }

        // Boringssl self test
        res = mSecurityNativeJob.FIPS_Openssl_SelfTest();
        if (res != 0) {
            Log.d("Failed. Boringssl self test = " + Integer.toString(res));
            res = SEC_MANAGER_ERR_BORINGSSL_SELFTEST_FAIL;
        } else {
            Log.d("Pre Process OK.");
        }

        return res;
    }

    /**
     * Requires /system/bin/icd to exist, then reads the first line of /dev/icd and /dev/icdr as
     * decimal integers. /dev/icd must read 1; /dev/icdr must read 1, 16, 32 or 48. A missing file
     * gives -22, while an empty file, non-numeric text or a read error gives -23. Text such as
     * "0x10" fails, because parseInt does not accept a hex prefix.
     */
    private static int checkICD() {
        int res = SEC_MANAGER_OK;

        File icdFile = new File("/system/bin/icd");

        if (!icdFile.exists()) {
            // #1 check icd existance
            Log.e("#1 icd doesn't exist.");
            res = SEC_MANAGER_ERR_ICD_FILE_NOT_EXIST;
            return res;
        } else {
            File icdDeviceFile = new File("/dev/icd");

            if (!icdDeviceFile.exists()) {
                // #2 basic integrity check
                Log.e("#2 icd doesn't exist.");
                res = SEC_MANAGER_ERR_ICD_FILE_NOT_EXIST;
                return res;
            } else {
                try {
                    BufferedReader bf = new BufferedReader(new FileReader(icdDeviceFile));
                    String data = bf.readLine();
                    bf.close();

                    // parseInt throws for a null line from an empty file, and the catch below
                    // turns that into ICD_RESULT_INVALID.
                    int value = Integer.parseInt(data);

                    if (value != CHECK_ICD_SUCCESS) {
                        Log.e("Failed. #2 icd : " + data);
                        res = SEC_MANAGER_ERR_ICD_RESULT_INVALID;
                        return res;
                    }
                } catch (Exception e) {
                    Log.e("Failed. #2 icd : Exception");
                    res = SEC_MANAGER_ERR_ICD_RESULT_INVALID;
                    return res;
                }
            }

            File icdRFile = new File("/dev/icdr");

            if (!icdRFile.exists()) {
                // #3 complicated integrity check
                Log.e("#3 icd doesn't exist.");
                res = SEC_MANAGER_ERR_ICD_FILE_NOT_EXIST;
                return res;
            } else {
                try {
                    BufferedReader bf = new BufferedReader(new FileReader(icdRFile));
                    String data = bf.readLine();
                    bf.close();

                    int value = Integer.parseInt(data);

                    if (value != 1 && value != 0x10 && value != 0x20 && value != 0x30) {
                        Log.e("Failed. #3 icd : " + data);
                        res = SEC_MANAGER_ERR_ICD_RESULT_INVALID;
                        return res;
                    }
                } catch (Exception e) {
                    Log.e("Failed. #3 icd : Exception");
                    res = SEC_MANAGER_ERR_ICD_RESULT_INVALID;
                    return res;
                }
            }
        }

        return res;
    }

    /**
     * Writes the secure-boot flag, then reads it back. A write error and a read-back mismatch both
     * give -24, so the caller cannot tell them apart.
     */
    private int enforceSB(boolean enable) {
        int res = 0;
        int flag = 0;

        if (enable) {
            // set ENFORCE_SECUREBOOT_ON to SBFlag
            res = mSecurityNativeJob.setSBFlagOn();

            if (res != 0) {
                Log.e("Failed. setSBFlagOn() res = " + Integer.toString(res));
                res = SEC_MANAGER_ERR_ENFORCE_SB_FLAG_FAIL;
                return res;
            }

            flag = mSecurityNativeJob.getSBFlag();
            if (flag != ENFORCE_SECUREBOOT_ON) {
                Log.e("Failed. SBFlag has yet to set. current flag = " + Integer.toString(flag));
                res = SEC_MANAGER_ERR_ENFORCE_SB_FLAG_FAIL;
                return res;
            }

        } else {
            // set ENFORCE_SECUREBOOT_OFF to SBFlag
            res = mSecurityNativeJob.setSBFlagOff();

            if (res != 0) {
                Log.e("Failed. setSBFlagOff() res = " + Integer.toString(res));
                res = SEC_MANAGER_ERR_ENFORCE_SB_FLAG_FAIL;
                return res;
            }

            flag = mSecurityNativeJob.getSBFlag();
            if (flag != ENFORCE_SECUREBOOT_OFF) {
                Log.e("Failed. SBFlag has yet to set. current flag = " + Integer.toString(flag));
                res = SEC_MANAGER_ERR_ENFORCE_SB_FLAG_FAIL;
                return res;
            }
        }

        return res;
    }

    /**
     * Writes the native CC flag and confirms it by reading it back. A write error or a different
     * read-back value both give -27.
     */
    private int setCCModeFlag(int status) {
        int res = 0;

        res = mSecurityNativeJob.setCCModeFlag(status);

        if (res != 0) {
            Log.e("Failed. setCCModeFlag() res = " + Integer.toString(res));
            res = SEC_MANAGER_ERR_SET_CCMODE_FLAG_FAIL;
        } else {
            int ccFlag = mSecurityNativeJob.getCCModeFlag();

            if (ccFlag != status) {
                Log.e("Failed. CCMode Flag has yet to set. current flag = " + Integer.toString(ccFlag));
                res = SEC_MANAGER_ERR_SET_CCMODE_FLAG_FAIL;
            }
        }

        return res;
    }

    /**
     * Secure boot is written first. If that fails, the CC flag is not touched, so the native CC
     * flag keeps its previous mode.
     */
    private int setFlags(boolean SBEnable, int CCModeStatus) {
        int res = 0;

        // #1 enforce SecureBoot
        res = enforceSB(SBEnable);

        if (res != SEC_MANAGER_OK) {
            Log.d("Failed. enforceSB : " + SBEnable + ", result = " + Integer.toString(res));
            return res;
        }

        // #2 set ccMode
        res = setCCModeFlag(CCModeStatus);

        if (res != SEC_MANAGER_OK) {
            Log.d("Failed. setCCModeFlag : " + Integer.toString(CCModeStatus) + ", result = " + Integer.toString(res));
        }

        return res;
    }

    /**
     * Maps a mode to its secure-boot setting, native flag value and property name. Enabled,
     * Enforcing and Disabled turn secure boot on; Ready and empty turn it off. An unknown status
     * writes flag 0 and "None". Example: setCCMode(MDPP_READY) turns secure boot off, writes flag
     * 4 and sets "Ready". The property changes only after both flags succeed.
     */
    private int setCCMode(int status) {
        int res = 0;
        String ccModeStatus = PROPERTY_MDPP_EMPTY;
        boolean SBflag = false;
        int CCModeStatus = MDPP_EMPTY;

        switch (status) {
        case MDPP_ENABLED:
            SBflag = true;
            CCModeStatus = MDPP_ENABLED;
            ccModeStatus = PROPERTY_MDPP_ENABLED;
            break;
        case MDPP_ENFORCING:
            SBflag = true;
            CCModeStatus = MDPP_ENFORCING;
            ccModeStatus = PROPERTY_MDPP_ENFORCING;
            break;
        case MDPP_READY:
            SBflag = false;
            CCModeStatus = MDPP_READY;
            ccModeStatus = PROPERTY_MDPP_READY;
            break;
        case MDPP_DISABLED:
            SBflag = true;
            CCModeStatus = MDPP_DISABLED;
            ccModeStatus = PROPERTY_MDPP_DISABLED;
            break;
        case MDPP_EMPTY:
            SBflag = false;
            CCModeStatus = MDPP_EMPTY;
            ccModeStatus = PROPERTY_MDPP_EMPTY;
            break;
        default:
            SBflag = false;
            CCModeStatus = 0;
            ccModeStatus = PROPERTY_MDPP_EMPTY;
            Log.e("setCCMode default... status = " + Integer.toString(status));
            break;
        }

        res = setFlags(SBflag, CCModeStatus);

        if (res == 0) {
            // #3 set system property
            try{
                // The property is rewritten only when its value differs, but the audit entry is
                // logged on every successful call, even when nothing changed.
                if(!SystemProperties.get(PROPERTY_MDPP).equals(ccModeStatus)){
                    SystemProperties.set(PROPERTY_MDPP, ccModeStatus);
                }

                logForAudit("CC Mode status : " + ccModeStatus);
            }catch (RuntimeException e){
                Log.e("SystemProperties RuntimeException Occurs");
                res = SEC_MANAGER_ERR_SYSTEMPROPERTY_EXCEPTION;
                return res;
            }catch(Exception e){
                Log.e("SystemProperties Exception Occurs");
                res = SEC_MANAGER_ERR_SYSTEMPROPERTY_EXCEPTION;
                return res;
            }

            Log.d("security.mdpp : " + SystemProperties.get(PROPERTY_MDPP));
        }

        return res;
    }

    /**
     * Returns the native result unchanged.
     */
    public int verifyVPN() {
        return mSecurityNativeJob.verifyVPN();
    }

    /**
     * Maps the last stored result code to a message resource. Several codes share a message; for
     * example, 0 and ALREADY_ENABLED both show "enabled". A stored "-37" shows the
     * password-history message. Codes with no case here, such as -3 or -2, fall to the generic
     * failure message.
     */
    public String getStringForCC(Context context) {
        String text = "";
        // A result property that holds no decimal integer, as before any request, reads as
        // INVALID_INPUT.
        int errorNo = SystemProperties.getInt(PROPERTY_MDPP_RESULT, SEC_MANAGER_ERR_INVALID_INPUT);

        switch (errorNo) {
        // SUCCESS LIST
        case SEC_MANAGER_OK:
        case SEC_MANAGER_ERR_CCMODE_ALREADY_ENABLED:
            text = context.getResources().getString(R.string.cc_mode_enabled);
            break;
        case SEC_MANAGER_ERR_CCMODE_ALREADY_READY:
            text = context.getResources().getString(R.string.cc_mode_disabled);
            break;

        case SEC_MANAGER_ERR_CCMODE_NOT_SUPPORT_CCMODE:
            text = context.getResources().getString(R.string.cc_mode_not_supported);
            break;

        case SEC_MANAGER_ERR_OUT_OF_RANGE_OF_MAX_PW_COUNT:
            text = context.getResources().getString(R.string.check_password_policy);
            break;

        case SEC_MANAGER_ERR_SCREENLOCK_NOT_SET:
        case SEC_MANAGER_ERR_LOCK_FINGER_PRINT_SET:
            text = context.getResources().getString(R.string.change_screen_lock_type_to_password);
            break;

        case SEC_MANAGER_ERR_RECOVERY_PASSWORD_POLICY_SET:
            text = context.getResources().getString(R.string.disable_recovery_password);
            break;

        case SEC_MANAGER_ERR_PASSWORD_HISTORY_LENGTH_SET:
            text = context.getResources().getString(R.string.disable_password_history_length_policy);
            break;

        case SEC_MANAGER_ERR_REVOCATION_CHECK_POLICY_SET:
            text = context.getResources().getString(R.string.enable_revocation_check_policy);
            break;

        case SEC_MANAGER_ERR_CCMODE_EMPTY:
        case SEC_MANAGER_ERR_CCMODE_ELSE:
            text = context.getResources().getString(R.string.cannot_enable_cc_mode);
            break;

        case SEC_MANAGER_ERR_CCMODE_DISABLED:
        case SEC_MANAGER_ERR_INVALID_INPUT:
            text = context.getResources().getString(R.string.failed_to_enable_cc_mode);
            break;

        case SEC_MANAGER_ERR_ODE_ENCRYPED_DEFAULT:
        case SEC_MANAGER_ERR_ODE_ENCRYPED_FAST:
            text = context.getResources().getString(R.string.enable_encrypt_device);
            break;

        case SEC_MANAGER_ERR_ODE_ENCRYPED_INTERNAL:
        case SEC_MANAGER_ERR_ODE_ENCRYPED_EXTERNAL_FAST:
            text = context.getResources().getString(R.string.enable_encrypt_sd_card);
            break;

        case SEC_MANAGER_ERR_ODE_GETTING_STATUS_FAIL:
        case SEC_MANAGER_ERR_ODE_NOT_SET:
            text = context.getResources().getString(R.string.enable_encrypt_device_and_sd_card);
            break;

        case SEC_MANAGER_ERR_BORINGSSL_SELFTEST_FAIL:
        case SEC_MANAGER_ERR_INTEGRITY_CHECK_FAIL:
        case SEC_MANAGER_ERR_ICD_FILE_NOT_EXIST:
        case SEC_MANAGER_ERR_ICD_RESULT_INVALID:
        case SEC_MANAGER_ERR_ENFORCE_SB_FLAG_FAIL:
        case SEC_MANAGER_ERR_SET_CCMODE_FLAG_FAIL:
        case SEC_MANAGER_ERR_GET_CCMODE_FLAG_FAIL:
        case SEC_MANAGER_ERR_GET_FIPS_STATUS_FAIL:
            text = context.getResources().getString(R.string.error_occurred_while_enabling_cc_mode);
            break;

        default:
            text = context.getResources().getString(R.string.failed_to_enable_cc_mode);
        }

        return text;
    }

    private int getMaximumFailedPasswordsForWipe() {
        int result;

        if (mDPM != null) {
            // Passing null as the admin asks DevicePolicyManager for the value across all admins
            // rather than for one component.
            result = mDPM.getMaximumFailedPasswordsForWipe(null);
        } else {
            Log.e("DPM is null");
            result = SEC_MANAGER_ERR_NULL_POINTER;
        }

        return result;
    }

    private int getSamsungEncryptionStatusForCC() {
        int result;

        if (mDPM != null) {
            result = mDPM.getSamsungEncryptionStatusForCC(null);
        } else {
            Log.e("DPM is null");
            result = SEC_MANAGER_ERR_NULL_POINTER;
        }

        return result;
    }

    private int getPasswordRecoverable() {
        int result;

        if (mDPM != null) {
            // The boolean is inverted into a code: recoverable gives 0 and not recoverable gives
            // 1. checkDevicePolicy passes only on 1.
            if (mDPM.getPasswordRecoverable(null)) {
                result = 0;
            } else {
                result = 1;
            }
        } else {
            Log.e("DPM is null");
            result = SEC_MANAGER_ERR_NULL_POINTER;
        }

        return result;
    }

    private int getPasswordHistoryLength() {
        int result;

        if (mDPM != null) {
            result = mDPM.getPasswordHistoryLength(null);
        } else {
            Log.e("DPM is null");
            result = SEC_MANAGER_ERR_NULL_POINTER;
        }

        return result;
    }

    private int isPasswordEnabled() {
        int result;

        if (mLPU != null) {
            // The quality is read for the user this process runs as and must equal
            // PASSWORD_QUALITY_COMPLEX exactly.
            if (mLPU.getActivePasswordQuality(UserHandle.myUserId()) == DevicePolicyManager.PASSWORD_QUALITY_COMPLEX) {
                result = 0;
            } else {
                result = 1;
            }
        } else {
            Log.e("LPU is null");
            result = SEC_MANAGER_ERR_NULL_POINTER;
        }

        return result;
    }

    private int isRevocationCheckEnabled() {
        int result;

        // The certificate policy is fetched from EnterpriseDeviceManager on every call, not cached
        // in a field.
        CertificatePolicy certPolicy = EnterpriseDeviceManager.getInstance().getCertificatePolicy();

        if (certPolicy != null) {
            if (certPolicy.isRevocationCheckEnabled()) {
                result = 0;
            } else {
                result = 1;
            }
        } else {
            Log.e("certPolicy is null");
            result = SEC_MANAGER_ERR_NULL_POINTER;
        }

        return result;
    }

    private boolean isExternalSDRemovable() {
        boolean external;
        // An unset property reads as "None", and only the exact text "true" counts as removable
        // external storage.
        String str = SystemProperties.get("ro.sec.fle.encryption", "None");
        Log.e("Encrypt external : " + str);

        if ("true".equals(str)) {
            external = true;
        } else {
            external = false;
        }

        return external;
    }
}
