/*
 * Keeps a small list of key/value account entries in one file on external storage, encrypted with
 * the device id as the key. Every public operation reads the whole file with readConfig, changes
 * the in-memory EntryList, and writes it all back with writeConfig, so there is no cache between
 * calls and two concurrent writers can overwrite each other. Each entry is serialized on its own
 * into a HashMap; the list of those byte arrays is serialized, encoded into a string, and wrapped
 * in one more HashMap. encryptConfig and decryptConfig wrap that outer blob in random padding and
 * a checksum.
 */
package com.netease.mpay;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;

import com.netease.mpay.widget.AesCrypto;
import com.netease.mpay.widget.ByteUtils;
import com.netease.mpay.widget.DeviceUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class PreferenceStore {
    private Context context;
    public PreferenceStore(Context context){
        this.context = context;
    }

    private final String configFileName = "config.xml";
    private final String cacheFileName = "cache.xml";

    /**
     * Nothing is written when an existing file cannot be deleted; I/O errors are logged and
     * swallowed, so callers cannot tell a failed save from a good one.
     */
    private void writeConfig(EntryList entries) {
        byte[] encrypted = encryptConfig(entries.toBytes());
        try {
            File file = new File(PathUtil.resolvePath(configFileName));
            // The directory is only created on the write path, because a missing file on read
            // simply yields null.
            if (!file.exists() || file.delete()) {
                PathUtil.ensureDirectory();

                file.createNewFile();
                FileOutputStream stream = new FileOutputStream(file);
                try {
                    stream.write(encrypted);
                } finally {
                    stream.close();
                }
            }
        } catch (IOException e) {
            Logger.logError(e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Reports whether external storage is mounted for read and write, which the base directory in
     * PathUtil depends on.
     */
    public static boolean isExternalStorageMounted()
    {
        String state = Environment.getExternalStorageState();

        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /**
     * Copies src[bgn, end) into dest starting at destBgn and returns dest. An empty or reversed
     * range copies nothing and returns null, which the padding code relies on when the data is
     * shorter than 3 bytes and the first third is empty.
     */
    private byte[] copyRange(byte[] src, int bgn, int end, byte[] dest, int destBgn) {
        if (end - bgn <= 0) {
            return null;
        }
        for (int i = bgn; i < end; i++) {
            dest[destBgn + i - bgn] = src[i];
        }
        return dest;
    }

    /**
     * Returns null when the file is missing, on an IOException, or when decryption, the checksum
     * or parsing fails. A null from decryptConfig reaches EntryList.fromBytes, which catches the
     * resulting NullPointerException and returns null.
     */
    private EntryList readConfig() {
        EntryList entries = null;
        try {
            File file = new File(PathUtil.resolvePath(configFileName));
            if (file.exists()) {
                FileInputStream inputStream = new FileInputStream(file);
                byte[] bytes;
                try {
                    bytes = new byte[inputStream.available()];
                    inputStream.read(bytes);
                } finally {
                    inputStream.close();
                }
                byte[] decrypted = decryptConfig(bytes);

                entries = EntryList.fromBytes(decrypted);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return entries;
    }

    /**
     * Returns null if Java serialization throws; the stream is closed before toByteArray so all
     * buffered object data is flushed into the byte array.
     */
    private static byte[] serialize(Serializable obj) {
        byte[] result = null;
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        ObjectOutputStream objectStream = null;
        try {
            objectStream = new ObjectOutputStream(byteStream);
            objectStream.writeObject(obj);
            objectStream.close();
            byteStream.flush();
            result = byteStream.toByteArray();
        } catch (IOException e) {
            Logger.logError(e);
        } finally {
            try {
                if (null != objectStream) {
                    objectStream.close();
                }
                byteStream.close();
            } catch (IOException e) {
                Logger.logError(e);
            }
        }
        return result;
    }


    // Layout: 15 random bytes, first third of data, 17 random bytes, rest of data, 16 random bytes, 16-byte checksum
    private byte[] encryptConfig(byte[] data) {
        // The checksum is taken over the plain data before padding, and decryptConfig recomputes
        // it over the recovered data to reject a wrong key or damaged file.
        byte[] checksum = ByteUtils.digest(data);

        byte[] padded = new byte[data.length + 15 + 16 + 17 + 16];
        byte[] rand0 = ByteUtils.randomBytes(15);
        byte[] rand1 = ByteUtils.randomBytes(16);
        byte[] rand2 = ByteUtils.randomBytes(17);

        // Worked example for 10 data bytes: seg is 3 and padded is 74 bytes, with rand0 at 0..14,
        // data[0..3) at 15..17, rand2 at 18..34, data[3..10) at 35..41, rand1 at 42..57 and the
        // checksum at 58..73.
        int seg = data.length / 3;
        copyRange(rand0, 0, 15, padded, 0);
        copyRange(data, 0, seg, padded, 15);
        copyRange(rand2, 0, 17, padded, seg + 15);
        copyRange(data, seg, data.length, padded, seg + 15 + 17);
        copyRange(rand1, 0, 16, padded, data.length + 15 + 17);
        copyRange(checksum, 0, 16, padded, data.length + 15 + 17 + 16);

        // The device id is the key, so a file copied to another device, or read after the id
        // changes, fails to decrypt and reads as empty.
        return AesCrypto.encryptWithFixedIv(padded, DeviceUtils.getDeviceId(context));
    }

    private byte[] decryptConfig(byte[] data) {

        byte[] decrypted = AesCrypto.decryptWithFixedIv(data, DeviceUtils.getDeviceId(context));
        if (null == decrypted) {
            return null;
        }

        // The 64 fixed bytes (15+17+16+16) are stripped, so the original data length is recovered
        // and seg matches the split encryptConfig used; anything not longer than 64 bytes is
        // rejected.
        int total = decrypted.length - 15 - 17 - 16 - 16;
        if (total <= 0) {
            return null;
        }
        int seg = total / 3;
        byte[] unpadded = new byte[total];
        copyRange(decrypted, 15, seg + 15, unpadded, 0);
        // The second part ends before the 16 random bytes and the 16-byte checksum at the tail.
        copyRange(decrypted, seg + 15 + 17, decrypted.length - 16 - 16, unpadded, seg);
        byte[] checksum = new byte[16];
        copyRange(decrypted, decrypted.length - 16, decrypted.length, checksum, 0);

        if (!Arrays.equals(checksum, ByteUtils.digest(unpadded))) {
            return null;
        }
        return unpadded;
    }

    /**
     * Only HashMap, ArrayList, String and byte[] may be resolved; any other class in the stream
     * raises InvalidClassException. That exception, like every other failure here, is logged, and
     * the method returns null.
     */
    private static Serializable deserialize(byte[] data) {
        Serializable obj = null;
        ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
        try {
            ObjectInputStream objectStream = new ObjectInputStream(byteStream) {
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                    String name = desc.getName();
                    if (!HashMap.class.getName().equals(name)
                            && !ArrayList.class.getName().equals(name)
                            && !String.class.getName().equals(name)
                            && !byte[].class.getName().equals(name)) {
                        throw new InvalidClassException(name, "Unexpected class in config data");
                    }
                    return super.resolveClass(desc);
                }
            };
            obj = (Serializable)objectStream.readObject();
        } catch (ClassCastException e) {
            Logger.logError(e);
        } catch (StreamCorruptedException e) {
            Logger.logError(e);
        } catch (IOException e) {
            Logger.logError(e);
        } catch (ClassNotFoundException e) {
            Logger.logError(e);
        }
        return obj;
    }

    /**
     * Returns null when the file cannot be read. Otherwise it returns a copy of the last entry
     * whose key matches, or a blank entry with null key and value when none matches, so callers
     * must check the fields and not just null.
     */
    public AccountEntry getEntry(String key) {
        EntryList entries = readConfig();
        AccountEntry entry = null;
        if (entries != null && entries.entries != null) {
            entry = new AccountEntry();
            for (AccountEntry e : (ArrayList<AccountEntry>) entries.entries) {
                if (e.key.equals(key)) {
                    entry = new AccountEntry();
                    entry.value = e.value;
                    entry.key = e.key;
                }
            }
        }
        return entry;
    }

    /**
     * Replaces any entry with the same key and appends the new one at the end. If the file cannot
     * be read, the new list holds only this entry, and writing it replaces whatever was on disk.
     */
    public void saveEntry(AccountEntry newEntry) {
        EntryList entries = readConfig();
        if (entries != null && entries.entries != null) {
            for (AccountEntry e : (ArrayList<AccountEntry>) entries.entries) {
                if (e.key.equals(newEntry.key)) {
                    // Breaking right after removal is required: continuing the for-each over a
                    // modified ArrayList would throw ConcurrentModificationException.
                    entries.entries.remove(e);
                    break;
                }
            }
        } else {
            entries = new EntryList();
            entries.entries = new ArrayList<AccountEntry>();
        }
        entries.entries.add(newEntry);
        writeConfig(entries);
    }

    /**
     * Removes only an entry whose key and value both match, and rewrites the file only when one is
     * found.
     */
    public void removeEntry(AccountEntry accountEntry) {
        EntryList entries = readConfig();
        if (entries != null && entries.entries != null) {
            for (AccountEntry e : (ArrayList<AccountEntry>) entries.entries) {
                if (e.key.equals(accountEntry.key) && e.value.equals(accountEntry.value)) {
                    entries.entries.remove(e);
                    writeConfig(entries);
                    break;
                }
            }
        }
    }

    /**
     * Same as removeEntry but matches on key alone; only the first match is removed.
     */
    public void removeEntryByKey(String key){
        EntryList entries = readConfig();
        if (entries != null && entries.entries != null) {
            for (AccountEntry e : (ArrayList<AccountEntry>) entries.entries) {
                if (e.key.equals(key)) {
                    entries.entries.remove(e);
                    writeConfig(entries);
                    break;
                }
            }
        }
    }

    /**
     * One stored pair. Its serialized form is a String-to-String HashMap with value under "0" and
     * key under "1", and fromBytes reads the same positions back.
     */
    public static class AccountEntry {
        public String value;
        public String key;

        /**
         * Returns null when the bytes do not deserialize to a HashMap; missing map keys leave the
         * fields null.
         */
        public static AccountEntry fromBytes(byte[] bytes) {
            HashMap map;
            try {
                map = HashMap.class.cast(deserialize(bytes));
                map = AccountStore.castMap(map, String.class, String.class);
            } catch (ClassCastException e) {
                return null;
            }
            AccountEntry entry = new AccountEntry();
            entry.value = (String) map.remove("0");
            entry.key = (String) map.remove("1");
            return entry;
        }

        public byte[] toBytes() {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("0", value);
            map.put("1", key);
            return serialize(map);
        }
    }

    /**
     * entries holds AccountEntry objects despite the raw type; toBytes and fromBytes both cast it
     * that way.
     */
    public static class EntryList {
        public ArrayList entries;

        /**
         * Returns null when the outer map cannot be read. An unreadable inner list still gives an
         * empty EntryList, and single entries that fail to parse are skipped without affecting the
         * rest.
         */
        public static EntryList fromBytes(byte[] bytes) {
            HashMap map;
            try {
                map = HashMap.class.cast(deserialize(bytes));
                map = AccountStore.castMap(map, String.class, String.class);
                if (map == null) {
                    return null;
                }
            } catch (ClassCastException e) {
                return null;
            } catch (NullPointerException e) {
                Logger.logError(e);
                return null;
            }
            EntryList entryList = new EntryList();
            ArrayList list;
            try {
                list = ArrayList.class.cast(deserialize(ByteUtils.decode((String) map.remove("0"))));
                list = AccountStore.castList(list, byte[].class);
            } catch (ClassCastException e) {
                list = null;
            }
            entryList.entries = new ArrayList<AccountEntry>();
            if (list != null) {
                for (Object o : list) {
                    byte[] item = (byte[])o;
                    AccountEntry entry = AccountEntry.fromBytes(item);
                    if (entry != null) {
                        entryList.entries.add(entry);
                    }
                }
            }
            return entryList;
        }

        /**
         * A null entries field serializes as an empty list, so the file always has the "0" key
         * that fromBytes expects.
         */
        public byte[] toBytes() {
            ArrayList<byte[]> list = new ArrayList<byte[]>();
            if (entries != null) {
                for (AccountEntry entry : (ArrayList<AccountEntry>) entries) {
                    list.add(entry.toBytes());
                }
            }
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("0", ByteUtils.encode(serialize(list)));
            return serialize(map);
        }
    }

    private static class PathUtil {
        /**
         * No separator is added because getBaseDir always ends with one.
         */
        public static String resolvePath(String filename) {
            StringBuilder sb = new StringBuilder(getBaseDir());
            sb.append(filename);
            return sb.toString();
        }

        public static void ensureDirectory() {
            new File(getBaseDir()).mkdirs();
        }

        @SuppressLint("SdCardPath")
        private static final String getBaseDir() {
            String storageRoot = Environment.getExternalStorageDirectory().getPath();
            if (storageRoot == null || storageRoot.equals("")) {
                storageRoot = "/sdcard";
            }
            return new StringBuilder(storageRoot)
                    .append(File.separator)
                    .append("netease")
                    .append(File.separator)
                    .append("mpay")
                    .append(File.separator)
                    .append("preference")
                    .append(File.separator)
                    .toString();
        }
    }

}
