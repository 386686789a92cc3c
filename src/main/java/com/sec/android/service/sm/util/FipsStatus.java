/*
 * Reports whether the kernel crypto FIPS status file at /proc/sys/crypto/fips_status shows an
 * error, reducing every outcome to one of two codes. getFipsStatus reads the first line, parses it
 * as an integer, and maps 0 to NOT_IN_FIPS_ERROR (0) and any other number to IN_FIPS_ERROR (1). A
 * missing or unreadable file, an empty first line, non-numeric text, or a read failure also yields
 * IN_FIPS_ERROR. Callers can therefore treat only 0 as the healthy state. The class holds no state
 * beyond its constants and logs its branches under TAG.
 */
package com.sec.android.service.sm.util;

import android.util.Slog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class FipsStatus {
    public final static String TAG = "SMS[Fips]";
    public final static String CRYPTO_PROC_PATH = "/proc/sys/crypto";
    public final static String FIPS_STATUS_FILE = "fips_status";
    public final static int IN_FIPS_ERROR = 1;
    public final static int NOT_IN_FIPS_ERROR = 0;
	
    /**
     * This API will read /proc/sys/crypto/fips_status
     * @return 1 on all error cases
     *         0 if status reading succeeds and is 0
     */
public static int getFipsStatus() {
        
        File status;
        BufferedReader reader = null;
        // Starts as the error code, so any path that does not reach a successful parse reports
        // IN_FIPS_ERROR.
        int fipsStatus = IN_FIPS_ERROR;
        status = new File(CRYPTO_PROC_PATH, FIPS_STATUS_FILE);
        
        // exists() and canRead() only screen early; the file can still fail to open later, which
        // the catch blocks below handle.
        if (status.exists()) {
                if (status.canRead()) {
                        String str = null;
                        try {
                                reader = new BufferedReader(new FileReader(status));
                                str = reader.readLine();
                                // A null line (empty file) or an empty string skips parsing and
                                // keeps the error code.
                                if (str != null && str.length() > 0) {
                                        try {
                                                fipsStatus = Integer.parseInt(str);
                                                // readLine has already stripped the newline, so "0"
                                                // maps to 0, while "1", "2" or "-1" map to 1.
                                                // parseInt does not trim, so " 0" throws and the
                                                // catch sets 1.
                                                fipsStatus = fipsStatus == 0 ? NOT_IN_FIPS_ERROR : IN_FIPS_ERROR;
                                        } catch(Exception e) {
                                                Slog.d(TAG, "FipsStatus: exception while parsing status="+str);
                                                fipsStatus = IN_FIPS_ERROR;
                                        } // catch
                                        Slog.d(TAG, "FipsStatus: getFipsStatus="+fipsStatus);
                                        // Returning from inside the try still runs the finally
                                        // block, so the reader is closed on this path too.
                                        return fipsStatus;
                                } else {
                                        // str = null/empty-string
                                        fipsStatus = IN_FIPS_ERROR;
                                }
                        } catch (FileNotFoundException fnfe) {
                                //status file does not exist
                                Slog.d(TAG, "FipsStatus: getFipsStatus: status file does not exist");
                                // Reached if the file disappears between the exists() check and
                                // the open.
                                fipsStatus = IN_FIPS_ERROR;
                        } catch (IOException ioe){
                                fipsStatus = IN_FIPS_ERROR;
                                Slog.d(TAG, "FipsStatus: getFipsStatus: exception while reading status file");
                        } finally {
                                // reader is still null when the FileReader constructor threw, so
                                // there is nothing to close.
                                if (reader != null) {
                                        try {
                                                reader.close();
                                        } catch(IOException ioe) {
                                                Slog.d(TAG, "FipsStatus: close exception");
                                        } // catch
                                } // if reader
                        } // finally
                } else {
                        //cannot read status file
                        fipsStatus = IN_FIPS_ERROR;
                        Slog.d(TAG, "FipsStatus: getFipsStatus: unable to read status file");                
                }

        } else {
                // A missing file is not logged in this branch, only at the final return below.
                fipsStatus = IN_FIPS_ERROR;
        }

        Slog.d(TAG, "FipsStatus: getFipsStatus: returning with not in fip error");                                
        // Only failure paths reach this return, so the value here is always IN_FIPS_ERROR.
        return fipsStatus;
}
}
