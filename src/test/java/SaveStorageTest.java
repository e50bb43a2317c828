/*
 * Checks how SaveStorage lays out its records in the "avatar" store, writing through SaveStorage
 * and reading the raw records, and the reverse. Before each test the app starts on a memory store
 * and SaveStorage opens its store. The test then opens that store with create false, so it fails
 * if SaveStorage did not make it.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(FreshStart.class)
public class SaveStorageTest {
    private RecordStore store;

    @Before
    public void openTheStoreOfAFreshStart() throws Exception {
        Phone.start("memory");
        assertTrue(SaveStorage.openStore());
        store = RecordStore.openRecordStore("avatar", false);
    }

    @Test
    public void freshStoreHoldsTheDefaults() {
        assertTrue(SaveStorage.loadFlagRecord2());
        assertTrue(SaveStorage.loadFlagRecord10());
        assertTrue(SaveStorage.loadFlagRecord11());
        assertEquals(360, SaveStorage.loadRecord12());
        assertEquals(0, SaveStorage.loadRecord13());
        assertEquals(1, SaveStorage.loadRecord15());
        int[][] table = SaveStorage.loadIntTable();
        assertEquals(2, table.length);
        assertEquals(23, table[1].length);
        assertEquals(-1, table[1][3]);
        assertEquals(0, table[1][4]);
    }

    @Test
    public void record2IsInvertedAgainstRecords10And11() throws Exception {
        // Saving true writes 1 into record 2 but 0 into record 10, so those two records store the
        // flag inverted.
        SaveStorage.saveFlagRecord2(true);
        SaveStorage.saveFlagRecord10(true);
        assertArrayEquals(new byte[] { 1 }, store.getRecord(2));
        assertArrayEquals(new byte[] { 0 }, store.getRecord(10));
        // A byte of 2 reads as false in both record 2 and record 11, so neither treats every
        // non-zero byte as true.
        store.setRecord(2, new byte[] { 2 }, 0, 1);
        store.setRecord(11, new byte[] { 2 }, 0, 1);
        assertFalse(SaveStorage.loadFlagRecord2());
        assertFalse(SaveStorage.loadFlagRecord11());
        SaveStorage.saveFlagRecord2(false);
        assertArrayEquals(new byte[] { 0 }, store.getRecord(2));
        assertFalse(SaveStorage.loadFlagRecord2());
    }

    @Test
    public void record15SignExtendsItsByteAndAShortRecordReadsAsMinusOne() throws Exception {
        // (byte) 200 is -56. It is stored as a four-byte big-endian int, -1 -1 -1 -56, and loads
        // back as -56.
        SaveStorage.saveRecord15((byte) 200);
        assertArrayEquals(new byte[] { -1, -1, -1, -56 }, store.getRecord(15));
        assertEquals(-56, SaveStorage.loadRecord15());
        // A one-byte record is too short to hold the int and loads as -1.
        store.setRecord(15, new byte[] { 1 }, 0, 1);
        assertEquals(-1, SaveStorage.loadRecord15());
    }

    @Test
    public void record14HoldsTwoRowsOfBytes() throws Exception {
        // Each value is cast to a byte, so 130 is stored as -126. Loading takes three bytes per
        // row and ignores the seventh.
        SaveStorage.saveIntTable(new int[][] { { 1, -1, 130 }, { 4, 5, 6 } });
        assertArrayEquals(new byte[] { 1, -1, -126, 4, 5, 6 }, store.getRecord(14));
        store.setRecord(14, new byte[] { 1, 2, 3, 4, 5, 6, 7 }, 0, 7);
        int[][] table = SaveStorage.loadIntTable();
        assertArrayEquals(new int[] { 1, 2, 3 }, table[0]);
        assertArrayEquals(new int[] { 4, 5, 6 }, table[1]);
    }
}
