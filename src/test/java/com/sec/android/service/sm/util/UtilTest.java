/*
 * Checks the util helpers on the host JVM. FipsStatus falls back to its error status when the
 * status file is absent. FileIO writes a flag line, reads it back by path or File, and gives null
 * once the file is deleted. printStackTraceToString renders a Throwable as its toString followed
 * by one tab-indented at line per frame.
 */
package com.sec.android.service.sm.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {
    /**
     * TemporaryFolder gives each test a fresh directory and deletes it afterwards, so the flag
     * file never outlives its test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void fipsStatusIsAnErrorWhereTheStatusFileIsMissing() {
        // Makes explicit the precondition that the host has no such status file.
        assertFalse(new File(FipsStatus.CRYPTO_PROC_PATH, FipsStatus.FIPS_STATUS_FILE).exists());
        assertEquals(FipsStatus.IN_FIPS_ERROR, FipsStatus.getFipsStatus());
    }

    @Test
    public void flagWrittenToAFileReadsBackUntilDeleted() throws Exception {
        File file = new File(folder.getRoot(), "flag");
        FileIO.writeFlagInFile(file.getPath(), "Enforcing");

        assertEquals("Enforcing", FileIO.getLineInFile(file.getPath()));
        assertEquals("Enforcing", FileIO.getLineInFile(file));
        assertTrue(FileIO.deleteFile(file.getPath()));
        assertNull(FileIO.getLineInFile(file.getPath()));
        assertNull(FileIO.getLineInFile(file));
    }

    @Test
    public void stackTraceTextHasOneLinePerFrame() {
        Throwable t = new IllegalStateException("boom");
        String[] lines = FileIO.printStackTraceToString(t).split("\n");

        assertEquals(t.toString(), lines[0]);
        assertEquals(t.getStackTrace().length, lines.length - 1);
        for (int i = 1; i < lines.length; i++) {
            assertEquals("\tat " + t.getStackTrace()[i - 1], lines[i]);
        }
    }
}
