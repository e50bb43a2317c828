/*
 * Keeps the last ten email addresses in a record store named "emailRecord", used as a ring buffer.
 * Callers open with openStore, call saveEmail or loadEmails, then call closeStore, and every
 * method uses the one static recordStore. Records 11 and 12 hold one-byte values for the next slot
 * and the count, and saveEmail moves both forward after writing an address.
 */
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class RecordStoreHelper {
	private static RecordStore recordStore;

	/**
	 * Returns true when the store is open. An existing store is opened as is, a missing one is
	 * created and filled with its initial records, and other errors return false.
	 */
	public static boolean openStore() {
		try {
			recordStore = RecordStore.openRecordStore("emailRecord", false);
			System.out.println("记录存储已经存在,不用创建");
			return true;
		} catch (RecordStoreFullException e) {
			e.printStackTrace();
		} catch (RecordStoreNotFoundException e) {
			e.printStackTrace();
			return createStore();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
		return false;
	}

	public static void closeStore() {
		try {
			recordStore.closeRecordStore();
		} catch (RecordStoreNotOpenException e) {
			e.printStackTrace();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
	}

	// Records 1-10 hold addresses, record 11 the next slot to write, record 12 the count.
	private static boolean createStore() {
		try {
			recordStore = RecordStore.openRecordStore("emailRecord", true);
			// Records 1-11 start as the single byte 1 and record 12 as 0, so the first save goes
			// to slot 1 and the list starts empty. This depends on a new store numbering its
			// records from 1.
			byte[] slotData = new byte[1];
			slotData[0] = 1;
			for (int i = 0; i < 11; i++) {
				recordStore.addRecord(slotData, 0, slotData.length);
			}
			byte[] countData = new byte[1];
			recordStore.addRecord(countData, 0, countData.length);
			return true;
		} catch (RecordStoreFullException e) {
			e.printStackTrace();
		} catch (RecordStoreNotFoundException e) {
			createStore();
			 e.printStackTrace();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
		return false;
	}

	public static void saveEmail(String email) {
		// Encoded with the platform default encoding, which loadEmails also uses to decode.
		byte[] data = email.getBytes();
		try {
			int i = readCount();
			int j = readIndex();
			recordStore.setRecord(j, data, 0, data.length);
			// The count stops at 10, matching the ten address records.
			if (i < 10) {
				i++;
				byte[] countData = { (byte) i };
				try {
					recordStore.setRecord(12, countData, 0, countData.length);
				} catch (RecordStoreNotOpenException e) {
					e.printStackTrace();
				} catch (InvalidRecordIDException e) {
					e.printStackTrace();
				} catch (RecordStoreFullException e) {
					e.printStackTrace();
				} catch (RecordStoreException e) {
					e.printStackTrace();
				}
			}
			// Example: with next slot 10 and count 10, the address overwrites record 10, the count
			// stays 10 and the next slot wraps to 1, so the oldest entry is replaced next.
			j++;
			if (j > 10)
				j = 1;
			byte[] indexData = { (byte) j };
			try {
				recordStore.setRecord(11, indexData, 0, indexData.length);
			} catch (RecordStoreNotOpenException e) {
				e.printStackTrace();
			} catch (InvalidRecordIDException e) {
				e.printStackTrace();
			} catch (RecordStoreFullException e) {
				e.printStackTrace();
			} catch (RecordStoreException e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns records 1 up to the count in record order, which after a wrap is not the order of
	 * saving. A count of 0 gives an empty array, and null comes only from a failed read.
	 */
	public static String[] loadEmails() {
		try {
			int i = readCount();
			String[] emails = new String[i];
			for (int j = 0; j < emails.length; j++)
				emails[j] = new String(recordStore.getRecord(j + 1));
			return emails;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private static int readCount() {
		try {
			// Any read error gives 0, which loadEmails turns into an empty list.
			return recordStore.getRecord(12)[0];
		} catch (RecordStoreNotOpenException e) {
			e.printStackTrace();
		} catch (InvalidRecordIDException e) {
			e.printStackTrace();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
		return 0;
	}

	private static int readIndex() {
		try {
			return recordStore.getRecord(11)[0];
		} catch (RecordStoreNotOpenException e) {
			e.printStackTrace();
		} catch (InvalidRecordIDException e) {
			e.printStackTrace();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
		return 0;
	}
}
