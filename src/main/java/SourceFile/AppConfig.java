/*
 * Holds application settings in one static Properties object, backed by a java.util.prefs node,
 * with a map of fallback values for keys that have no property. init, or loadProperties, which
 * reads the bundled application.properties first, must run before any getter or setter;
 * checkInitialized throws otherwise. Setters change the in-memory properties, and savePreferences
 * copies them to the node, deleting the keys collected in removedKeys. storeLongValue splits text
 * over numbered keys and getLongValue joins it back. The class also resolves and creates a
 * per-user data directory and looks up files in it.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

public class AppConfig
{
    private static final Logger logger = Logger.getLogger(AppConfig.class.getName());

    /**
     * Node opened by init from the full applicationPath. It stays null when init gets no path, and
     * savePreferences then writes nothing.
     */
    private static Preferences userPrefs;
    private static Properties properties;
    /**
     * Fallback values that getValue consults only when properties yields null for a key.
     */
    private static HashMap<String, String> defaults;
    private static boolean initialized;
    private static boolean readOnly;
    /**
     * First path segment of applicationPath. setUserPreference and getStoredFile open their node
     * from this, while userPrefs uses the whole path, so for "editor/beta" they address different
     * nodes.
     */
    private static String appName;
    /**
     * Whole applicationPath. ensureDataDir uses its last segment as the folder name.
     */
    private static String appPath;
    /**
     * Cached by ensureDataDir. It is reset to null when creating the directory fails, so a later
     * call tries again.
     */
    private static File dataDir;

    /**
     * Keys set to null since the last savePreferences. That method deletes them from the node and
     * then empties the set.
     */
    private static Set<String> removedKeys = new HashSet<String>();

    public static void init(Properties props, HashMap<String, String> defaultValues, @NonNls String applicationPath, boolean readOnlyMode )
    {
        // The given Properties object is kept as the live store, so later setValue calls change
        // the caller's object too.
        properties = props;
        defaults = defaultValues;
        initialized = true;
        readOnly = readOnlyMode;

        if ( applicationPath != null )
        {
            appPath = applicationPath;
            // For "editor/beta" appName becomes "editor". A path without a slash is used whole.
            if (applicationPath.contains("/"))
            {
                appName = applicationPath.substring(0, applicationPath.indexOf("/"));
            } else
            {
                appName = applicationPath;
            }

            userPrefs = Preferences.userRoot().node("de/talvano/" + applicationPath);
            try{
                // Every stored preference is copied over the in-memory value, so a saved user
                // setting hides the bundled one. Keys containing ".level=" are skipped here and
                // when saving.
                for(String key : userPrefs.keys()){
                    if (!isLevelKey(key)){
                        properties.put(key, userPrefs.get(key, null));
                    }
                }
            } catch (BackingStoreException backingStoreException){
                // A failing backing store ends the whole process with status 1 instead of running
                // without saved settings.
                logger.log(Level.SEVERE,"Could not load user preferences, exiting.",backingStoreException);
                System.exit(1);
            }
        }
    }

    @Nullable
    public static Properties loadProperties(String appName)
    {
        Properties appProps;
        try{
            appProps = loadBundledProperties();
        } catch (IOException e){
            System.err.println("Could not load properties, exiting.");
            e.printStackTrace(System.err);
            System.exit(1);
            return null;
        }

        // The bundled values become Properties defaults: getProperty still falls back to them, but
        // entrySet and remove only touch the outer table. So savePreferences writes only values
        // that were set or loaded from preferences, never the untouched bundled ones.
        appProps = new Properties(appProps);

        // Starts with an empty fallback map and writable preferences.
        init(appProps, new HashMap<>(), appName, false);

        return appProps;
    }

    private static boolean isLevelKey(String key)
    {
        if (Stuff.isEmpty(key))
        {
            return false;
        }

        // Such keys are never stored in or loaded from the preferences node. A key that
        // Stuff.isEmpty reports as empty never counts as one.
        return key.contains(".level=");
    }

    public static void setUserPreference(String key, String value)
    {
        // This works on the appName node directly and syncs it at once. It needs no init and does
        // not touch properties or removedKeys.
        Preferences prefs = Preferences.userRoot().node("de/talvano/" + appName);

        if(value != null){
            prefs.put(key, value);
        } else {
            prefs.remove(key);
        }

        // Writing an ordinary key drops its ".frommain" marker, so getStoredFile starts over for
        // the new path. Writes to the marker itself keep it.
        if(!key.endsWith(".frommain")){
            prefs.remove(key + ".frommain");
        }

        syncPreferences(prefs);
    }

    /**
     * Returns the existing file whose path is stored under key. A path to a missing file is erased
     * from preferences, and the method returns null. With returnOnlyIfNotFromMain, the first read
     * records the path as the key's ".frommain" marker. If a later read finds that
     * Messages.isEqual reports the marker equal to the path, the file is deleted, the key is
     * erased and IllegalStateException is thrown, so in this mode a given stored path is returned
     * once.
     */
    public static File getStoredFile(String key,boolean returnOnlyIfNotFromMain)
    {
        Preferences preferences = Preferences.userRoot().node("de/talvano/" + appName);
        String filePathString = preferences.get(key, null);
        if(filePathString != null){
            File file = new File(filePathString);
            if(file.exists())
            {
                if(returnOnlyIfNotFromMain)
                {
                    String fromMainString = preferences.get(key + ".frommain", null);
                    if(Messages.isEqual(fromMainString,filePathString))
                    {
                        file.delete();
                        AppConfig.setUserPreference(key, null);
                        throw new IllegalStateException();
                    }
                    else
                    {
                        AppConfig.setUserPreference(key + ".frommain", filePathString);
                    }
                }
                return file;
            }
            else
            {
                AppConfig.setUserPreference(key, null);
            }
        }
        return null;
    }

    public static String getValue(@NonNls String key)
    {
        checkInitialized();
        String value = properties.getProperty(key);
        // The property, including Properties defaults from loadProperties, wins. The map is used
        // only when that lookup returns null.
        if(value == null && defaults.containsKey(key)){
            return defaults.get(key);
        }
        return value;
    }

    private static void checkInitialized()
    {
        if (!initialized)
        {
            throw new IllegalStateException("Die Anwendung wurde nicht initialisiert. Der Aufruf kann nicht fortgeführt werden.");
        }
    }

    public static void setValue(String key, String value)
    {
        storeValue(key, value, true);
    }

    /**
     * 80 and 8192 are the Preferences key and value length limits. Over-long entries are logged
     * and dropped, and nothing is stored. A null value removes the key and queues it for deletion
     * from the node. With storeImmediately false, nothing reaches the node until savePreferences
     * runs.
     */
    public static void storeValue(String key, String value, boolean storeImmediately)
    {
        checkInitialized();
        if (value != null)
        {
            if (key.length() > Preferences.MAX_KEY_LENGTH)
            {
                logger.log(Level.SEVERE, "Cannot set property. Key too long for usage as preferences key:" + key);
                return;
            }

            if (value.length() > Preferences.MAX_VALUE_LENGTH)
            {
                logger.log(Level.SEVERE, "Cannot set property. Value too long for preferences:" + value);
                return;
            }

            properties.setProperty(key, value);
            // Needed because savePreferences deletes removedKeys after writing properties. A key
            // left in the set would be written and then removed again.
            removedKeys.remove(key);
        }
        else
        {
            // Only the outer table loses the key. A bundled value held as a Properties default
            // becomes visible again through getValue.
            properties.remove(key);
            removedKeys.add(key);
        }

        if (storeImmediately)
        {
            savePreferences();
        }
    }

    public static void setBoolean(String key, boolean value)
    {
        setValue(key, Boolean.toString(value));
    }

    public static void savePreferences()
    {
        checkInitialized();

        // In read-only mode removedKeys is kept, so the pending deletions stay queued in memory.
        if (readOnly)
        {
            logger.log(Level.FINE, "Not saving properties as readonly is set.");
            return;
        }

        if (userPrefs == null)
        {
            logger.log(Level.FINE, "Not saving properties as preferences node ist null.");
            return;
        }

        // entrySet holds only entries set directly on this Properties object. Defaults from
        // loadProperties are not written.
        for (Map.Entry<Object, Object> entry : properties.entrySet())
        {
            if (entry.getKey() == null)
            {
                continue;
            }

            Object entryValue = entry.getValue();

            if (entryValue == null)
            {
                continue;
            }

            String key = entry.getKey().toString();
            if(isLevelKey(key))
            {
                continue;
            }

            if (key.length() > Preferences.MAX_KEY_LENGTH)
            {
                logger.log(Level.SEVERE, "Ignoring this property. Key too long for preferences:" + entry.getKey());
                continue;
            }

            key = Stuff.truncate(key, Preferences.MAX_KEY_LENGTH);

            if (entryValue.toString().length() > Preferences.MAX_VALUE_LENGTH)
            {
                logger.log(Level.SEVERE, "Ignoring this property. Value too long for preferences:" + entryValue);
                continue;
            }
            else
            {
                userPrefs.put(key, entryValue.toString());
            }
        }

        // Deletions run after the puts. storeValue keeps a key out of both places at once, so no
        // freshly written value is removed here.
        for(String key:removedKeys)
        {
            userPrefs.remove(key);
        }
        removedKeys.clear();

        syncPreferences(userPrefs);
    }

    private static void syncPreferences(Preferences prefs)
    {
        // Up to five attempts with 500 ms pauses between them, so the caller can block for about
        // two seconds before ErrorReporter is told.
        int attempts = 0;
        while (true)
        {
            try
            {
                prefs.sync();
                break;
            }
            catch (BackingStoreException e)
            {
                attempts++;
                if (attempts == 5)
                {
                    ErrorReporter.report(Messages.getMessage("main.er.could.not.save.prefs"), e, true, null, AppConfig.class);
                    break;
                }
                try
                {
                    Thread.sleep(500);
                }
                catch (InterruptedException e1)
                {
                    // ignore
                }
            }
        }
    }

    public static boolean getBoolean(@NonNls String key)
    {
        return getBooleanOrDefault(key, false);
    }

    public static boolean getBooleanOrDefault(@NonNls String key, boolean defaultValue)
    {
        String value = getValue(key);
        if (value == null)
        {
            return defaultValue;
        }
        // Boolean.valueOf gives true only for "true" in any case. Any other stored text gives
        // false, not defaultValue.
        return Boolean.valueOf(value);
    }

    public static Integer getInteger(@NonNls String key)
    {
        String value = getValue(key);
        if (value == null)
        {
            return null;
        }

        try
        {
            return Integer.parseInt(value);
        }
        catch (NumberFormatException e)
        {
            // Unparsable text is treated like a missing key. For example, " 5" with a space
            // returns null, because parseInt does not trim.
            return null;
        }
    }

    /**
     * Resolved once and cached. The result is AppData on Windows, ~/Library/Application Support on
     * macOS and ~/.local/share elsewhere, each followed by Talvano and the last appPath segment.
     * Throws if the directory cannot be created.
     */
    private static synchronized void ensureDataDir() throws FileNotFoundException
    {
        if (dataDir == null)
        {
            if (Platform.isWindows())
            {
                String appDataPath = System.getenv("AppData");
                if (appDataPath == null)
                {
                    throw new FileNotFoundException("AppData not set");
                }
                dataDir = new File(appDataPath);
            }
            else
            {
                String userHome = System.getProperty("user.home");
                if (userHome == null)
                {
                    throw new FileNotFoundException("user.home not set");
                }

                dataDir = new File(userHome);

                if (Platform.isMac())
                {
                    dataDir = new File(new File(dataDir, "Library"), "Application Support");
                }
                else
                {
                    dataDir = new File(new File(dataDir, ".local"), "share");
                }
            }

            dataDir = new File(dataDir, "Talvano");

            if (appPath != null)
            {
                // For appPath "editor/beta" the folder is "beta"; without a slash the whole path
                // is used.
                String[] segments = appPath.split("/");
                String appFolder = segments[segments.length - 1];
                dataDir = new File(dataDir, appFolder);
            }

            // On failure the cache is cleared before throwing, so no path to a missing directory
            // is kept.
            if (!dataDir.isDirectory() && !dataDir.mkdirs())
            {
                File failed = dataDir;
                dataDir = null;
                throw new FileNotFoundException("Konnte Verzeichnis nicht erstellen: " + failed);
            }
        }
    }

    public static File getDataDir() throws FileNotFoundException
    {
        ensureDataDir();
        return dataDir;
    }

    /**
     * Sucht im Datenverzeichnis die erste Datei mit dem angegebenen Namen und beliebiger Endung. Ist targetDir gesetzt,
     * wird sie dorthin kopiert und die Kopie zurückgegeben, sonst die Datei selbst.
     */
    public static File exportFile(String filename, File targetDir) throws IOException
    {
        ensureDataDir();

        // The name is quoted, so regex characters in it match literally, and matches() must cover
        // the whole name. "config" matches "config.xml" but not "config" or "config.tar.gz".
        File[] matches = dataDir.listFiles((dir, name) -> name.matches(Pattern.quote(filename) + "\\.\\w+$"));

        // listFiles returns null when the directory cannot be listed.
        if (matches == null || matches.length == 0)
        {
            return null;
        }

        // listFiles does not promise an order, so with several matches the file chosen depends on
        // the file system.
        File configFile = matches[0];

        if (!configFile.canRead())
        {
            return null;
        }

        if (targetDir == null)
        {
            return configFile;
        }

        File copy = new File(targetDir, configFile.getName());

        Stuff.copyFile(configFile, copy);
        return copy;
    }

    public static Properties loadBundledProperties() throws IOException
    {
        // The resource is looked up relative to Stuff's package and read as UTF-8 instead of the
        // ISO-8859-1 that Properties.load(InputStream) assumes.
        try (InputStream i = Stuff.class.getResourceAsStream("application.properties"))
        {
            if (i != null)
            {
                Properties props = new Properties();
                props.load(new InputStreamReader(i, StandardCharsets.UTF_8));
                return props;
            }
            else
            {
                System.err.println("Could not load properties from archive, exiting.\nMaybe you forgot to call \"ant copyProppy\"?");
                // A missing resource ends the process, so this method never returns null to a
                // caller.
                System.exit(1);
                return null;
            }
        }

    }

    /**
     * Erlaubt das Speichern von Texten, die länger als 8192 Zeichen sind.
     */
    public static void setLongValue(String key, String value)
    {
        storeLongValue(key, value, true);
    }

    /**
     * Erlaubt das Speichern von Texten, die länger als 8192 Zeichen sind.
     */
    public static void storeLongValue(@NonNls String key, String value, boolean storeImmediately)
    {
        //Erstmal alles löschen

        // der erste löschen
        storeValue(key, null, storeImmediately);
        // dann alle folgenden
        int i = 2;
        // Old chunks are deleted as a run from key_2 upward. The run stops at the first missing
        // number, so numbering must stay gap-free, and numbering begins at 2 because the base key
        // holds the first chunk.
        while (getValue(key + "_" + i) != null)
        {
            storeValue(key + "_" + i, null, storeImmediately);
            i++;
        }

        if (value == null)
        {
            return;
        }

        // Text that Stuff.isEmpty(value, true) treats as empty is stored as an empty string under
        // the base key alone.
        if (Stuff.isEmpty(value, true))
        {
            storeValue(key, "", storeImmediately);
            return;
        }

        List<String> entries = new ArrayList<String>();

        // Example: 20000 characters give chunks of 8192, 8192 and 3616, stored under key, key_2
        // and key_3.
        while (value.length() > Preferences.MAX_VALUE_LENGTH)
        {
            String entry = value.substring(0, Preferences.MAX_VALUE_LENGTH);
            entries.add(entry);
            value = value.substring(Preferences.MAX_VALUE_LENGTH);
        }

        // A length that is an exact multiple of the limit, such as 16384, ends with the loop's
        // last chunk and adds no empty one.
        if (value.length() > 0)
        {
            entries.add(value);
        }

        // der erste einzeln
        storeValue(key, entries.get(0), storeImmediately);

        // die folgenden
        i = 2;
        for (int j = 1; j < entries.size(); j++)
        {
            // With storeImmediately set, every chunk triggers a full savePreferences.
            storeValue(key + "_" + i, entries.get(j), storeImmediately);
            i++;
        }
    }

    /**
     * Erlaubt das Laden von Texten, die länger als 8192 Zeichen sind.
     */
    public static String getLongValue(String key)
    {
        String value = getValue(key);
        if (value == null)
        {
            return null;
        }

        StringBuilder sb = new StringBuilder(value);

        // Reads key_2, key_3 and onward until the first missing number and appends them in order.
        // A chunk after a gap is never read.
        int i = 2;
        do
        {
            value = getValue(key + "_" + i);
            if (value == null)
            {
                break;
            }
            sb.append(value);
            i++;
        }
        while (true);
        return sb.toString();
    }
}
