/*
 * Keeps remembered accounts in an app-private file named bdp_bd, written as a JSON array encrypted
 * with AesStringCrypto. Lookups and updates reload the whole file into a fresh list, change it in
 * memory, and updates rewrite the whole file. These methods are synchronized on the store
 * instance, so its reads and rewrites don't interleave. Entries are matched by token identity and
 * ordered by sign time, and the newest valid one is picked for auto-login. Read and write failures
 * are only logged, so they act as an empty or unchanged list.
 */
package com.baidu.game.publish.base.account;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.game.publish.base.protocol.heartbeat.crypto.AesStringCrypto;
import com.baidu.game.publish.base.utils.BdpPreferences;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class AccountStore {
    /**
     * Chooses the account for auto-login. With no loaded entries it returns the first valid state
     * entry after sortEntries, or null. Otherwise it takes the newest loaded entry and returns it,
     * or its newer matching state entry, only if valid. E.g. a loaded entry at 200 ms with no name
     * and a matching state entry at 100 ms named "a": the loaded entry takes the name "a" and is
     * returned.
     */
    private AccountEntry pickLatestEntry(List<AccountEntry> loadedEntries, List<AccountEntry> stateEntries) {
        AccountEntry currentEntry = null;
        if (loadedEntries.size() <= 0) {
            sortEntries(stateEntries);
            int i = 0;
            while (i < stateEntries.size()) {
                AccountEntry entry = stateEntries.get(i);
                if (!entry.isValid()) {
                    i++;
                } else {
                    return entry;
                }
            }
            return null;
        }
        sortByTime(loadedEntries);
        AccountEntry newestEntry = loadedEntries.get(0);
        long newestTime = newestEntry.getSignMillis();
        // The newer of the first matching pair wins and takes over the name or id it lacks
        for (int i = 0; i < stateEntries.size(); i++) {
            currentEntry = stateEntries.get(i);
            if (!newestEntry.isSameToken(currentEntry)) {
                currentEntry = null;
            } else if (newestTime >= currentEntry.getSignMillis()) {
                if (TextUtils.isEmpty(newestEntry.getName()) && !TextUtils.isEmpty(currentEntry.getName())) {
                    newestEntry.setName(currentEntry.getName());
                }
                if (TextUtils.isEmpty(newestEntry.getPassKey()) && !TextUtils.isEmpty(currentEntry.getPassKey())) {
                    // The pass key is copied together with its expire time.
                    newestEntry.setPassKey(currentEntry.getPassKey(), currentEntry.getExpireTime());
                }
                currentEntry = newestEntry;
                break;
            } else {
                if (!TextUtils.isEmpty(newestEntry.getName()) && TextUtils.isEmpty(currentEntry.getName())) {
                    currentEntry.setName(newestEntry.getName());
                }
                if (!TextUtils.isEmpty(newestEntry.getPassKey()) && TextUtils.isEmpty(currentEntry.getPassKey())) {
                    currentEntry.setPassKey(newestEntry.getPassKey(), newestEntry.getExpireTime());
                }
                break;
            }
        }
        AccountEntry resultEntry = currentEntry != null ? currentEntry : newestEntry;
        if (resultEntry.isValid()) {
            return resultEntry;
        }
        return null;
    }

    /**
     * Writes every entry that converts to JSON, skipping nulls, and closes the stream itself. When
     * encryption returns null the file is left empty, because private-mode openFileOutput has
     * already truncated it.
     */
    private void writeEntries(Context context, List<AccountEntry> list, FileOutputStream fos) throws IOException {
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < list.size(); i++) {
            JSONObject jsonObject = AccountEntry.toJson(list.get(i));
            if (jsonObject != null) {
                jsonArray.put(jsonObject);
            }
        }
        byte[] encrypted = AesStringCrypto.encrypt(jsonArray.toString());
        if (encrypted != null) {
            fos.write(encrypted);
        }
        fos.close();
    }

    /**
     * A missing file, unreadable bytes or bad JSON leaves outEntries with whatever was added so
     * far, often nothing, and callers treat that as no saved accounts.
     */
    private void loadEntries(Context context, List<AccountEntry> outEntries, String fileName) {
        try {
            readEntries(outEntries, context.openFileInput(fileName), true);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Puts valid entries before invalid ones, newest sign time first within each group; e.g.
     * valid@10, invalid@50, valid@30 sorts to valid@30, valid@10, invalid@50.
     */
    private static void sortEntries(List<AccountEntry> entries) {
        Collections.sort(entries, new Comparator<AccountEntry>() {
            @Override
            public int compare(AccountEntry entry1, AccountEntry entry2) {
                if (entry1.isValid() && !entry2.isValid()) {
                    return -1;
                }
                if (entry1.isValid() || !entry2.isValid()) {
                    long thisTime = entry1.getSignMillis();
                    long otherTime = entry2.getSignMillis();
                    if (thisTime > otherTime) {
                        return -1;
                    }
                    if (thisTime < otherTime) {
                        return 1;
                    }
                    return 0;
                }
                return 1;
            }
        });
    }

    // Replaces an entry of the same account, or the oldest one once five are stored
    private void addEntry(List<AccountEntry> entries, AccountEntry accountEntry) {
        AccountEntry entry;
        int sameIndex = -1;
        long oldestTime = Long.MAX_VALUE;
        int oldestIndex = -1;
        // The oldest index is tracked only over entries before a match, but it is used only when
        // no match is found, and then it covers the whole list.
        for (int i = 0; i < entries.size(); i++) {
            entry = entries.get(i);
            if (entry.isSameToken(accountEntry)) {
                sameIndex = i;
                break;
            }
            long entryTime = entry.getSignMillis();
            if (entryTime < oldestTime) {
                oldestTime = entryTime;
                oldestIndex = i;
            }
        }
        if (sameIndex != -1) {
            // The new entry goes to the end of the list, not to the old one's position, and takes
            // the old name when it has none.
            entry = entries.remove(sameIndex);
            entries.add(accountEntry);
            String newName = accountEntry.getName();
            String oldName = entry.getName();
            if (TextUtils.isEmpty(newName) && !TextUtils.isEmpty(oldName)) {
                accountEntry.setName(oldName);
                return;
            }
            return;
        }
        int size = entries.size();
        // oldestIndex stays -1 only for an empty list, or when every time equals Long.MAX_VALUE,
        // so the entry is simply appended.
        if (oldestIndex == -1) {
            entries.add(accountEntry);
        } else if (size >= 5) {
            entries.remove(oldestIndex);
            entries.add(accountEntry);
        } else {
            entries.add(accountEntry);
        }
    }

    /**
     * Reads to the end in 128-byte chunks, decrypts the bytes and parses a JSON array. An empty
     * decryption result adds nothing, and elements that fromJson turns into null are skipped. A
     * non-object element throws ClassCastException, which loadEntries catches.
     */
    private void readEntries(List<AccountEntry> entries, FileInputStream fis, boolean encrypted) throws IOException, JSONException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] temp = new byte[128];
        while (true) {
            int size = fis.read(temp);
            if (size == -1) {
                break;
            }
            bos.write(temp, 0, size);
        }
        fis.close();
        String str = AesStringCrypto.decrypt(bos.toByteArray());
        if (!TextUtils.isEmpty(str)) {
            JSONArray array = new JSONArray(str);
            for (int i = 0; i < array.length(); i++) {
                AccountEntry entry = AccountEntry.fromJson((JSONObject) array.get(i));
                if (entry != null) {
                    entries.add(entry);
                }
            }
        }
    }

    /**
     * Copies the stored pass key onto the user as its secret; returns false when the entry has no
     * pass key.
     */
    private static boolean applyPassKey(AccountEntry entry, LoginUser user) {
        String backupPassKey = entry.getPassKey();
        if (TextUtils.isEmpty(backupPassKey)) {
            return false;
        }
        user.setSecret(backupPassKey);
        return true;
    }

    /**
     * Stamps the first entry for the same user with the new time and clears its token's sign. The
     * result tells the caller whether to rewrite the file.
     */
    private boolean updateMatchingEntry(List<AccountEntry> entries, AutoLoginToken token, long timestamp) {
        boolean updated = false;
        for (int i = 0; i < entries.size(); i++) {
            AccountEntry entry = entries.get(i);
            if (entry.getToken().isSameUser(token)) {
                entry.setSignMillis(timestamp);
                entry.getToken().setSign("");
                updated = true;
                break;
            }
        }
        return updated;
    }

    private void saveEntries(Context context, List<AccountEntry> list, String fileName) {
        try {
            writeEntries(context, list, context.openFileOutput(fileName, Context.MODE_PRIVATE));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Orders newest sign time first; ties keep their relative order because Collections.sort is
     * stable.
     */
    private static void sortByTime(List<AccountEntry> entries) {
        Collections.sort(entries, new Comparator<AccountEntry>() {
            @Override
            public int compare(AccountEntry lhs, AccountEntry rhs) {
                long lts = lhs.getSignMillis();
                long rts = rhs.getSignMillis();
                if (lts > rts) {
                    return -1;
                }
                if (lts < rts) {
                    return 1;
                }
                return 0;
            }
        });
    }

    /**
     * Fills the display name only when the user has none, so a name already on the user always
     * wins; the result says whether it was filled.
     */
    private static boolean applyAccountName(AccountEntry entry, LoginUser user) {
        String backupName = entry.getName();
        if (TextUtils.isEmpty(user.getDisplayName()) && !TextUtils.isEmpty(backupName)) {
            user.setDisplayName(backupName);
            return true;
        }
        return false;
    }

    AccountStore() {
    }

    /**
     * Refreshes the token before matching, then stamps the matching stored entry with timeMs. The
     * file is not rewritten when no entry matches.
     */
    synchronized void updateEntryTime(Context context, AutoLoginToken token, long timeMs) {
        List<AccountEntry> loadedEntries = new ArrayList<>(5);
        new ArrayList(5);
        token.refresh();
        if (!TextUtils.isEmpty("bdp_bd")) {
            loadEntries(context, loadedEntries, "bdp_bd");
            if (updateMatchingEntry(loadedEntries, token, timeMs)) {
                saveEntries(context, loadedEntries, "bdp_bd");
            }
        }
    }

    /**
     * Scans from the end, so when several entries match, the one appended last by addEntry wins.
     * Returns null when none match or the file can't be read.
     */
    synchronized AccountEntry findEntry(Context context, AutoLoginToken token) {
        AccountEntry entry;
        List<AccountEntry> loadedEntries = new ArrayList(5);
        new ArrayList(5);
        token.refresh();
        if (!TextUtils.isEmpty("bdp_bd")) {
            loadEntries(context, loadedEntries, "bdp_bd");
            for (int i = loadedEntries.size() - 1; i >= 0; i--) {
                entry = loadedEntries.get(i);
                if (entry.getToken().isSameUser(token)) {
                    return entry;
                }
            }
            entry = null;
        } else {
            entry = null;
        }
        return entry;
    }

    /**
     * Returns null without reading the file when auto-login is disabled in BdpPreferences.
     */
    synchronized AccountEntry loadLatestEntry(Context context) {
        AccountEntry entry = null;
        if (!isEnabled(context)) {
        } else {
            List<AccountEntry> loadedEntries = new ArrayList(15);
            List<AccountEntry> stateEntries = new ArrayList(15);
            loadEntries(context, loadedEntries, "bdp_bd");
            entry = pickLatestEntry(loadedEntries, stateEntries);
        }
        return entry;
    }

    boolean isEnabled(Context context) {
        return BdpPreferences.isAutoLoginEnabled(context);
    }

    /**
     * Temporary users are never stored. The user's name and pass key are applied after the file is
     * written, so they reflect the merged entry.
     */
    synchronized boolean saveEntry(Context context, LoginUser loginUser, long timeMs) {
        boolean saved;
        if (loginUser.isTemporary()) {
            saved = false;
        } else {
            loginUser.getToken().refresh();
            List<AccountEntry> loadedEntries = new ArrayList(5);
            new ArrayList(5);
            AccountEntry accountEntry = AccountEntry.fromUser(loginUser, timeMs);
            if (TextUtils.isEmpty("bdp_bd")) {
                saved = false;
            } else {
                loadEntries(context, loadedEntries, "bdp_bd");
                addEntry(loadedEntries, accountEntry);
                saveEntries(context, loadedEntries, "bdp_bd");
                applyAccountName(accountEntry, loginUser);
                applyPassKey(accountEntry, loginUser);
                saved = true;
            }
        }
        return saved;
    }

    void handleStateChange(Context context, int type) {
    }
}
