package app.jalrera.android;

import android.content.Context;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.AtomicFile;

import app.jalrera.crypto.SecureVault;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonWriter;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

/**
 * The app's encrypted store. While unlocked every record is held in memory; on disk the whole set is
 * one VaultCrypto record whose data key is wrapped by the keystore key "jalrera.vault.v1". The
 * signed-in account's records carry no prefix; other accounts' are kept under
 * "saved-account/<userId>/".
 */
public final class AndroidVault extends SecureVault implements AutoCloseable {
    static final String SAVED = "saved-account/";
    static final Gson GSON = new Gson();

    public final Context context;
    public final ByteStore bytes = new ByteStore();
    private final AtomicFile file;
    private byte[] dataKey;
    private byte[] wrappedKey;
    // The records as they were when the running transaction began; null outside a transaction.
    private Map<String, byte[]> undo;
    private final ArrayList<Runnable> onCommit = new ArrayList<>();

    public AndroidVault(Context context) {
        this.context = context;
        this.file = vaultFile(context);
    }

    static AtomicFile vaultFile(Context context) {
        return new AtomicFile(new File(context.getFilesDir(), "vault"));
    }

    /** Opens the stored vault, or makes a new one (and its keystore key) on first use. */
    public synchronized void unlock() throws GeneralSecurityException, IOException {
        if (bytes.records != null) {
            return;
        }
        if (!file.getBaseFile().exists()) {
            dataKey = new byte[32];
            VaultCrypto.random.nextBytes(dataKey);
            wrappedKey = new CredentialResultCallback(this, 3).encryptWithVaultKey(dataKey);
            bytes.records = new HashMap<>();
            save();
            return;
        }
        var opened = VaultCrypto.openRecord(new CredentialResultCallback(this, 3), file.readFully());
        try (var in = new InputStreamReader(new ByteArrayInputStream(opened.plaintext()), StandardCharsets.UTF_8)) {
            Map<String, String> stored = GSON.fromJson(in, new TypeToken<Map<String, String>>() {}.getType());
            bytes.records = decode(stored == null ? Map.of() : stored);
        } finally {
            Arrays.fill(opened.plaintext(), (byte) 0);
        }
        dataKey = opened.dataKey();
        wrappedKey = opened.wrappedKey();
    }

    // Writes every record as one JSON object of Base64 values, sealed with the data key.
    private void save() throws GeneralSecurityException, IOException {
        var plain = new SecureByteBuffer(4096);
        try {
            try (var json = new JsonWriter(new OutputStreamWriter(plain, StandardCharsets.UTF_8))) {
                json.beginObject();
                for (var record : bytes.records.entrySet()) {
                    json.name(record.getKey()).value(Base64.getEncoder().encodeToString(record.getValue()));
                }
                json.endObject();
            }
            byte[] sealed = VaultCrypto.sealRecord(dataKey, wrappedKey, plain.getBuffer(), plain.size());
            var out = file.startWrite();
            try {
                out.write(sealed);
                file.finishWrite(out);
            } catch (IOException e) {
                file.failWrite(out);
                throw e;
            }
        } finally {
            plain.wipe();
        }
    }

    /** The stored form maps each name to Base64 text; this gives name to bytes. */
    public static Map<String, byte[]> decode(Map<String, String> stored) {
        var records = new HashMap<String, byte[]>();
        for (var record : stored.entrySet()) {
            records.put(record.getKey(), Base64.getDecoder().decode(record.getValue()));
        }
        return records;
    }

    public synchronized void ensureOpen() {
        bytes.verify("", bytes.records);
    }

    public Context applicationContext() {
        return context.getApplicationContext();
    }

    @Override
    public synchronized Object transaction(SecureVault.Operation operation) {
        ensureOpen();
        if (undo != null) {
            return operation.execute();
        }
        undo = new HashMap<>(bytes.records);
        Object result;
        try {
            result = operation.execute();
            save();
        } catch (Throwable thrown) {
            bytes.records.clear();
            bytes.records.putAll(undo);
            undo = null;
            onCommit.clear();
            throw sneakyThrow(thrown);
        }
        undo = null;
        var actions = new ArrayList<>(onCommit);
        onCommit.clear();
        for (Runnable action : actions) {
            action.run();
        }
        return result;
    }

    @Override
    public synchronized void afterCommit(Runnable action) {
        if (undo == null) {
            action.run();
        } else {
            onCommit.add(action);
        }
    }

    @Override
    public synchronized byte[] get(String name) {
        return (byte[]) bytes.read(new StoreLookupFunction(bytes, name, 0));
    }

    @Override
    public void put(String name, byte[] value) {
        var copy = value.clone();
        transaction(() -> bytes.records.put(name, copy));
    }

    @Override
    public void remove(String name) {
        transaction(() -> bytes.read(new VaultMapFunction(name, 2)));
    }

    @Override
    @SuppressWarnings("unchecked")
    public synchronized Collection<String> names(String prefix) {
        // The lookup leaves saved accounts out, so their own prefixes are listed here.
        if (!prefix.startsWith(SAVED)) {
            return (Collection<String>) bytes.read(new StoreLookupFunction(bytes, prefix, 1));
        }
        bytes.verify(prefix, bytes.records);
        return bytes.records.keySet().stream().filter(new EntryFilter(prefix, 4)).toList();
    }

    public static byte[] readEntry(String name, Map<String, byte[]> records) {
        byte[] value = records.get(name);
        return value == null ? null : value.clone();
    }

    public static byte[] takeEntry(String name, Map<String, byte[]> records) {
        return records.remove(name);
    }

    /** True when a record was there. */
    public static Boolean removeEntry(String name, Map<String, byte[]> records) {
        return records.remove(name) != null;
    }

    /** Every change written, then every name in removed dropped. */
    public static Object applyChanges(AndroidVault vault, Map<String, byte[]> changes, HashSet<String> removed) {
        var records = vault.bytes.records;
        for (String name : removed) {
            removeEntry(name, records);
        }
        records.putAll(changes);
        return null;
    }

    /** "" for the signed-in account, then "saved-account/<userId>/" for each saved one. */
    public synchronized List<String> accountPrefixes() {
        var prefixes = new ArrayList<String>();
        prefixes.add("");
        for (String name : names(SAVED)) {
            // For example "saved-account/<userId>/account" gives "saved-account/<userId>/".
            String rest = name.substring(SAVED.length());
            if (rest.endsWith("/account") && rest.indexOf('/') == rest.length() - 8) {
                prefixes.add(name.substring(0, name.length() - 7));
            }
        }
        return prefixes;
    }

    // The saved-account prefix of the signed-in account, from the userId of its "account" record.
    private String signedInPrefix() {
        byte[] account = bytes.records.get("account");
        if (account == null) {
            return null;
        }
        var userId = JsonParser.parseString(new String(account, StandardCharsets.UTF_8)).getAsJsonObject().get("userId");
        return userId == null ? null : SAVED + userId.getAsString() + "/";
    }

    /** Switches to the account saved for userId; false when none is saved. */
    public boolean restoreAccount(UUID userId) {
        return (Boolean) transaction(new AccountSwitchOperation(this, SAVED + userId + "/", 0));
    }

    /** Saves the signed-in account's records under its prefix, so no account is signed in. */
    public boolean parkAccount() {
        return (Boolean) transaction(new AccountSwitchOperation(this, null, 0));
    }

    /**
     * Makes the account saved under alias the signed-in one, after saving the signed-in one under
     * its own prefix. A null alias only saves. False when there is nothing to switch to or save.
     */
    public static Object switchAccount(AndroidVault vault, String alias) {
        var records = vault.bytes.records;
        String saveAs = vault.signedInPrefix();
        if (alias == null ? saveAs == null : !records.containsKey(alias + "account")) {
            return false;
        }
        // Already signed in: the older saved copy goes.
        if (alias != null && alias.equals(saveAs)) {
            removeSavedAccount(vault, alias);
            return true;
        }
        var changes = new HashMap<String, byte[]>();
        var removed = new HashSet<String>();
        for (String name : vault.names("")) {
            removed.add(name);
            if (saveAs != null) {
                changes.put(saveAs + name, records.get(name));
            }
        }
        if (alias != null) {
            for (String name : vault.names(alias)) {
                removed.add(name);
                changes.put(name.substring(alias.length()), records.get(name));
            }
        }
        removed.removeAll(changes.keySet());
        applyChanges(vault, changes, removed);
        return true;
    }

    /** Drops every record of the account saved under alias. */
    public static Object removeSavedAccount(AndroidVault vault, String alias) {
        return applyChanges(vault, Map.of(), new HashSet<>(vault.names(alias)));
    }

    /** What an account deletion wipes: its saved copy, and all unprefixed records when signed in. */
    public record AccountDeletion(boolean signedIn) {
    }

    /** The local wipe after the account userId was deleted (VaultTask kind 1 runs it). */
    public static Object applyDeletion(AndroidVault vault, UUID userId, AccountDeletion deletion) {
        var removed = new HashSet<>(vault.names(SAVED + userId + "/"));
        if (deletion.signedIn()) {
            removed.addAll(vault.names(""));
        }
        return applyChanges(vault, Map.of(), removed);
    }

    @Override
    public synchronized void close() {
        if (bytes.records != null) {
            bytes.records.values().forEach(new CleanupConsumer(3));
            bytes.records.clear();
            bytes.records = null;
        }
        if (dataKey != null) {
            Arrays.fill(dataKey, (byte) 0);
            dataKey = null;
        }
        wrappedKey = null;
    }

    // For example "jalrera.content.<ownerId>.<entryId>".
    static String contentAlias(ChatEngine.Entry entry, UUID ownerId) {
        return "jalrera.content." + ownerId + "." + entry.id();
    }

    /**
     * The keystore key that seals one entry's content for its owner. Erasing it when the entry
     * expires leaves any copy of the content on disk unreadable.
     */
    public SecretKey contentKey(ChatEngine.Entry entry, UUID ownerId) throws GeneralSecurityException, IOException {
        return getWrappingKey(this, contentAlias(entry, ownerId), true);
    }

    public void deleteOwnedContentKey(ChatEngine.Entry entry, UUID ownerId) throws GeneralSecurityException, IOException {
        var keys = keyStore();
        String alias = contentAlias(entry, ownerId);
        if (keys.containsAlias(alias)) {
            keys.deleteEntry(alias);
        }
    }

    /** One keystore alias so far; a later format would move to a new one here. */
    public static String currentAlias(String base) {
        return base;
    }

    static KeyStore keyStore() throws KeyStoreException, IOException, NoSuchAlgorithmException, CertificateException {
        var keys = KeyStore.getInstance("AndroidKeyStore");
        keys.load(null);
        return keys;
    }

    /** The keystore AES-GCM key under alias, made when missing if create is set. */
    public static SecretKey getWrappingKey(AndroidVault vault, String alias, boolean create) throws IOException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException, InvalidAlgorithmParameterException {
        var key = (SecretKey) keyStore().getKey(alias, null);
        if (key != null) {
            return key;
        }
        if (!create) {
            throw new UnrecoverableKeyException("Vault key is missing");
        }
        var generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
        generator.init(new KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                .setKeySize(256)
                .build());
        return generator.generateKey();
    }

    /** AAD of the wrapped data key. */
    public static byte[] wrapAad() {
        return "jalrera.vault.v1\0wrap".getBytes(StandardCharsets.UTF_8);
    }

    public static boolean hasKey(String alias) {
        try {
            return keyStore().containsAlias(alias);
        } catch (GeneralSecurityException | IOException e) {
            return false;
        }
    }

    /** Whether a record name marks a pinned chat. */
    public static boolean hasPin(String name) {
        return name.startsWith("pinned/");
    }

    /** The vault key for opening the vault in the background; null when this device has no vault. */
    public static SecretKey unlockKey(Context context) {
        String alias = currentAlias("jalrera.vault.v1");
        if (!vaultFile(context).getBaseFile().exists() || !hasKey(alias)) {
            return null;
        }
        try {
            return getWrappingKey(null, alias, false);
        } catch (GeneralSecurityException | IOException e) {
            return null;
        }
    }

    /** Reads the stream whole, failing once it passes max bytes; grown buffers are wiped. */
    public static byte[] boundedRead(InputStream in, int max) throws IOException {
        var out = new SecureByteBuffer(8192);
        try {
            byte[] chunk = new byte[8192];
            for (int n; (n = in.read(chunk)) != -1; ) {
                if (out.size() + n > max) {
                    throw new IOException("Input is larger than " + max + " bytes");
                }
                out.write(chunk, 0, n);
            }
            return Arrays.copyOf(out.getBuffer(), out.size());
        } finally {
            out.wipe();
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
