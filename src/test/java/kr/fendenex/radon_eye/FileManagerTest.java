/*
 * Robolectric tests of FileManager's log files. Values written through a file descriptor in either
 * unit must read back converted. A German default locale must not break reading, and an unopenable
 * file must yield default results. Header fields must come back in order, and the log folder
 * listing must skip subfolders.
 */
package kr.fendenex.radon_eye;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final FileManager fileManager = new FileManager();

    /**
     * Writes the values to a fresh temp file through a truncating descriptor and returns a file
     * URI for the read methods. unitValue is the file's unit and selectUnit is the unit the values
     * are in.
     */
    private Uri write(int unitValue, float[] values, int selectUnit) throws Exception {
        File file = File.createTempFile("log", ".txt");
        try (ParcelFileDescriptor pfd = ParcelFileDescriptor.open(file,
                ParcelFileDescriptor.MODE_WRITE_ONLY | ParcelFileDescriptor.MODE_TRUNCATE)) {
            // try-with-resources closes the descriptor before anything is read.
            fileManager.LogFile_Write(pfd, context, "RD200", "1.0", "SN123", unitValue, values.length, values, selectUnit);
        }
        return Uri.fromFile(file);
    }

    @Test
    public void writesValuesInEachUnitAndReadsThemBack() throws Exception {
        float[] pCi = {2.0f, 1.234f};
        float[] bq = {74f, 100.4f};
        // pCi/l values: kept with two decimals, or times 37 and rounded down for a Bq/m3 file.
        assertArrayEquals(new float[] {2.0f, 1.23f}, fileManager.LogFile_Read(context, "", write(0, pCi, 0)), 0f);
        // For example, 1.234 × 37 = 45.658, rounded down to 45, and 2.0 × 37 = 74.
        assertArrayEquals(new float[] {74f, 45f}, fileManager.LogFile_Read(context, "", write(1, pCi, 0)), 0f);
        // Bq/m3 values: divided by 37 for a pCi/l file, or rounded to whole numbers.
        assertArrayEquals(new float[] {2.0f, 2.71f}, fileManager.LogFile_Read(context, "", write(0, bq, 1)), 0f);
        // 100.4 rounds to 100.
        assertArrayEquals(new float[] {74f, 100f}, fileManager.LogFile_Read(context, "", write(1, bq, 1)), 0f);
    }

    @Test
    public void commaDecimalLocaleFileReadsBack() throws Exception {
        Locale locale = Locale.getDefault();
        // A default locale with comma decimals; it is restored in finally so later tests keep
        // theirs.
        Locale.setDefault(Locale.GERMANY);
        try {
            assertArrayEquals(new float[] {1.5f}, fileManager.LogFile_Read(context, "", write(0, new float[] {1.5f}, 0)), 0f);
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void fileThatCannotBeOpenedGivesEmptyResults() {
        Uri missing = Uri.fromFile(new File("/no/such/log.txt"));
        // An unreadable file gives one zero value and six empty header fields.
        assertArrayEquals(new float[1], fileManager.LogFile_Read(context, "", missing), 0f);
        assertArrayEquals(new String[] {"", "", "", "", "", ""}, fileManager.LogFile_Info_Read(context, "", missing));
    }

    @Test
    public void readsHeaderFields() throws Exception {
        // Fields come back as model, serial, "1hour", the count of values, the file's unit, and an
        // empty sixth.
        assertArrayEquals(new String[] {"RD200", "SN123", "1hour", "2", "Bq/m3", ""},
                fileManager.LogFile_Info_Read(context, "", write(1, new float[] {1f, 2f}, 1)));
        assertArrayEquals(new String[] {"RD200", "SN123", "1hour", "1", "pCi/l", ""},
                fileManager.LogFile_Info_Read(context, "", write(0, new float[] {1f}, 0)));
    }

    @Test
    public void listsPlainFilesOfTheLogFolder() throws Exception {
        // The log folder under external storage; it does not exist yet, so the first check is
        // false.
        File folder = new File(Environment.getExternalStorageDirectory(), "Radon FendeNex");
        assertFalse(fileManager.LogFile_List_Check());
        assertTrue(new File(folder, "sub").mkdirs());
        assertTrue(new File(folder, "a.txt").createNewFile());
        assertTrue(fileManager.LogFile_List_Check());
        // Only a.txt is listed; the subfolder is skipped.
        assertArrayEquals(new String[] {"a.txt"}, fileManager.LogFile_List());
    }
}
