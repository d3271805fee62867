package engine.lib.core;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the port layer's save file (outside code that no registry serves): a record store
 * in one real file, records numbered from 1. The file holds the record count, then each record as
 * its length and its bytes; every write is written through to the file.
 */
public class SaveFile {

    private final File file;
    private final List<byte[]> records = new ArrayList<>();

    private SaveFile(File file) {
        this.file = file;
    }

    public static SaveFile open(String path, boolean create) throws IOException {
        SaveFile saveFile = new SaveFile(new File(path));
        if (saveFile.file.exists()) {
            try (DataInputStream in = new DataInputStream(new FileInputStream(saveFile.file))) {
                for (int count = in.readInt(); count > 0; count--) {
                    byte[] record = new byte[in.readInt()];
                    in.readFully(record);
                    saveFile.records.add(record);
                }
            }
        } else if (create) {
            saveFile.store();
        } else {
            throw new IOException("no save file " + path);
        }
        return saveFile;
    }

    /** The number of records. */
    public int length() {
        return records.size();
    }

    /** Appends a record. */
    public void write(byte[] data, int offset, int length) throws IOException {
        records.add(copy(data, offset, length));
        store();
    }

    /** Overwrites record id. */
    public void write(int id, byte[] data, int offset, int length) throws IOException {
        check(id);
        records.set(id - 1, copy(data, offset, length));
        store();
    }

    public byte[] read(int id) throws IOException {
        check(id);
        return records.get(id - 1).clone();
    }

    public void close() {
    }

    private void check(int id) throws IOException {
        if (id < 1 || id > records.size())
            throw new IOException("no record " + id);
    }

    private static byte[] copy(byte[] data, int offset, int length) {
        byte[] record = new byte[length];
        System.arraycopy(data, offset, record, 0, length);
        return record;
    }

    private void store() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(records.size());
        for (byte[] record : records) {
            out.writeInt(record.length);
            out.write(record);
        }
        try (FileOutputStream file = new FileOutputStream(this.file)) {
            file.write(bytes.toByteArray());
        }
    }
}
