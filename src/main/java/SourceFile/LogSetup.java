/*
 * Adds a rotating, appending file handler to the root logger, writing into a "log" folder under
 * the directory from AppConfig.getDataDir. It also remembers that folder for getLogDir and sets a
 * default SimpleFormatter pattern unless the system property already holds one.
 */
package SourceFile;

import java.io.File;
import java.io.IOException;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

public class LogSetup
{
    private static File logDir;

    public static File getLogDir()
    {
        return logDir;
    }

    public static synchronized void initLogging() throws IOException
    {
        String format = BuildInfo.getApplicationName() + "-" + BuildInfo.getVersion() + "-%g.log";

        // 50 * 1024 * 1000 = 51,200,000 bytes per file, and five files, which %g numbers 0 to 4.
        int limit = 50 * 1024 * 1000;
        int count = 5;

        File configDir = AppConfig.getDataDir();

        File logDir = new File(configDir, "log");
        if (!logDir.isDirectory())
        {
            logDir.mkdir();
        }

        addFileHandler(format, logDir, limit, count);
    }

    private static synchronized void addFileHandler(String format, File logDir, int limit, int count)
            throws IOException
    {
        Logger logger = Logger.getLogger("");

        LogSetup.logDir = logDir;

        // An explicitly set format is left alone. This must run before the SimpleFormatter below
        // is created.
        if (System.getProperty("java.util.logging.SimpleFormatter.format") == null)
        {
            System.setProperty("java.util.logging.SimpleFormatter.format",
                    "%1$tF %1$tT [%4$1.6s] %3$s %5$s %6$s %n");
        }

        String path = new File(logDir, format).getAbsolutePath();

        FileHandler fileHandler = new FileHandler(path, limit, count, true);

        fileHandler.setFormatter(new SimpleFormatter());

        logger.addHandler(fileHandler);
    }

    public static void setLogLevel(Level level)
    {
        Logger.getLogger("").setLevel(level);
    }
}
