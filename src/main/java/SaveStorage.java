import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class SaveStorage {
	private static RecordStore store;
	
	
	public static boolean openStore() {
		try {
			// Opens the existing "avatar" store without creating it; only a missing store leads to
			// createStore.
			store =	RecordStore.openRecordStore("avatar", false);
			
			return true;
		}
		catch(RecordStoreNotFoundException ex) {
			
			ex.printStackTrace();
			
			return createStore();
		}
		
		catch(Exception ex) {
			ex.printStackTrace();
			return false;
		}
	}
	
	/**
     * createStore
     */
    private static boolean createStore() {
        try{
            
            store = RecordStore.openRecordStore("avatar", true);
            byte[] intRecord = new byte[1];
            // setRecord only replaces existing records, so ids 1 to 15 are first created as
            // one-byte placeholders.
            for(int i=0; i<15; i++)
            	store.addRecord(intRecord, 0, intRecord.length);
            
            
            saveFlagRecord2(true);
            saveFlagRecord10(true);
            // Record 12 holds photoSize; record 1 gets its six -1 values further down.
            saveRecord12(UiTheme.photoSize);
            saveFlagRecord11(UiTheme.female);
            
            saveRecord13(0);
            saveIntTable(GirlBoyAvatar.selection);
            int colorMapIndex = 0;
            try{
	            byte[] b = {0};
	            store.setRecord(3, b, 0, b.length);
            }catch(Exception e){e.printStackTrace();}
            saveRecord9(1);
            try{
	            byte[] b = encodeInt(colorMapIndex, false);
	            store.setRecord(6, b, 0, b.length);
            }catch(Exception e){e.printStackTrace();}
            
            int bodyPosture = 0;
            try{
	            byte[] b = encodeInt(bodyPosture, false);
	            store.setRecord(7, b, 0, b.length);
            }catch(Exception e){e.printStackTrace();}
            // Each -1 is stored as the byte 0xFF.
            saveRecord1(new int[]{-1,-1,-1,-1,-1,-1});
		saveRecord15(UiTheme.sensitivity);
            
            
           
            // Record 4 starts as 87 zero bytes.
            final byte[] skinfilterIndex = new byte[87];
            
            saveRecord4(skinfilterIndex);
           
	    }
        catch(Exception ex){
            ex.printStackTrace();
            
            return false;
        }
        return true;
    }
    
    /**
     * load the two-row int table from record 14
     * @return the table.
     */
    public static int[][] loadIntTable() {
    	try{
			byte[] table = store.getRecord(14);
			// Splits record 14 into two rows of length / 2 bytes each, sign-extended, and an odd
			// length drops the last byte. Example: 6 bytes give rows b0..b2 and b3..b5.
			int[][] iTable = new int[2][(table.length >> 1)];
			
			for(int i = 0; i < iTable.length; i++) {
				for(int k=0; k<iTable[0].length; k++) { 
					iTable[i][k] = table[iTable[0].length * i + k];
				}
			}
			
			return iTable;
    	}
    	catch(Exception ex) {
    		ex.printStackTrace();
    	}
    	return null;
    }
    
    /**
     * save the two-row int table to record 14
     * @param iTable
     */
    public static void saveIntTable(int[][] iTable) {
    	try{
			// Row 0's length sets the width of both rows, and each value is cut to a byte, so only
			// -128..127 survive.
			byte[] bTable = new byte[(iTable[0].length << 1)];
			for(int i = 0; i < iTable.length; i++) {
				for(int k=0; k<iTable[0].length; k++) { 
					bTable[iTable[0].length * i + k] = (byte)iTable[i][k];
				}
			}
			
			store.setRecord(14, bTable, 0, bTable.length);
    	}
    	catch(Exception ex) {
    		ex.printStackTrace();
    	}
    }
	
	
	/**
	 * save an int value to RECORD 12
	 */
	public static void saveRecord12(int photoSize) {
		try{
			byte[] b = encodeInt(photoSize, false);
	        store.setRecord(12, b, 0, b.length);
        }catch(Exception e){e.printStackTrace();}
	}
	
	/**
	 * load the int value of RECORD 12
	 */
	public static int loadRecord12() {
		try{
			byte[] b = store.getRecord(12);
			return decodeInt(b, false);
		}catch(Exception e){e.printStackTrace();}
		
		// Read errors, including a record shorter than four bytes, return -1.
		return -1;
	}
	
	/**
	 * save a byte value as an int to RECORD 15
	 */
	public static void saveRecord15(byte sensitivity) {
		try{
			// A negative byte is sign-extended: (byte)-1 is stored as FF FF FF FF and reads back
			// as -1, the same value loadRecord15 returns on error.
			byte[] b = encodeInt(sensitivity, false);
	        store.setRecord(15, b, 0, b.length);
        }catch(Exception e){e.printStackTrace();}
	}
	
	
	/**
	 * load the int value of RECORD 15
	 */
	public static int loadRecord15() {
		try{
			byte[] b = store.getRecord(15);
			return decodeInt(b, false);
		}catch(Exception e){e.printStackTrace();}
		
		return -1;
	}
	
	/**
	 * save an int value to record 13
	 */
	public static void saveRecord13(int pictureNumber) {
		try{
        	byte[] b = encodeInt(pictureNumber, false);
        	store.setRecord(13, b, 0, b.length);
    	}catch(Exception e){e.printStackTrace();}
	}
	
	/**
	 * load the int value of record 13
	 */
	public static int loadRecord13() {
		try{
			byte[] b =  store.getRecord(13);
			return decodeInt(b, false);
		}catch(Exception e){e.printStackTrace();}
		
		return -1;
	}
	
	/**
	 * save an int value to record 9
	 * @param counter
	 */
	public static void saveRecord9(int counter) {
		try{
        	byte[] b = encodeInt(counter, false);
        	store.setRecord(9, b, 0, b.length);
    	}catch(Exception e){e.printStackTrace();}
	}
	
	/**
	 * close the RecordStore.
	 */
	public static void closeStore() {
		try{
        	
        	// If openStore never succeeded, the resulting exception is only logged.
        	store.closeRecordStore();
    	}
    	catch(Exception ex){
    		ex.printStackTrace();
    	}
	}
	
	/**
	 * saveFlagRecord11, stores 0 in record 11 when female is true, else 1
	 * @param female
	 */
	public static boolean saveFlagRecord11(boolean female) {
        byte[] qRecord = new byte[1];
        qRecord[0] = 1;
        // Records 11 and 10 store 0 for true, and their loaders also return true when the record
        // cannot be read.
        if(female) qRecord[0] = 0;
        try{
        	store.setRecord(11, qRecord, 0, qRecord.length);
        }
        catch(Exception ex){
        	ex.printStackTrace();
        	
        	return false;
        }
        
        return true;
	}
	
	/**
	 * loadFlagRecord11
	 */
	public static boolean loadFlagRecord11() {
		try{
            byte[] aRecord = store.getRecord(11);
            if(aRecord[0] != 0) return false;
        }
        catch(Exception ex){
        	ex.printStackTrace();
        	
        	return true;
        }
        
        return true;
	}
	
	/**
	 * saveFlagRecord10, stores 0 in record 10 when soundOn is true, else 1
	 * @return
	 */
	public static boolean saveFlagRecord10(boolean soundOn) {
        byte[] qRecord = new byte[1];
        qRecord[0] = 1;
        if(soundOn) qRecord[0] = 0;
        try{
        	store.setRecord(10, qRecord, 0, qRecord.length);
        }
        catch(Exception ex){
        	ex.printStackTrace();
        	
        	return false;
        }
        
        return true;
	}
	
	/**
	 * loadFlagRecord10
	 */
	public static boolean loadFlagRecord10() {
		try{
            byte[] aRecord = store.getRecord(10);
            if(aRecord[0] != 0) return false;
        }
        catch(Exception ex){
        	ex.printStackTrace();
        	
        	return true;
        }
        
        return true;
	}
	
	/**
	 * stores 1 in record 2 when firstStart is true, else 0
	 * @return
	 */
	public static boolean saveFlagRecord2(boolean firstStart) {
        byte[] qRecord = new byte[1];
        qRecord[0] = 1;
        // Record 2 is inverted against records 10 and 11: 1 means true. Its loader returns true
        // only for 1 or on a read error.
        if(!firstStart) qRecord[0] = 0;
        try{
        	store.setRecord(2, qRecord, 0, qRecord.length);
        }
        catch(Exception ex){
        	ex.printStackTrace();
        	
        	return false;
        }
        
        return true;
	}

	/**
	 * load the flag of record 2
	 */
	public static boolean loadFlagRecord2() {
		
		try{
            byte[] aRecord = store.getRecord(2);
            if(aRecord[0] != 1) return false;
            
        }
        catch(Exception ex){
        	ex.printStackTrace();
        	
        	return true;
        }
        
        return true;
	}
	
	public static byte[] loadRecord4() {
		try{
        	byte[] record = store.getRecord(4);
        	
        	// Returns a separate array, so callers may change it freely.
        	byte[] buffer = new byte[record.length];
        	for(int i=0; i<buffer.length; i++){
        		buffer[i] = record[i];
        	}
            
            return buffer;
        }
        catch(Exception ex){
        	ex.printStackTrace();
        }
        return null;
	}
	
	/**
	 * save a copy of the given bytes to record 4
	 */
	public static boolean saveRecord4(byte[] filter) {
		try{
			byte[] bArray =new byte[filter.length];
        	for(int i=0; i<bArray.length; i++){
        		 bArray[i] = filter[i];
        	}
			store.setRecord(4, bArray, 0, bArray.length);
        }
        catch(Exception ex){
        	ex.printStackTrace();
        	
        	return false;
        }
        
        return true;
	}
	
	/**
	 * save the values, each cast to a byte, to record 1
	 */
	private static boolean saveRecord1(int[] index) {
		try{
			
			byte[] bArray = new byte[index.length];		
        	for(int i=0; i<bArray.length; i++){
        		 bArray[i] = (byte)index[i];
        	}
        	store.setRecord(1, bArray, 0, bArray.length);
        }
        catch(Exception ex){
        	ex.printStackTrace();
        	
        	return false;
        }
        
        return true;
	}
	
	
	/** Encodes an <code>int</code> into a 4 byte array value.  Big endian
	 * MSB first.
	 * @param value <code>int</code> value to encode
	 * @param unsignedFlag not used
	 * @return the 4 encoded bytes
	 */
	private static byte[] encodeInt(int value, boolean unsignedFlag) {
		byte[] buffer = new byte[4];
    	// Example: 258 becomes {0, 0, 1, 2}.
    	buffer[0] = (byte)(value>>24); 
    	buffer[1] = (byte)(value>>16); 
    	buffer[2] = (byte)(value>>8); 
    	buffer[3] = (byte)(value);
    	
		return buffer;
	}
	
	/** Decodes a 4 byte encoded value in a byte array to an <code>int</code>. Big endian MSB first.
	 * @param buffer byte[] buffer holding encoded int
	 * @param unsignedFlag not used
	 * @return decoded <code>int</code> value.
	 */
	private static int decodeInt(byte[] buffer, boolean unsignedFlag){
		// Needs at least four bytes, and unsignedFlag has no effect.
		return (((int)buffer[0]&0xff)<<24) |
			(((int)buffer[1]&0xff)<<16) |
			(((int)buffer[2]&0xff)<<8) |
			((int)buffer[3]&0xff);
	}
}
