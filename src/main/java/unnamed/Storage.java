package unnamed;

import javax.microedition.rms.RecordStore;

/**
 * Storage - saved records by id in the phone's record stores.
 *
 * <p>Each id has a record store of its own, named "save" + id, whose first
 * record holds the bytes. A missing store reads as null. Reading walks
 * {@link #recordStream} from {@link #recordPos}; writing fills
 * {@link #writeBuffer} from {@link #writePos}. Numbers are big-endian; a
 * string is a 2-byte length and one byte (ISO-8859-1) per char.</p>
 */
public final class Storage {
    /** Bytes of the record being read. */
    public static byte[] recordStream;
    /** Next read position in {@link #recordStream}. */
    public static int recordPos;
    /** Bytes of the record being written. */
    public static byte[] writeBuffer;
    /** Next write position in {@link #writeBuffer}. */
    public static int writePos;

    private Storage() {
    }

    private static String storeName(int id) {
        // One store per id: id 3 is the store "save3".
        return "save" + id;
    }

    /**
     * Bytes of record id, or null when it was never saved or was deleted.
     */
    public static byte[] openRecord(int id) {
        RecordStore store = null;
        try {
            // false means the store is not created; a missing store throws, and that is returned
            // as null.
            store = RecordStore.openRecordStore(storeName(id), false);
            // RMS record ids start at 1, so record 1 is the first record.
            return store.getNumRecords() > 0 ? store.getRecord(1) : null;
        } catch (Exception e) {
            return null;
        } finally {
            // The store is closed on every path, including the return and the catch.
            close(store);
        }
    }

    /**
     * Stores data as record id, replacing what was there.
     */
    public static void saveRecord(int id, byte[] data) {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(storeName(id), true);
            // The first save adds record 1; every later save overwrites it.
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
        } catch (Exception e) {
            // nothing saved: the next load finds the old record, or none
        } finally {
            close(store);
        }
    }

    /**
     * Deletes record id; openRecord(id) then returns null.
     */
    public static void deleteRecord(int id) {
        try {
            RecordStore.deleteRecordStore(storeName(id));
        } catch (Exception e) {
            // no such record
        }
    }

    private static void close(RecordStore store) {
        if (store != null) {
            try {
                store.closeRecordStore();
            } catch (Exception e) {
                // already closed
            }
        }
    }

    /** Next byte of the record, 0 past its end. */
    private static int next() {
        // Past the end this returns 0 but still advances recordPos, so the position counts every
        // byte that was asked for.
        if (recordStream == null || recordPos >= recordStream.length) {
            recordPos++;
            return 0;
        }
        // Returns a signed byte, -128..127; readers mask the bytes after the first with 0xFF.
        return recordStream[recordPos++];
    }

    public static byte readByte() {
        return (byte) next();
    }

    public static boolean readBoolean() {
        return next() != 0;
    }

    public static short readShort() {
        // Java evaluates operands left to right, so the first byte read is the high byte. Bytes
        // 0x01 0x02 give 258.
        return (short) ((next() << 8) | (next() & 0xFF));
    }

    public static int readInt() {
        // Bytes FF FF FF FE give -2; the first byte's sign fills the top bits of the int.
        return (next() << 24) | ((next() & 0xFF) << 16) | ((next() & 0xFF) << 8) | (next() & 0xFF);
    }

    public static String readString() {
        // Masked so that the length is read as 0..65535, not as a negative number.
        int length = readShort() & 0xFFFF;
        StringBuffer text = new StringBuffer(length);
        for (int i = 0; i < length; i++) {
            // Masked so that byte 0xE9 becomes char 233, not a negative value.
            text.append((char) (next() & 0xFF));
        }
        return text.toString();
    }

    public static void writeByte(int value) {
        // writeBuffer must already be big enough; writing past its end throws.
        writeBuffer[writePos++] = (byte) value;
    }

    public static void writeBoolean(boolean value) {
        writeByte(value ? 1 : 0);
    }

    public static void writeShort(int value) {
        // Big-endian order; writeByte keeps only the low 8 bits of each value.
        writeByte(value >> 8);
        writeByte(value);
    }

    public static void writeInt(int value) {
        writeShort(value >> 16);
        writeShort(value);
    }

    public static void writeString(String text) {
        int length = text.length();
        writeShort(length);
        for (int i = 0; i < length; i++) {
            // Only the low 8 bits of each char are stored, so chars above 255 do not read back the
            // same.
            writeByte(text.charAt(i));
        }
    }

    /**
     * Appends value in decimal.
     */
    public static void appendInt(StringBuffer buffer, int value) {
        buffer.append(value);
    }
}
