package SourceFile;

/**
 * The data file has a newer format version than this program can read.
 */
public class VersionException extends Exception {
    private final int version;
    private final int maxVersion;

    public VersionException(int version, int maxVersion) {
        super("Die Rohdaten-Datei hat Version " + version + ", lesbar sind Versionen bis " + maxVersion);
        this.version = version;
        this.maxVersion = maxVersion;
    }

    public int getVersion() {
        return version;
    }

    public int getMaxVersion() {
        return maxVersion;
    }
}
