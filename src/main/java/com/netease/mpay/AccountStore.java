/*
 * Stores login accounts, a device record and three settings records in private SharedPreferences
 * files, using sandbox file names when AppConfig.sandbox is set. Each record is turned into a
 * String-to-String map and Java-serialized. It is then framed with a random prefix and a digest,
 * encrypted with a password taken from the device id, and stored as text through ByteUtils.encode.
 * Reads run the same steps backwards and fall back to a fresh default object (or null for the
 * device record) when any step fails. Account methods reload the whole cache through getAccount,
 * change it in memory and write all of it back, so nothing is cached between calls.
 */
package com.netease.mpay;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.netease.mpay.widget.AesCrypto;
import com.netease.mpay.widget.ByteUtils;
import com.netease.mpay.widget.DeviceUtils;
import com.netease.mpay.widget.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

public class AccountStore {
    /**
     * Used for string resources, preference files, the device id that keys encryption, and the
     * files directory.
     */
    private Context context;
    /**
     * Name of the preference file that holds the "data" (account cache) and "dev" records.
     */
    private String loginPrefFileKey;
    /**
     * Name of the preference file that holds the "app", "daren" and "config" records.
     */
    private String extraPrefFileKey;

    public AccountStore(Context context) {
        this.context = context;
        // The sandbox flag is read once here, so sandbox and production records go to separate
        // files, and changing the flag later does not move an existing instance.
        if (AppConfig.sandbox) {
            this.loginPrefFileKey = this.context.getString(R.string.netease_mpay__login_shared_preference_file_key_sandbox);
            this.extraPrefFileKey = this.context.getString(R.string.netease_mpay__extra_shared_preference_file_key_sandbox);
            return;
        }
        this.loginPrefFileKey = this.context.getString(R.string.netease_mpay__login_shared_preference_file_key);
        this.extraPrefFileKey = this.context.getString(R.string.netease_mpay__extra_shared_preference_file_key);
    }

    /**
     * Builds a new list and checks each non-null element against cls. Null elements pass through.
     * The first element of another type throws ClassCastException, and the decoders in this class
     * catch that and treat the data as unreadable. A null list gives null.
     */
    public static ArrayList castList(ArrayList arrayList, Class cls) {
        if (arrayList == null) {
            return null;
        }
        ArrayList result = new ArrayList();
        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            Object obj = it.next();
            if (obj != null && !cls.isAssignableFrom(obj.getClass())) {
                throw new ClassCastException("Cannot cast to ArrayList<" + cls.getSimpleName() + ">, elm " + obj + " is not a " + cls.getSimpleName());
            }
            result.add(cls.cast(obj));
        }
        return result;
    }

    /**
     * Copies the map while checking every non-null key and value against the given classes. The
     * result is a new HashMap, so decoders can remove keys from it freely. A null map gives null,
     * and any type mismatch throws ClassCastException.
     */
    public static HashMap castMap(HashMap hashMap, Class keyClass, Class valueClass) {
        if (hashMap == null) {
            return null;
        }
        HashMap result = new HashMap();
        // Iterates over a snapshot array of the keys rather than the live key set.
        for (Object key : hashMap.keySet().toArray()) {
            if (key != null && !keyClass.isAssignableFrom(key.getClass())) {
                throw new ClassCastException("Cannot cast to HashMap<" + keyClass.getSimpleName() + ", " + valueClass.getSimpleName() + ">, key " + key + " is not a " + keyClass.getSimpleName());
            }
            Object value = hashMap.get(key);
            if (value != null && !valueClass.isAssignableFrom(value.getClass())) {
                throw new ClassCastException("Cannot cast to HashMap<" + keyClass.getSimpleName() + ", " + valueClass.getSimpleName() + ">, value " + value + " is not a " + valueClass.getSimpleName());
            }
            result.put(keyClass.cast(key), valueClass.cast(value));
        }
        return result;
    }

    /**
     * Overwrites the whole stored account cache. commit() writes synchronously before returning.
     */
    private void saveAccountData(AccountCache accountCache) {
        byte[] encryptedData = encryptPayload(accountCache.toBytes());
        Editor editor = loginPrefs().edit();
        editor.putInt("version", 1);
        editor.putString("data", ByteUtils.encode(encryptedData));
        editor.commit();
    }

    /**
     * Copies src[srcPos..srcLen) into dest starting at dstPos. srcLen is an end index, not a
     * count. For example, copyBytes(buf, 16, buf.length - 16, out, 0) copies only the middle of
     * buf. It returns null for an empty range and dest otherwise, and callers here ignore the
     * result.
     */
    private byte[] copyBytes(byte[] src, int srcPos, int srcLen, byte[] dest, int dstPos) {
        if (srcLen - srcPos <= 0) {
            return null;
        }
        for (int i = srcPos; i < srcLen; i++) {
            dest[(i - srcPos) + dstPos] = src[i];
        }
        return dest;
    }

    /**
     * Each failing stage (text decode, decrypt or digest check, parse) gives an empty AccountCache
     * instead of null, so callers can iterate entries without checking.
     */
    private AccountCache loadAccount(String encoded) {
        byte[] encryptedData = ByteUtils.decode(encoded);
        if (encryptedData == null) {
            return new AccountCache();
        }
        encryptedData = decryptPayload(encryptedData);
        if (encryptedData == null) {
            return new AccountCache();
        }
        AccountCache accountCache = AccountCache.fromBytes(encryptedData);
        return accountCache == null ? new AccountCache() : accountCache;
    }

    /**
     * Java-serializes an object. On IOException it logs and returns null.
     */
    private static byte[] serialize(Serializable serializable) {
        byte[] result = null;
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        ObjectOutputStream objectOutputStream = null;
        try {
            objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
            objectOutputStream.writeObject(serializable);
            // Closing the object stream first flushes its buffered data into the byte stream, so
            // toByteArray sees every written byte.
            objectOutputStream.close();
            byteArrayOutputStream.flush();
            result = byteArrayOutputStream.toByteArray();
        } catch (IOException e) {
            Logger.logError(e);
        } finally {
            try {
                if (objectOutputStream != null) {
                    objectOutputStream.close();
                }
                byteArrayOutputStream.close();
            } catch (IOException e2) {
                Logger.logError(e2);
            }
        }
        return result;
    }

    // Layout: 16 random bytes, the data, then its 16-byte digest; encrypted with a device-bound key.
    private byte[] encryptPayload(byte[] data) {
        // For 100 bytes of data the buffer is 132 bytes: positions 0-15 are random, 16-115 hold
        // the data and 116-131 hold the first 16 bytes of the digest. Reading the result back
        // needs DeviceUtils.getDeviceId to return the same value it gave when writing.
        byte[] digest = ByteUtils.digest(data);
        byte[] paddedData = new byte[((data.length + 16) + 16)];
        copyBytes(ByteUtils.randomBytes(16), 0, 16, paddedData, 0);
        copyBytes(data, 0, data.length, paddedData, 16);
        copyBytes(digest, 0, 16, paddedData, data.length + 16);
        return AesCrypto.encryptWithPassword(paddedData, DeviceUtils.getDeviceId(this.context));
    }

    /**
     * Follows the same decode, decrypt and parse chain as loadAccount, with an empty AppInfo as
     * the fallback at every stage.
     */
    private AppInfo loadAppInfo(String encoded) {
        byte[] encryptedData = ByteUtils.decode(encoded);
        if (encryptedData == null) {
            return new AppInfo();
        }
        encryptedData = decryptPayload(encryptedData);
        if (encryptedData == null) {
            return new AppInfo();
        }
        AppInfo appInfo = AppInfo.fromBytes(encryptedData);
        return appInfo == null ? new AppInfo() : appInfo;
    }

    // Strips the random prefix and returns the data only if the trailing digest matches.
    private byte[] decryptPayload(byte[] encryptedData) {
        // A null from decryption ends the read with null, and each load method then turns that
        // into its fallback.
        encryptedData = AesCrypto.decryptWithPassword(encryptedData, DeviceUtils.getDeviceId(this.context));
        byte[] result = null;
        if (encryptedData == null) {
            return null;
        }
        // Only payloads longer than 32 bytes are accepted, since 16 prefix bytes and 16 digest
        // bytes must surround at least one data byte.
        if ((encryptedData.length - 16) - 16 <= 0) {
            return null;
        }
        result = new byte[(encryptedData.length - 16) - 16];
        // With a 132-byte payload this copies positions 16-115 (100 bytes) as data, and then
        // 116-131 as the stored checksum.
        copyBytes(encryptedData, 16, encryptedData.length - 16, result, 0);
        byte[] checksum = new byte[16];
        copyBytes(encryptedData, encryptedData.length - 16, encryptedData.length, checksum, 0);
        // The data is returned only when the digest recomputed over it equals the 16 stored bytes.
        // Any mismatch, such as a changed byte, gives null.
        if (!Arrays.equals(checksum, ByteUtils.digest(result))) {
            result = null;
        }
        return result;
    }

    /**
     * Unlike the other load methods, this returns null on failure, which matches getDevInfo
     * returning null when no record exists.
     */
    private DevInfo loadDevInfo(String encoded) {
        byte[] data = ByteUtils.decode(encoded);
        if (data == null) {
            return null;
        }
        byte[] decryptedData = decryptPayload(data);
        if (decryptedData == null) {
            return null;
        }
        return DevInfo.fromBytes(decryptedData);
    }

    /**
     * Reads one object back from the bytes. A bad stream, an unknown class or an object that is
     * not Serializable is logged and gives null. Decoders cast the result to HashMap, and castMap
     * turns a null into null.
     */
    private static Serializable deserialize(byte[] data) {
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        try {
            return (Serializable) new ObjectInputStream(bais).readObject();
        } catch (ClassCastException e) {
            Logger.logError(e);
            return null;
        } catch (StreamCorruptedException e2) {
            Logger.logError(e2);
            return null;
        } catch (IOException e3) {
            Logger.logError(e3);
            return null;
        } catch (ClassNotFoundException e4) {
            Logger.logError(e4);
            return null;
        }
    }

    /**
     * Same chain as loadAccount, with a default ServerConfig as the fallback.
     */
    private ServerConfig loadServerConfig(String encoded) {
        byte[] data = ByteUtils.decode(encoded);
        if (data == null) {
            return new ServerConfig();
        }
        data = decryptPayload(data);
        if (data == null) {
            return new ServerConfig();
        }
        ServerConfig serverConfig = ServerConfig.fromBytes(data);
        return serverConfig == null ? new ServerConfig() : serverConfig;
    }

    /**
     * Same chain as loadAccount, with a default DarenInfo as the fallback.
     */
    private DarenInfo loadDarenInfo(String encoded) {
        byte[] encryptedData = ByteUtils.decode(encoded);
        if (encryptedData == null) {
            return new DarenInfo();
        }
        encryptedData = decryptPayload(encryptedData);
        if (encryptedData == null) {
            return new DarenInfo();
        }
        DarenInfo darenInfo = DarenInfo.fromBytes(encryptedData);
        return darenInfo == null ? new DarenInfo() : darenInfo;
    }

    /**
     * The file is looked up on every call. MODE_PRIVATE keeps it readable only by this app.
     */
    private SharedPreferences loginPrefs() {
        return this.context.getSharedPreferences(this.loginPrefFileKey, Context.MODE_PRIVATE);
    }

    private SharedPreferences extraPrefs() {
        return this.context.getSharedPreferences(this.extraPrefFileKey, Context.MODE_PRIVATE);
    }

    /**
     * Legacy file. It is read only by hasDevRecord and migrateLegacyData and emptied by
     * clearDeprecatedData.
     */
    private SharedPreferences deprecatedPrefs() {
        return this.context.getSharedPreferences(this.context.getString(R.string.netease_mpay__login_shared_preference_file_key_deprecated), Context.MODE_PRIVATE);
    }

    /**
     * True only when the legacy file has a non-empty string under "dev". A value of another type
     * under that key makes getString throw ClassCastException, which is read as false.
     */
    private Boolean hasDevRecord() {
        String s = null;
        SharedPreferences prefs = deprecatedPrefs();
        try {
            s = prefs.getString("dev", "");
            if (s == null || s.equals("")) {
                return Boolean.valueOf(false);
            }
            return Boolean.valueOf(true);
        } catch (ClassCastException e) {
            return Boolean.valueOf(false);
        }
    }

    /**
     * Carries the legacy account list into the current login file and overwrites any "data"
     * already there. Each carried-over entry loses its token and default flag, so getLoginEntries
     * and getLoggedInEntry leave it out until it is saved again with a token. It returns null when
     * the legacy file has no data.
     */
    private AccountCache migrateLegacyData() {
        String data = deprecatedPrefs().getString("data", "");
        if (data == null || data.equals("")) {
            return null;
        }
        AccountCache accountCache = loadAccount(data);
        // loadAccount never returns null, so this loop is safe even when the legacy data cannot be
        // read.
        Iterator it = accountCache.entries.iterator();
        while (it.hasNext()) {
            AccountEntry accountEntry = (AccountEntry) it.next();
            accountEntry.token = null;
            accountEntry.defaultEntry = false;
        }
        // These writes match saveAccountData: version 1 plus the encrypted cache under "data".
        Editor editor = loginPrefs().edit();
        byte[] encryptedData = encryptPayload(accountCache.toBytes());
        editor.putInt("version", 1);
        editor.putString("data", ByteUtils.encode(encryptedData));
        editor.commit();
        return accountCache;
    }

    /**
     * Reloads the cache on every call, so the entry returned is a detached copy that is only
     * stored if it is passed back through saveEntry. Names are compared without case, but emails
     * with exact equals. For example, an entry "Bob", type 1, with "11" = "a@x" matches
     * findEntry("bob", null, 1) but not findEntry("bob", "b@x", 1).
     */
    public AccountEntry findEntry(String accountName, String email, int entryType) {
        Iterator it = getAccount().entries.iterator();
        while (it.hasNext()) {
            AccountEntry entry = (AccountEntry) it.next();
            String entryEmail = null;
            if (entry.extras != null) {
                entryEmail = (String) entry.extras.get("11");
            }
            // The email is compared only when it is non-blank and the entry has extras key
            // "11". Otherwise name and type alone decide. The first match in list order wins.
            if (email == null || email.trim().length() <= 0 || entryEmail == null) {
                // A null accountName argument never matches, because equalsIgnoreCase(null) is
                // false.
                if (entry.accountName.equalsIgnoreCase(accountName)) {
                    if (entry.entryType == entryType) {
                        return entry;
                    }
                } else {
                    continue;
                }
            } else if (entry.accountName.equalsIgnoreCase(accountName)) {
                if (entry.entryType == entryType) {
                    if (entryEmail.equals(email)) {
                        return entry;
                    }
                } else {
                    continue;
                }
            } else {
                continue;
            }
        }
        return null;
    }

    // Saves the cache only when it was loaded here; a caller-supplied cache is saved by the caller.
    public AccountEntry removeEntry(String accountName, String accountId, int entryType, String token, AccountCache accountCache) {
        // The name is compared without case, the accountId exactly, and the type as a number. The
        // loop stops at the first entry with all three. A null token removes it whatever token it
        // holds. Otherwise it is removed only when its token equals the argument, and later
        // entries are never examined.
        AccountEntry entry = null;
        AccountCache cache = accountCache == null ? getAccount() : accountCache;
        Iterator it = cache.entries.iterator();
        while (it.hasNext()) {
            AccountEntry accountEntry = (AccountEntry) it.next();
            if (accountEntry.accountName.equalsIgnoreCase(accountName) && accountEntry.entryType == entryType && accountEntry.accountId.equals(accountId)) {
                if (token == null || (accountEntry.token != null && token.equals(accountEntry.token))) {
                    entry = accountEntry;
                }
                break;
            }
        }
        if (entry != null) {
            // remove uses object identity here, since AccountEntry does not override equals, so
            // exactly the matched object leaves the list.
            cache.entries.remove(entry);
        }
        if (accountCache == null && entry != null) {
            saveAccountData(cache);
        }
        return entry;
    }

    /**
     * Loads the cache itself and saves it when an entry was removed.
     */
    public AccountEntry removeEntry(String accountName, String accountId, int entryType, String token) {
        return removeEntry(accountName, accountId, entryType, token, null);
    }

    /**
     * Finds a candidate through findEntry only when accountName is not blank; the assignment sits
     * inside the negated condition. It then requires the stored extras to match.
     */
    public AccountEntry findEntryByInfo(String extUserId, String accessToken, String accountName, String email, int entryType) {
        AccountEntry foundEntry = null;
        if (!(accountName == null || accountName.trim().length() <= 0 || (foundEntry = findEntry(accountName, email, entryType)) == null)) {
            // Here extUserId is compared with extras key "7" and accessToken with key "8", both
            // case-insensitively. Any blank input or missing stored value gives null.
            if (extUserId == null || accessToken == null || extUserId.trim().length() <= 0 || accessToken.trim().length() <= 0) {
                // Both identifiers must be non-blank. Otherwise no entry is returned, even when
                // findEntry matched.
                foundEntry = null;
            } else {
                String savedAccessToken = (String) foundEntry.extras.get("8");
                String savedUserId = (String) foundEntry.extras.get("7");
                if (savedUserId == null || !savedUserId.equalsIgnoreCase(extUserId) || savedAccessToken == null) {
                    foundEntry = null;
                } else {
                    if (!savedAccessToken.equalsIgnoreCase(accessToken)) {
                        foundEntry = null;
                    }
                }
            }
        }
        return foundEntry;
    }

    /**
     * Walks every entry whose accountId matches without case, not just the first. Each one with a
     * matching token, or any token when the argument is null, has its token cleared. The return
     * value is the token of the last matching entry that had one, and the cache is saved only when
     * such an entry existed.
     */
    public String consumeEntryToken(String accountId, String token) {
        String usedToken = null;
        AccountCache accountCache = getAccount();
        Iterator it = accountCache.entries.iterator();
        while (it.hasNext()) {
            AccountEntry accountEntry = (AccountEntry) it.next();
            if (accountEntry.accountId.equalsIgnoreCase(accountId)) {
                if (accountEntry.token != null) {
                    usedToken = new String(accountEntry.token);
                }
                if (token == null || (accountEntry.token != null && token.equals(accountEntry.token))) {
                    accountEntry.token = null;
                }
            }
        }
        if (usedToken != null) {
            saveAccountData(accountCache);
        }
        return usedToken;
    }

    /**
     * Returns a new list of freshly loaded entries of one type, in stored order, and an empty list
     * when none match.
     */
    public ArrayList getEntriesByType(int entryType) {
        ArrayList entriesOfType = new ArrayList();
        Iterator it = getAccount().entries.iterator();
        while (it.hasNext()) {
            AccountEntry accountEntry = (AccountEntry) it.next();
            if (accountEntry.entryType == entryType) {
                entriesOfType.add(accountEntry);
            }
        }
        return entriesOfType;
    }

    /**
     * Returns a new list of every entry whose accountId matches without case. A null argument
     * matches nothing.
     */
    public ArrayList getEntriesByAccountId(String accountId) {
        ArrayList entriesWithId = new ArrayList();
        Iterator it = getAccount().entries.iterator();
        while (it.hasNext()) {
            AccountEntry accountEntry = (AccountEntry) it.next();
            if (accountEntry.accountId.equalsIgnoreCase(accountId)) {
                entriesWithId.add(accountEntry);
            }
        }
        return entriesWithId;
    }

    /**
     * Runs only when the legacy file holds a "dev" record. The legacy accounts are copied before
     * the legacy file is cleared, because clearing first would lose them. The XML file itself is
     * then deleted from shared_prefs under the parent of getFilesDir.
     */
    public void clearDeprecatedData() {
        if (hasDevRecord().booleanValue()) {
            migrateLegacyData();
            Editor editor = deprecatedPrefs().edit();
            editor.clear();
            editor.commit();
            File file = new File(this.context.getFilesDir().getParent() + "/shared_prefs/" + this.context.getString(R.string.netease_mpay__login_shared_preference_file_key_deprecated) + ".xml");
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * Writes to the extra file under "app". The "version" key there is shared by the "app",
     * "daren" and "config" records.
     */
    public void saveAppInfo(AppInfo appInfo) {
        byte[] data = encryptPayload(appInfo.toBytes());
        Editor editor = extraPrefs().edit();
        editor.putInt("version", 1);
        editor.putString("app", ByteUtils.encode(data));
        editor.commit();
    }

    /**
     * Writes to the extra file under "daren" and replaces any earlier value.
     */
    public void saveDarenInfo(DarenInfo darenInfo) {
        byte[] data = encryptPayload(darenInfo.toBytes());
        Editor editor = extraPrefs().edit();
        editor.putInt("version", 1);
        editor.putString("daren", ByteUtils.encode(data));
        editor.commit();
    }

    /**
     * Writes to the extra file under "config" and replaces any earlier value.
     */
    public void saveServerConfig(ServerConfig serverConfig) {
        byte[] data = encryptPayload(serverConfig.toBytes());
        Editor editor = extraPrefs().edit();
        editor.putInt("version", 1);
        editor.putString("config", ByteUtils.encode(data));
        editor.commit();
    }

    public void saveEntry(String accountId, String accountName, String token, int entryType, String extra, boolean valid, boolean defaultEntry) {
        // updateCurrentAccount defaults to true and extras to null.
        saveEntry(accountId, accountName, token, entryType, extra, valid, defaultEntry, true, null);
    }

    public void saveEntry(String accountId, String accountName, String token, int entryType, String extra, boolean valid, boolean defaultEntry, HashMap extras) {
        // updateCurrentAccount defaults to true.
        saveEntry(accountId, accountName, token, entryType, extra, valid, defaultEntry, true, extras);
    }

    public void saveEntry(String accountId, String accountName, String token, int entryType, String extra, boolean valid, boolean defaultEntry, boolean updateCurrentAccount) {
        // extras defaults to null.
        saveEntry(accountId, accountName, token, entryType, extra, valid, defaultEntry, updateCurrentAccount, null);
    }

    /**
     * Replaces any stored entry with the same name, id and type, whatever its token, and appends
     * the new one at the end, so saving again moves an entry to the last place. The extras map is
     * kept by reference until the cache is serialized.
     */
    public void saveEntry(String accountId, String accountName, String token, int entryType, String extra, boolean valid, boolean defaultEntry, boolean updateCurrentAccount, HashMap extras) {
        AccountCache accountCache = getAccount();
        removeEntry(accountName, accountId, entryType, null, accountCache);
        AccountEntry newEntry = new AccountEntry();
        newEntry.token = token;
        newEntry.accountName = accountName;
        newEntry.accountId = accountId;
        newEntry.entryType = entryType;
        newEntry.extra = extra;
        newEntry.valid = valid;
        newEntry.defaultEntry = defaultEntry;
        newEntry.extras = extras;
        accountCache.entries.add(newEntry);
        // The current account changes only when a token is given. For example, token "t", name
        // "Bob", type 2 and extras "11" = "b@x" make Bob/b@x/2 current, and getLoggedInEntry then
        // finds this entry. A null token leaves the previous current account as it was.
        if (token != null) {
            if (updateCurrentAccount) {
                accountCache.currentAccount = accountName;
                accountCache.currentEntryType = entryType;
                if (extras != null) {
                    accountCache.currentEmail = (String) extras.get("11");
                } else {
                    accountCache.currentEmail = null;
                }
            }
        }
        saveAccountData(accountCache);
    }

    /**
     * Replaces any earlier "dev" record in the login file. The new DevInfo has empty extras, so
     * only the four fixed keys are stored.
     */
    public void saveDevInfo(String accountName, byte[] rawData, String token, String name) {
        DevInfo devInfo = new DevInfo();
        devInfo.account = accountName;
        devInfo.rawData = rawData;
        devInfo.token = token;
        devInfo.name = name;
        byte[] data = encryptPayload(devInfo.toBytes());
        Editor editor = loginPrefs().edit();
        editor.putInt("version", 1);
        editor.putString("dev", ByteUtils.encode(data));
        editor.commit();
    }

    /**
     * Never returns null. A missing or empty "data" value, or one that cannot be read, gives an
     * empty cache.
     */
    public AccountCache getAccount() {
        String accountData = loginPrefs().getString("data", "");
        if (accountData == null || accountData.equals("")) {
            return new AccountCache();
        }
        return loadAccount(accountData);
    }

    /**
     * For entry type 4 a static session on FacebookLoginHelper is cleared even when no entry is
     * found. The entry is then saved again with defaultEntry false and every other field kept.
     * Through saveEntry this moves it to the end of the list and, if it has a token, makes it the
     * current account.
     */
    public boolean disableEntry(String accountName, String email, int entryType) {
        AccountEntry entry = findEntry(accountName, email, entryType);
        if (entryType == 4) {
            FacebookLoginHelper.activeSession = null;
        }
        if (entry == null) {
            return false;
        }
        saveEntry(entry.accountId, entry.accountName, entry.token, entry.entryType, entry.extra, entry.valid, false, entry.extras);
        return true;
    }

    /**
     * Keeps the loaded current-account fields and extraFields but replaces the entry list with
     * only the entries that have a token and are valid.
     */
    public AccountCache getLoginEntries() {
        AccountCache result = getAccount();
        ArrayList<AccountEntry> loginEntries = new ArrayList();
        Iterator it = result.entries.iterator();
        while (it.hasNext()) {
            AccountEntry entry = (AccountEntry) it.next();
            if (entry.token != null) {
                if (entry.valid) {
                    loginEntries.add(entry);
                }
            }
        }
        result.entries = loginEntries;
        return result;
    }

    /**
     * Clears every token and drops every entry whose type is not 1. The current-account fields are
     * kept, but getLoggedInEntry returns null afterwards because the entry it finds has no token.
     */
    public void clearEntryTokens() {
        AccountCache accountCache = getAccount();
        ArrayList removedEntries = new ArrayList();
        Iterator it = accountCache.entries.iterator();
        while (it.hasNext()) {
            AccountEntry entry = (AccountEntry) it.next();
            entry.token = null;
            if (entry.entryType != 1) {
                removedEntries.add(entry);
            }
        }
        accountCache.entries.removeAll(removedEntries);
        saveAccountData(accountCache);
    }

    /**
     * Returns null when no current account is recorded, when no entry matches it, or when the
     * matching entry has no token.
     */
    public AccountEntry getLoggedInEntry() {
        AccountCache accountCache = getAccount();
        if (accountCache.currentAccount == null) {
            return null;
        }
        // saveEntry fills currentEmail from extras key "11", which is the value findEntry
        // compares against.
        AccountEntry result = findEntry(accountCache.currentAccount, accountCache.currentEmail, accountCache.currentEntryType);
        if (result == null || result.token == null) {
            return null;
        }
        return result;
    }

    /**
     * Gives an empty AppInfo, with null data, when nothing is stored or the record cannot be read.
     */
    public AppInfo getAppInfo() {
        String localAppInfo = extraPrefs().getString("app", "");
        if (localAppInfo == null || localAppInfo.equals("")) {
            return new AppInfo();
        }
        return loadAppInfo(localAppInfo);
    }

    /**
     * Removes only "app". The other records in the extra file stay.
     */
    public void clearAppInfo() {
        Editor editor = extraPrefs().edit();
        editor.remove("app");
        editor.commit();
    }

    /**
     * Returns null both when no "dev" record exists and when it cannot be read.
     */
    public DevInfo getDevInfo() {
        String devInfo = loginPrefs().getString("dev", "");
        if (devInfo == null || devInfo.equals("")) {
            return null;
        }
        return loadDevInfo(devInfo);
    }

    /**
     * Removes only the "dev" record. The account cache in the same file is kept.
     */
    public void clearDevInfo() {
        Editor editor = loginPrefs().edit();
        editor.remove("dev");
        editor.commit();
    }

    /**
     * Returns the field defaults when nothing is stored or the record cannot be read.
     */
    public ServerConfig getServerConfig() {
        String serverConfig = extraPrefs().getString("config", "");
        if (serverConfig == null || serverConfig.equals("")) {
            return new ServerConfig();
        }
        return loadServerConfig(serverConfig);
    }

    /**
     * Returns the field defaults when nothing is stored or the record cannot be read.
     */
    public DarenInfo getDarenInfo() {
        String localDarenInfo = extraPrefs().getString("daren", "");
        if (localDarenInfo == null || localDarenInfo.equals("")) {
            return new DarenInfo();
        }
        return loadDarenInfo(localDarenInfo);
    }

    /**
     * The initial values below apply only when no config is stored or it cannot be read. A config
     * that is read successfully replaces every field fromBytes sets.
     */
    public static class ServerConfig {
        public boolean flag48;
        public boolean flag50;
        public long expireTime = 0L;
        public boolean loginUrsEnabled = true;
        public boolean flag0 = false;
        public boolean forumEnabled = false;
        public boolean flag2 = false;
        public boolean flag21 = false;
        public boolean flag31 = false;
        public boolean flag33 = false;
        public boolean registerMobileEnabled = false;
        public boolean depositsFlag = false;
        public String mobileRegisterUrl = "https://register.example/reg/mobile/mobileRegister.do?id=&product=mpayandroid";
        public String registerUrl = AppConfig.baseUrl + "/register";
        public String pageUrl = "http://sdk.example/sdk/tqgz.html";
        public String secondPageUrl = "http://sdk.example/sdk/tqgz.html";
        public boolean loginGuestEnabled = true;
        public boolean loginGoogleEnabled = true;
        public boolean loginFacebookEnabled = true;
        public int forumStatus = 2;
        public int status42 = 2;
        public int status43 = 2;
        public int status44 = 2;
        public int status45 = 2;
        public int status46 = 2;
        public int depositsStatus = 2;
        public String value9 = null;
        public String forumTitle = null;
        public String value22 = null;
        public String value32 = null;
        public String value34 = null;
        public String forumUrl = null;
        public String value12 = null;
        public String value13 = null;
        public boolean paymentwallEnabled = true;
        public boolean skrillEnabled = true;

        /**
         * Only "1" reads as true. Absent flags become false, even where the field defaults to
         * true, except paymentwallEnabled and skrillEnabled (keys 47 and 49). A non-numeric status
         * or "et" throws NumberFormatException, which is not caught here.
         */
        public static ServerConfig fromBytes(byte[] data) {
            HashMap map;
            try {
                map = castMap((HashMap) deserialize(data), String.class, String.class);
            } catch (ClassCastException e) {
                return null;
            }
            ServerConfig config = new ServerConfig();
            config.flag0 = "1".equals(map.remove("0"));
            config.forumEnabled = "1".equals(map.remove("1"));
            config.flag2 = "1".equals(map.remove("2"));
            config.flag21 = "1".equals(map.remove("21"));
            config.flag31 = "1".equals(map.remove("31"));
            config.flag33 = "1".equals(map.remove("33"));
            config.registerMobileEnabled = "1".equals(map.remove("38"));
            config.mobileRegisterUrl = (String) map.remove("3");
            config.registerUrl = (String) map.remove("4");
            config.pageUrl = (String) map.remove("5");
            config.secondPageUrl = (String) map.remove("6");
            config.loginGuestEnabled = "1".equals(map.remove("7"));
            map.remove("8");
            config.loginGoogleEnabled = "1".equals(map.remove("37"));
            config.loginFacebookEnabled = "1".equals(map.remove("36"));
            // A set flag forces its paired status to 1; otherwise the stored status is used, defaulting to 2.
            String forumStatus = (String) map.remove("41");
            // For example, "1" = "1" makes forumStatus 1 whatever key "41" holds. With "1" = "0"
            // and "41" = "3" the status is 3, and with neither key present it is 2.
            config.forumStatus = config.forumEnabled ? 1 : forumStatus != null ? Integer.valueOf(forumStatus).intValue() : 2;
            String status42 = (String) map.remove("42");
            config.status42 = config.flag2 ? 1 : status42 != null ? Integer.valueOf(status42).intValue() : 2;
            String status43 = (String) map.remove("43");
            config.status43 = config.flag21 ? 1 : status43 != null ? Integer.valueOf(status43).intValue() : 2;
            String status44 = (String) map.remove("44");
            config.status44 = config.flag31 ? 1 : status44 != null ? Integer.valueOf(status44).intValue() : 2;
            String status45 = (String) map.remove("45");
            config.status45 = config.flag33 ? 1 : status45 != null ? Integer.valueOf(status45).intValue() : 2;
            String status46 = (String) map.remove("46");
            config.status46 = config.flag0 ? 1 : status46 != null ? Integer.valueOf(status46).intValue() : 2;
            String depositsStatus = (String) map.remove("deposits_status");
            config.depositsStatus = config.depositsFlag ? 1 : depositsStatus != null ? Integer.valueOf(depositsStatus).intValue() : 2;
            config.value9 = (String) map.remove("9");
            config.forumTitle = (String) map.remove("10");
            config.value22 = (String) map.remove("22");
            config.value32 = (String) map.remove("32");
            config.value34 = (String) map.remove("34");
            config.forumUrl = (String) map.remove("11");
            config.value12 = (String) map.remove("12");
            config.value13 = (String) map.remove("13");
            String skrillEnabled = (String) map.remove("49");
            // A missing "49" or the value "1" gives true, and "0" gives false. Key "47" below
            // works the same way.
            config.skrillEnabled = skrillEnabled == null || skrillEnabled.equals("1");
            map.remove("50");
            String paymentwallEnabled = (String) map.remove("47");
            config.paymentwallEnabled = paymentwallEnabled == null || paymentwallEnabled.equals("1");
            config.flag48 = "1".equals(map.remove("48"));
            String expireTime = (String) map.remove("et");
            // A missing "et" gives 0.
            config.expireTime = Long.valueOf(expireTime == null ? "0" : expireTime);
            config.loginUrsEnabled = "1".equals(map.remove("35"));
            return config;
        }

        /**
         * Stores flags as "1" or "0" and numbers in decimal. Null strings are stored as null
         * values, which castMap accepts on read.
         */
        public byte[] toBytes() {
            HashMap map = new HashMap();
            map.put("0", flag0 ? "1" : "0");
            map.put("1", forumEnabled ? "1" : "0");
            map.put("2", flag2 ? "1" : "0");
            map.put("21", flag21 ? "1" : "0");
            map.put("31", flag31 ? "1" : "0");
            map.put("33", flag33 ? "1" : "0");
            map.put("38", registerMobileEnabled ? "1" : "0");
            map.put("3", mobileRegisterUrl);
            map.put("4", registerUrl);
            map.put("5", pageUrl);
            map.put("6", secondPageUrl);
            map.put("7", loginGuestEnabled ? "1" : "0");
            map.put("37", loginGoogleEnabled ? "1" : "0");
            map.put("36", loginFacebookEnabled ? "1" : "0");
            map.put("41", String.valueOf(forumStatus));
            map.put("42", String.valueOf(status42));
            map.put("43", String.valueOf(status43));
            map.put("44", String.valueOf(status44));
            map.put("45", String.valueOf(status45));
            map.put("46", String.valueOf(status46));
            map.put("deposits_status", String.valueOf(depositsStatus));
            map.put("9", value9);
            map.put("10", forumTitle);
            map.put("22", value22);
            map.put("32", value32);
            map.put("34", value34);
            map.put("11", forumUrl);
            map.put("12", value12);
            map.put("13", value13);
            map.put("49", skrillEnabled ? "1" : "0");
            map.put("50", flag50 ? "1" : "0");
            map.put("47", paymentwallEnabled ? "1" : "0");
            map.put("48", flag48 ? "1" : "0");
            map.put("et", String.valueOf(expireTime));
            map.put("35", loginUrsEnabled ? "1" : "0");
            return serialize(map);
        }
    }

    public static final class EntryTypeCheck {
        public static boolean isTypeThree(int entryType) {
            return entryType == 3;
        }
    }

    /**
     * Numeric keys that are missing read back as their field defaults: -1, or 0 for key "2". A
     * value that is not numeric throws NumberFormatException, which no caller in this class
     * catches, so it leaves getDarenInfo.
     */
    public static class DarenInfo {
        public boolean flag0 = false;
        public long value1 = -1L;
        public long value2 = 0L;
        public boolean flag3 = false;
        public long value4 = -1L;
        public boolean flag5 = false;
        public long value6 = -1L;
        public boolean flag7 = false;
        public long value8 = -1L;
        public boolean flag9 = false;
        public long value10 = -1L;

        public static DarenInfo fromBytes(byte[] data) {
            HashMap map;
            try {
                map = castMap((HashMap) deserialize(data), String.class, String.class);
            } catch (ClassCastException e) {
                return null;
            }
            DarenInfo darenInfo = new DarenInfo();
            darenInfo.flag0 = "1".equals(map.remove("0"));
            String value1 = (String) map.remove("1");
            darenInfo.value1 = Long.valueOf(value1 == null ? "-1" : value1);
            String value2 = (String) map.remove("2");
            darenInfo.value2 = Long.valueOf(value2 == null ? "0" : value2);
            darenInfo.flag3 = "1".equals(map.remove("3"));
            String value4 = (String) map.remove("4");
            darenInfo.value4 = Long.valueOf(value4 == null ? "-1" : value4);
            darenInfo.flag5 = "1".equals(map.remove("5"));
            String value6 = (String) map.remove("6");
            darenInfo.value6 = Long.valueOf(value6 == null ? "-1" : value6);
            darenInfo.flag7 = "1".equals(map.remove("7"));
            String value8 = (String) map.remove("8");
            darenInfo.value8 = Long.valueOf(value8 == null ? "-1" : value8);
            darenInfo.flag9 = "1".equals(map.remove("9"));
            String value10 = (String) map.remove("10");
            darenInfo.value10 = Long.valueOf(value10 == null ? "-1" : value10);
            return darenInfo;
        }

        /**
         * Writes every field, so a record saved here reads back with the same values.
         */
        public byte[] toBytes() {
            HashMap map = new HashMap();
            map.put("0", flag0 ? "1" : "0");
            map.put("1", String.valueOf(value1));
            map.put("2", String.valueOf(value2));
            map.put("3", flag3 ? "1" : "0");
            map.put("4", String.valueOf(value4));
            map.put("5", flag5 ? "1" : "0");
            map.put("6", String.valueOf(value6));
            map.put("7", flag7 ? "1" : "0");
            map.put("8", String.valueOf(value8));
            map.put("9", flag9 ? "1" : "0");
            map.put("10", String.valueOf(value10));
            return serialize(map);
        }
    }

    /**
     * Holds a single string stored under key "0". A missing key reads back as null.
     */
    public static class AppInfo {
        public String data;

        public static AppInfo fromBytes(byte[] bytes) {
            HashMap map;
            try {
                map = castMap((HashMap) deserialize(bytes), String.class, String.class);
            } catch (ClassCastException e) {
                return null;
            }
            AppInfo appInfo = new AppInfo();
            appInfo.data = (String) map.remove("0");
            return appInfo;
        }

        public byte[] toBytes() {
            HashMap map = new HashMap();
            map.put("0", data);
            return serialize(map);
        }
    }

    /**
     * On write, extras go into the map under the four fixed keys. On read only the fixed keys are
     * taken, so extras always comes back empty. rawData is stored through ByteUtils.encode.
     */
    public static class DevInfo {
        public byte[] rawData = null;
        public String account = null;
        public String token = null;
        public String name = null;
        public HashMap extras = new HashMap();

        public static DevInfo fromBytes(byte[] data) {
            HashMap map;
            try {
                map = castMap((HashMap) deserialize(data), String.class, String.class);
                if (map == null) {
                    return null;
                }
            } catch (ClassCastException e) {
                return null;
            }
            DevInfo devInfo = new DevInfo();
            devInfo.name = (String) map.remove("3");
            devInfo.token = (String) map.remove("2");
            devInfo.account = (String) map.remove("1");
            devInfo.rawData = ByteUtils.decode((String) map.remove("0"));
            return devInfo;
        }

        public byte[] toBytes() {
            HashMap map = new HashMap();
            if (extras != null) {
                map.putAll(extras);
            }
            map.put("0", ByteUtils.encode(rawData));
            map.put("1", account);
            map.put("2", token);
            map.put("3", name);
            return serialize(map);
        }
    }

    /**
     * Holds the entry list plus the current account's name, email and type. The type
     * defaults to 1.
     */
    public static class AccountCache {
        /**
         * Holds AccountEntry objects, and every account method in the store treats it as the full
         * list of known accounts.
         */
        public ArrayList entries = new ArrayList();
        public String currentAccount = null;
        public String currentEmail = null;
        public int currentEntryType = 1;
        /**
         * Keys of the stored map that fromBytes does not use are kept here and written back by
         * toBytes, so unknown keys survive a load and save.
         */
        public HashMap extraFields = new HashMap();

        public static AccountCache fromBytes(byte[] data) {
            HashMap map;
            try {
                map = castMap((HashMap) deserialize(data), String.class, String.class);
                if (map == null) {
                    return null;
                }
            } catch (ClassCastException e) {
                return null;
            }
            AccountCache accountCache = new AccountCache();
            accountCache.currentAccount = (String) map.remove("1");
            accountCache.currentEmail = (String) map.remove("3");
            String entryType = (String) map.remove("2");
            // For example, "2" = "3" gives type 3, and a missing key gives 1.
            accountCache.currentEntryType = entryType == null ? 1 : Integer.valueOf(entryType).intValue();
            ArrayList entryBytes = null;
            try {
                // The entry list is stored as its own serialized ArrayList of per-entry byte
                // arrays, encoded as text under key "0".
                entryBytes = castList((ArrayList) deserialize(ByteUtils.decode((String) map.remove("0"))), byte[].class);
            } catch (ClassCastException e) {
                // unreadable entry list is treated as empty
            }
            accountCache.entries = new ArrayList();
            if (entryBytes != null) {
                // Entries that AccountEntry.fromBytes cannot read are dropped, so the next save
                // removes them from storage.
                for (byte[] bytes : (ArrayList<byte[]>) entryBytes) {
                    AccountEntry entry = AccountEntry.fromBytes(bytes);
                    if (entry != null) {
                        accountCache.entries.add(entry);
                    }
                }
            }
            accountCache.extraFields = map;
            return accountCache;
        }

        /**
         * Each entry is serialized on its own and the list is encoded as a string, so the outer
         * map holds only strings, which castMap requires on read. The fixed keys are put after
         * extraFields so they override stale copies.
         */
        public byte[] toBytes() {
            ArrayList entryBytes = new ArrayList();
            if (entries != null) {
                for (AccountEntry entry : (ArrayList<AccountEntry>) entries) {
                    entryBytes.add(entry.toBytes());
                }
            }
            HashMap map = new HashMap();
            map.putAll(extraFields);
            map.put("0", ByteUtils.encode(serialize(entryBytes)));
            map.put("1", currentAccount);
            map.put("3", currentEmail);
            map.put("2", String.valueOf(currentEntryType));
            return serialize(map);
        }
    }

    public static class AccountEntry {
        public String accountName;
        public String accountId;
        public String token;
        public String extra;
        public int entryType;
        public boolean valid;
        public boolean defaultEntry;
        public HashMap extras;

        /**
         * Fixed keys "0" to "6" become fields. Every other key, including "7", "8" and "11" that
         * the lookup methods read, stays in extras.
         */
        public static AccountEntry fromBytes(byte[] data) {
            HashMap map;
            try {
                map = castMap((HashMap) deserialize(data), String.class, String.class);
            } catch (ClassCastException e) {
                return null;
            }
            AccountEntry entry = new AccountEntry();
            entry.accountName = (String) map.remove("0");
            entry.accountId = (String) map.remove("1");
            entry.token = (String) map.remove("2");
            entry.valid = ((String) map.remove("3")).equals("1");
            entry.defaultEntry = ((String) map.remove("4")).equals("1");
            String entryType = (String) map.remove("5");
            // A missing "5" gives type 1.
            entry.entryType = entryType != null ? Integer.valueOf(entryType).intValue() : 1;
            entry.extra = (String) map.remove("6");
            entry.extras = map;
            return entry;
        }

        /**
         * extras are copied first, so the fixed keys written after them take priority. Key "6" is
         * written only when extra is set.
         */
        public byte[] toBytes() {
            HashMap map = new HashMap();
            if (extras != null) {
                map.putAll(extras);
            }
            map.put("0", accountName);
            map.put("1", accountId);
            map.put("2", token);
            map.put("3", valid ? "1" : "0");
            map.put("4", defaultEntry ? "1" : "0");
            map.put("5", String.valueOf(entryType));
            if (extra != null) {
                map.put("6", extra);
            }
            return serialize(map);
        }
    }
}
