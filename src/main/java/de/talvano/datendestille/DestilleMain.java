/*
 * Starts a desktop viewer for raw data files. main reads the configuration, removes obsolete
 * preference keys, sets up logging and locale, then either hands over to a stored updater or runs
 * an online update check. Every outcome of that check that keeps the program running ends in
 * launchLater. launchLater builds a DestilleMain off the event thread and then shows it on the
 * event thread. The constructor loads a file, fills static title and record fields from the loaded
 * catalog, builds the menu bar and navigation, and reports its progress to a ProgressMonitor. exit
 * either reports to a callback and hides the frame when embedded, or ends the JVM.
 */
package de.talvano.datendestille;

import SourceFile.Platform;
import SourceFile.AppConfig;
import SourceFile.LogSetup;
import SourceFile.ActionCanceledListener;
import SourceFile.ActionErrorListener;
import SourceFile.PopupActionException;
import SourceFile.UpdateDownloader;
import SourceFile.AbstractUpdateCheck;
import SourceFile.UpdateServiceCheck;
import SourceFile.UiSetup;
import SourceFile.LicenseList;
import SourceFile.MainFrames;
import SourceFile.AppInit;
import SourceFile.BuildInfo;
import SourceFile.ScrollablePanel;
import SourceFile.UpdateAvailableDialog;
import SourceFile.IconLoader;
import SourceFile.PlainTextProcessor;
import SourceFile.PdfTextUtil;
import SourceFile.DefaultLayoutSettings;
import SourceFile.StyleTags;
import SourceFile.MainFrame;
import SourceFile.PersistentFileChooser;
import SourceFile.UpdateErrorHandler;
import SourceFile.WindowCloseAdapter;
import SourceFile.ViewChangeListener;
import SourceFile.MainFrameConfig;
import SourceFile.TitleMouseListener;
import SourceFile.UrlMouseListener;
import SourceFile.DataReader;
import SourceFile.VersionException;
import SourceFile.UiFactory;
import SourceFile.SettingsDialog;
import SourceFile.NavigationController;
import SourceFile.ChangeListener;
import SourceFile.ComponentsInfo;
import SourceFile.ActionFinishedListener;
import SourceFile.ViewMenu;
import SourceFile.FileSelector;
import SourceFile.ItemCatalog;
import SourceFile.FindingCollector;
import SourceFile.ChooserMode;
import SourceFile.GuiUtils;
import SourceFile.HtmlText;
import SourceFile.Messages;

import de.talvano.common.Stuff;
import de.talvano.common.UpdateFile;
import de.talvano.common.actions.ActionRunner;

import java.awt.EventQueue;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URI;
import java.net.URL;
import java.util.HashMap;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.ProgressMonitor;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

import org.jetbrains.annotations.NonNls;

/**
 * Each instance owns one main window for one loaded catalog, while the static fields describe
 * whichever file was loaded last by any instance.
 */
public class DestilleMain {
    private static final Logger logger = Logger.getLogger(DestilleMain.class.getName());
    /**
     * Shared by the startup check and the Help menu check; main may replace the first entry from a
     * system property before either check runs.
     */
    @NonNls
    public static final String[] updateUrls = {
            "https://www.vendor.example/updates/"
    };

    private static boolean dataLocked;
    /**
     * shortTitle and longTitle are overwritten by every successful loadData, including reloads
     * from the File menu, and getTitle returns them.
     */
    private static String shortTitle;
    private static String longTitle;
    /**
     * Stays null if the constructor exits before the frame is created; show treats null as a
     * failed start.
     */
    public MainFrame mainWindow;
    private SettingsDialog settingsDialog;
    private JMenuItem settingsItem;
    public JMenuItem pdfMenuItem;
    public JMenuItem wordMenuItem;
    private JComponent aboutPanel;
    public ViewMenu viewMenu;
    /**
     * Decides whether exit hides the frame or ends the JVM.
     */
    private boolean embedded;
    /**
     * Receives the exit state before any hiding or shutdown; may be null.
     */
    private ChangeListener loadCallback;
    /**
     * True when the last loaded catalog reports a weight above one.
     */
    private static boolean multiRecord;
    /**
     * Reset to null at the start of every load and set only after a successful read, so saveCopy
     * refuses to copy after a failed load.
     */
    private File loadedFile;
    /**
     * Static and assigned by every constructor, so the newest instance decides isCopy, the title
     * suffix and which menu items later instances build.
     */
    private static String copySource;
    /**
     * Created lazily by checkForUpdates and reused for every later manual check.
     */
    private UpdateServiceCheck updateChecker;

    public static void main(String[] args) {
        // Runs and tests point the update check at another service, e.g. the stand-in in stubs/.
        String updateUrl = System.getProperty("destille.update.url");
        if (updateUrl != null) updateUrls[0] = updateUrl;
        // Defaults to the canonical working directory; it stays null if that lookup throws, and
        // the file chooser then gets a null start path.
        String pfad = null;
        try {
            pfad = Platform.getWorkingDirectory().getCanonicalPath();
        } catch (IOException e) {
            // ignore
        }
        // The first argument without a leading dash becomes the path and ends the scan. The
        // chooser is shown only if that path is a directory: an existing folder opens the chooser
        // there, while a file path is read directly. Any later arguments are ignored.
        boolean open = true;
        int job = 0;
        for (String arg: args) {
            if (!arg.startsWith("-")) {
                pfad = arg;
                open = new File(pfad).isDirectory();
                break;
            }
            else if (arg.equals("")) {
                GuiUtils.setStoredFlag(true);
                AppInit.initialize();
            }
            else if (arg.equals("")) {
                job = 1;
            }
        }

        // Without properties main returns before any logging or window is set up.
        Properties properties = AppConfig.loadProperties("destille");
        if (properties == null) {
            return;
        }
        // Keys that are stripped from the stored preferences on every start.
        final String[] obsolete = {
                "download.update.append",
                "download.url",
                "locale.country",
                "locale.language",
                "locale.variant",
                "log4j.appender.A1",
                "log4j.appender.A1.layout",
                "log4j.appender.A1.layout.ConversionPattern",
                "log4j.rootLogger",
                "release.product.identifier",
                "retoo.product",
                "retoo.version",
                "retoo.installation",
                "retoo.incarnation",
                "retoo.family",
                "retoo.downloadable",
                "retoo.buildtime",
                "retoo.compiletime",
                "retoo.builder",
                "retoo.ch",
        };
        // Set only if at least one obsolete key was actually present. In that case the preferences
        // are saved and AppConfig is re-initialised from the loaded properties; otherwise no write
        // happens.
        boolean clean = false;
        for (String key: obsolete) {
            if (AppConfig.getValue(key) != null) {
                clean = true;
                AppConfig.storeValue(key, null, false);
            }
        }
        if (clean) {
            AppConfig.savePreferences();
            AppConfig.init(properties, new HashMap<String, String>(), "destille", false);
        }
        // A logging failure is reported on stderr only, and startup continues.
        try {
            LogSetup.initLogging();
        }
        catch (IOException e) {
            System.err.println("Could not start logging to user log file.");
            e.printStackTrace();
        }
        LogSetup.setLogLevel(Level.INFO);
        Messages.setLocale(AppConfig.getValue("locale.language"),
                AppConfig.getValue("locale.country"),
                AppConfig.getValue("locale.variant"));

        // Logs one line that identifies the running build, so user log files show which version
        // produced them.
        StringBuilder sb = new StringBuilder(100).append("Starting application: ").append(BuildInfo.getProductName()).
                append("; ").
                append(BuildInfo.getInstallation()).append("; ").
                append(BuildInfo.getMajorVersion()).append(".").
                append(BuildInfo.getMinorVersion()).append("; ").
                append(BuildInfo.getProductId()).append(" ").
                append(BuildInfo.getEdition()).append(" ").
                append(BuildInfo.getChannel()).append("; ").
                append("Compile: ").append(BuildInfo.getCompileTime()).append("; ").
                append("Build: ").append(BuildInfo.getBuildTime()).append("; ").
                append(BuildInfo.getBuilder()).append("; ").
                append(BuildInfo.getBuildChannel());
        logger.log(Level.INFO, sb.toString());
        try {
            // If the preferences point to a pending updater file and launching it succeeds, the
            // JVM ends with state 0 before any window opens. An IllegalStateException is logged
            // and normal startup continues.
            File updaterFile = AppConfig.getStoredFile(UpdateFile.getPreferenceKey(false), true);
            if (updaterFile != null) {
                boolean result = Stuff.launchFile(updaterFile.getAbsolutePath());
                if (result) {
                    System.exit(0);
                    return;
                }
            }
        }
        catch (IllegalStateException e) {
            logger.log(Level.SEVERE, "Could not update", e);
        }

        if (job != 0) {
            try {
                URL location = DestilleMain.class.getProtectionDomain().getCodeSource().getLocation();
                File basedir = new File(new URI(location.toString()));
                if (location.toString().toLowerCase().endsWith(".jar")) {
                    basedir = basedir.getParentFile();
                }
            }
            catch (Throwable e) {
                logger.log(Level.SEVERE, "could not find basedir", e);
                System.exit(1);
            }

            System.exit(0);
            return;
        }

        // Runs before any Swing component is created below.
        UiSetup.configure(false);

        // Registers the text preprocessor and layout settings with PdfTextUtil once, before any
        // window can export.
        PdfTextUtil.setTextPreprocessor(PlainTextProcessor.getInstance());
        PdfTextUtil.setLayoutSettings(DefaultLayoutSettings.getInstance());
        // Only failures thrown while the check is being started land here. They produce an error
        // dialog with the stack trace and exit state 1.
        try {
            startWithUpdateCheck(pfad, open);
        }
        catch (Throwable e) {
            logger.log(Level.SEVERE, "Exception", e);
            GuiUtils.showErrorDialog("Interner Fehler", Stuff.getStackTrace(e));
            System.exit(1);
        }
    }

    /**
     * The constructor expression in the method reference is evaluated when the reference is
     * created, so loading runs on the executor's worker thread. Only show is queued to the event
     * thread, which is why the constructor itself must use invokeAndWait for Swing work. shutdown
     * lets the executor's thread end after this single task.
     */
    private static void launchLater(String pfad, boolean open) {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.submit(() -> {
            EventQueue.invokeLater(new DestilleMain(pfad, open, false, null, null, null)::show);
        });
        executor.shutdown();
    }

    /**
     * Runs the online check in the background and leaves all further startup to its listeners.
     * Every branch either calls launchLater or exits the JVM.
     */
    private static void startWithUpdateCheck(String pfad, boolean open) {
        // A stored preference skips the check entirely and opens the window at once.
        if (AppConfig.getBoolean("user.no_auto_update_on_startup")) {
            logger.log(Level.FINE, "Online Update disabled by user.");
            launchLater(pfad, open);
        }
        else {
            final AbstractUpdateCheck updateChecker = new UpdateServiceCheck(updateUrls);
            // After a cancelled check, the user's answer is stored directly. Yes disables future
            // checks; No or closing the dialog stores false, which re-enables them.
            updateChecker.setCancelListener(message -> {
                AppConfig.setBoolean("user.no_auto_update_on_startup", JOptionPane.showConfirmDialog(null,
                        "Sie haben die Suche nach einer Aktualisierung abgebrochen. Möchten Sie die automatische Suche ab dem nächsten Start abschalten?",
                        "Aktualisierungssuche abschalten", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION);
                launchLater(pfad, open);
            });
            // Three outcomes: an error message means the check failed, hasNoUpdate means the
            // version is current, and anything else means an update is available.
            updateChecker.setFinishListener(() -> {
                String resultMessage = updateChecker.getErrorMessage();
                if (resultMessage != null) {
                    // Only network errors ask whether to disable the check; other errors just
                    // continue into the application.
                    if (updateChecker.hasNetworkError()) {
                        AppConfig.setBoolean("user.no_auto_update_on_startup", JOptionPane.showConfirmDialog(null,
                                Messages.getMessage("main.er.update.not.loaded.disable", resultMessage),
                                Messages.getMessage("main.ti.er.update.not.loaded"), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION);
                    }
                    launchLater(pfad, open);
                }
                else if (updateChecker.hasNoUpdate()) {
                    launchLater(pfad, open);
                }
                else {
                    // On platforms without auto update the user is told about the new version, and
                    // the old one still starts.
                    if (Platform.isAutoUpdateUnsupported()) {
                        showAutoUpdateUnavailable();
                        launchLater(pfad, open);
                    }
                    else {
                        // After a download the stored updater is launched if present, and the JVM
                        // ends with state 99 whether or not that launch happened.
                        ActionFinishedListener finishListener = () -> {
                            JOptionPane.showMessageDialog(null, UpdateDownloader.getReceivedMessage(), "Update empfangen", JOptionPane.INFORMATION_MESSAGE);
                            File updaterFile = AppConfig.getStoredFile(UpdateFile.getPreferenceKey(false), true);
                            if (updaterFile != null) {
                                Stuff.launchFile(updaterFile.getAbsolutePath());
                            }
                            System.exit(99);
                        };
                        ActionCanceledListener cancelListener = (reason) -> {
                            launchLater(pfad, open);
                        };
                        // A failed download ends the program with state 1 after explaining a
                        // manual install.
                        ActionErrorListener errorListener = (msg, exception) -> {
                            DestilleMain.showUpdateFailure();
                            System.exit(1);
                        };
                        // A fresh JFrame serves as owner because no main window exists yet during
                        // startup.
                        UpdateAvailableDialog dialog = new UpdateAvailableDialog(updateChecker.getDownloadUrl(), updateChecker.getMessageLines(),
                                finishListener, errorListener, cancelListener, new JFrame());
                        dialog.setCancelListener((reason) -> launchLater(pfad, open));
                        ActionRunner.execute(dialog);
                    }
                }
            });
            // Errors are reported through UpdateErrorHandler, and startup then continues as if no
            // update were found.
            updateChecker.setErrorListener((message, exception) -> {
                new UpdateErrorHandler(updateChecker).actionError(message, exception);
                launchLater(pfad, open);
            });
            ActionRunner.executeInBackground(updateChecker);
        }
    }

    /**
     * Adds a note about blocked writes only when Platform reports that the installation path
     * cannot be written.
     */
    private static void showUpdateFailure() {
        StringBuilder msg = new StringBuilder();
        msg.append("Das Update ist fehlgeschlagen.\n");
        if (Platform.isWriteBlocked()) {
            msg.append("Ihr Betriebssystem verhindert das Schreiben der Updatedatei im Installationspfad des Programms.\n");
        }
        msg.append("Laden Sie bitte hier die aktuelle Version und führen Sie die  Installation von Hand durch (die bestehende können Sie überschreiben):\n")
            .append("http://www.product.example");
        msg.append("\n\nDer Programmstart wird nun abgebrochen.");
        GuiUtils.showErrorDialog("Update nicht möglich", msg.toString());
    }

    private static void showAutoUpdateUnavailable() {
        StringBuilder msg = new StringBuilder("Es gibt eine neue Version der Software.\n");
        msg.append("Das automatische Update ist für Ihr Betriebssystem leider nicht verfügbar.\n");
        msg.append("Laden Sie bitte die neue Version unter\nhttp://www.product.example");
        GuiUtils.showErrorDialog("Automatisches Update nicht möglich", msg.toString());
    }

    /**
     * Shows both the file's version and the highest version this reader accepts, as carried by the
     * exception.
     */
    private static void showRawDataVersionError(VersionException e) {
        GuiUtils.showErrorDialog(
                "Fehler beim Laden der Rohdaten",
                "Die Rohdaten-Datei hat Version " + e.getVersion() + ".\n" +
                "Diese Daten-Destille kann nur Rohdaten-Dateien bis Version " + e.getMaxVersion() + " lesen.\n" +
                "Sie benötigen eine neuere Version der Daten-Destille.\n" +
                "Das Öffnen wurde abgebrochen.");
    }

    /**
     * Runs off the event thread when called from launchLater, so every Swing step below goes
     * through invokeAndWait. Any failure ends in exit, which only hides the frame and calls the
     * callback when embedded; mainWindow can then stay null.
     */
    public DestilleMain(String pfad, boolean open, boolean embedded, ChangeListener loadCallback, String copy, ProgressMonitor monitor) {
        DestilleMain.copySource = copy;
        try {
            this.embedded = embedded;
            this.loadCallback = loadCallback;

            // A monitor created here starts with maximum 0; loadData sets the real maximum before
            // reading. The 100 ms popup delay shows it almost at once.
            if (monitor == null) {
                monitor = new ProgressMonitor(null, "Lade Rohdaten...", "", 0, 0);
                monitor.setMillisToPopup(100);
            }

            ItemCatalog course;
            try {
                course = loadData(pfad, open, monitor);
            }
            catch (VersionException e) {
                showRawDataVersionError(e);
                exit(1);
                return;
            }
            // Null covers a cancelled or failed chooser and also a read failure, which loadData
            // has already reported in its own dialog.
            if (course == null) {
                monitor.close();
                JOptionPane.showMessageDialog(null, "Die Auswahl wurde abgebrochen.\nDaten-Destille wird beendet.",
                        "Keine Destille-Datei ausgewählt", JOptionPane.INFORMATION_MESSAGE);
                exit(0);
                return;
            }

            if (monitor.isCanceled()) {
                monitor.close();
                JOptionPane.showMessageDialog(null, "Das Laden wurde abgebrochen.\nDaten-Destille wird beendet.",
                        "Laden abgebrochen", JOptionPane.INFORMATION_MESSAGE);
                exit(0);
                return;
            }
            // Counts on after the reader's steps. loadData sets the maximum to the reader's step
            // count plus 3. With 5 reader steps the maximum is 8, building the UI reports 6, and
            // populateViews reports 7.
            int step = DataReader.getStepCount() + 1;
            updateProgress(monitor, step, "Erstelle Oberfläche");
            mainWindow = new MainFrame();
            mainWindow.setIconImage(IconLoader.loadIconImage("dd_window_icon", GuiUtils.SMALL_ICON_SIZE));
            JMenuBar menuBar = createMenuBar(mainWindow, pfad);
            populateViews(course, monitor, step);
            // Laid out on the event dispatch thread: a layout on this thread can deadlock with the
            // style updates that the help text's HTML document hands to that thread.
            EventQueue.invokeAndWait(() -> {
                mainWindow.setJMenuBar(menuBar);
                mainWindow.addWindowListener(new WindowCloseAdapter(this));
                mainWindow.pack();
            });
            // A cancel during UI building still ends the program, even though the frame is
            // complete.
            if (monitor.isCanceled()) {
                monitor.close();
                JOptionPane.showMessageDialog(null, "Das Laden wurde abgebrochen.\nDaten-Destille wird beendet.",
                        "Laden abgebrochen", JOptionPane.INFORMATION_MESSAGE);
                exit(0);
            }
            else {
                monitor.close();
            }
        }
        catch (Throwable t) {
            t.printStackTrace(System.err);
            StringBuilder msg = new StringBuilder();
            msg.append("Es ist ein Fehler aufgetreten, die Daten-Destille wird beendet.\n\n");
            msg.append("Bitte informieren Sie Beispielfirma über folgende Details:\n");
            msg.append(Stuff.getStackTrace(t));
            GuiUtils.showErrorDialog("Fehler aufgetreten", HtmlText.wrapHtml(StyleTags.styleText(msg.toString())));
            exit(0);
        }
    }

    /**
     * Reflects the last successful load by any instance.
     */
    public static boolean hasMultipleRecords() {
        return multiRecord;
    }

    /**
     * True when the newest constructor was given a copy name.
     */
    public static boolean isCopy() {
        return copySource != null;
    }

    public static String getTitle(boolean longForm) {
        return longForm ? longTitle : shortTitle;
    }

    /**
     * Called on the event thread by launchLater. Only non-embedded frames are registered with
     * MainFrames.
     */
    public boolean show() {
        if (mainWindow != null) {
            mainWindow.setLocationRelativeTo(mainWindow);
            mainWindow.setVisible(true);
            if (!embedded) {
                MainFrames.registerFrame(mainWindow);
            }
            return true;
        }
        else {
            // A null window means construction failed; exit(1) ends the JVM unless embedded.
            exit(1);
            return false;
        }

    }

    /**
     * The callback always runs first. When embedded, the state only reaches the callback and the
     * frame is hidden; otherwise System.exit does not return.
     */
    public void exit(int state) {
        if (loadCallback != null) {
            loadCallback.onChange(state);
        }
        if (embedded) {
            if (mainWindow != null) {
                mainWindow.setVisible(false);
            }
        }
        else {
            System.exit(state);
        }
    }

    /**
     * The findings are computed on the calling thread. A follow-up task is scheduled only when the
     * collector asks to show all. The controller is fully configured before being installed on the
     * event thread, and a failed install is only logged.
     */
    private void populateViews(ItemCatalog course, ProgressMonitor monitor, int step) {
        updateProgress(monitor, step + 1, "Finde interessante Aussagen");
        FindingCollector findings = new FindingCollector(course);
        if (findings.shouldShowAll()) {
            ActionRunner.executeLater(findings.createTask());
        }

        NavigationController navigationController = new NavigationController();
        navigationController.addListener(new ViewChangeListener(this));
        navigationController.setModel(course);
        navigationController.setFindings(findings);
        try {
            EventQueue.invokeAndWait(() -> mainWindow.setNavigation(navigationController));
        }
        catch (InterruptedException | InvocationTargetException e) {
            logger.log(Level.SEVERE, "populateViews", e);
        }
    }

    /**
     * Waits until note and progress are applied on the event thread; a null monitor is skipped and
     * interruption is only logged.
     */
    private void updateProgress(final ProgressMonitor monitor, final int step, final String message) {
        if (monitor != null) {
            try {
                EventQueue.invokeAndWait(() -> {
                    monitor.setNote(message);
                    monitor.setProgress(step);
                });
            }
            catch (InterruptedException | InvocationTargetException e) {
                logger.log(Level.SEVERE, "updateProgress", e);
            }
        }
    }

    /**
     * Returns null when the chooser is cancelled or fails, or when reading fails. Version errors
     * are rethrown for the caller. The static title and record fields change only on success and
     * keep their previous values otherwise.
     */
    private ItemCatalog loadData(String pfad, boolean open, ProgressMonitor monitor) throws VersionException {
        loadedFile = null;
        String path = pfad;
        if (open) {
            FileSelector picker = new PersistentFileChooser(ChooserMode.OPEN_FILE, "destil", "", null, pfad);
            // The chooser is built and shown on the event thread while this thread waits.
            try {
                // Swing's chooser must be built and shown on the event thread, not on a loader thread.
                EventQueue.invokeAndWait(picker::choose);
            }
            catch (InterruptedException | InvocationTargetException e) {
                logger.log(Level.SEVERE, "choose", e);
                return null;
            }
            path = picker.getPath();
        }
        if (path == null) {
            return null;
        }
        File file = new File(path);
        monitor.setMaximum(DataReader.getStepCount() + 3);
        ItemCatalog course = null;
        try {
            course = DataReader.read(file, monitor);

            loadedFile = file;
            dataLocked = course.isLocked();
            shortTitle = course.getTermName(false);
            longTitle = course.getTermName(true);
            multiRecord = course.getWeight() > 1;
        }
        catch (VersionException err) {
            throw err;
        }
        catch (Throwable err) {
            // An exception without a message is shown with a fallback word, so the dialog never
            // ends with an empty reason.
            String msg = err.getLocalizedMessage();
            if (msg == null || msg.length() < 1) {
                msg = "unbekannt";
            }
            GuiUtils.showErrorDialog(
                    "Fehler beim Laden der Rohdaten",
                    "Die Rohdaten konnten nicht geladen werden. Grund:\n" + msg + "\nDas Öffnen wurde abgebrochen."
            );

            logger.log(Level.SEVERE, "While loading destille data", err);
        }
        return course;
    }

    /**
     * In copy mode the Open item becomes a save-copy item and the update check item is left out;
     * the static copySource decides this at build time.
     */
    private JMenuBar createMenuBar(final MainFrame mainWindow, final String pfad) {
        JMenuBar bar = new JMenuBar();
        // filemenu
        final JMenu fileMenu = new JMenu("Datei");
        JMenuItem loadMenuItem;
        if (copySource == null) {
            fileMenu.setMnemonic('D');
            loadMenuItem = new JMenuItem(GuiUtils.appendEllipsis("Öffnen"));
            loadMenuItem.setMnemonic('F');
            // Reloads use the path from startup and always show the chooser.
            loadMenuItem.addActionListener(event -> {
                openFileInBackground(pfad, true);
            });
        }
        else {
            loadMenuItem = new JMenuItem(GuiUtils.appendEllipsis("Kopie speichern"));
            loadMenuItem.setMnemonic('S');
            loadMenuItem.addActionListener(event -> {
                saveCopy();
            });
        }

        settingsItem = new JMenuItem(GuiUtils.appendEllipsis("Einstellungen"));
        settingsItem.setMnemonic('E');
        // The settings dialog is created on first use and reused afterwards.
        settingsItem.addActionListener(event -> {
            if (settingsDialog == null) {
                settingsDialog = new SettingsDialog(DestilleMain.this.mainWindow);
            }
            ActionRunner.execute(settingsDialog);
        });

        pdfMenuItem = new JMenuItem(GuiUtils.appendEllipsis("Als PDF speichern"));
        pdfMenuItem.setMnemonic('P');
        pdfMenuItem.addActionListener(event -> mainWindow.savePdf());

        wordMenuItem = new JMenuItem(GuiUtils.appendEllipsis("Als Word-Datei speichern"));
        wordMenuItem.setMnemonic('W');
        wordMenuItem.addActionListener(event -> mainWindow.saveDocx());

        final JMenuItem exitMenuItem = new JMenuItem("Beenden");
        exitMenuItem.setMnemonic('B');
        exitMenuItem.addActionListener(event -> {
            exit(0);
        });

        fileMenu.add(loadMenuItem);
        fileMenu.add(pdfMenuItem);
        fileMenu.add(wordMenuItem);
        fileMenu.add(settingsItem);
        fileMenu.addSeparator();
        fileMenu.add(exitMenuItem);
        bar.add(fileMenu);
        // view menu
        viewMenu = new ViewMenu(new MainFrameConfig(this, mainWindow));
        viewMenu.setMnemonic('A');
        bar.add(viewMenu);

        // help menu
        final JMenu helpMenu = new JMenu("Hilfe");
        helpMenu.setMnemonic('H');

        JMenuItem aboutMenuItem = new JMenuItem(GuiUtils.appendEllipsis("Über Daten-Destille"));
        aboutMenuItem.setMnemonic('B');
        aboutMenuItem.addActionListener(evt -> {
            showAbout();
        });

        helpMenu.add(aboutMenuItem);
        if (copySource == null) {
            JMenuItem updateItem = new JMenuItem(GuiUtils.appendEllipsis("Auf Updates prüfen"));
            updateItem.setMnemonic('U');
            updateItem.addActionListener(event -> checkForUpdates());
            helpMenu.add(updateItem);
        }

        bar.add(helpMenu);
        return bar;
    }

    /**
     * Loads a new file into the existing window on a worker thread. A zero-size, undecorated modal
     * dialog blocks input to the window while the event thread keeps running.
     */
    public void openFileInBackground(final String pfad, boolean open) {
        mainWindow.setCursor(GuiUtils.WAIT_CURSOR);
        Thread worker = new Thread(() -> {
            final JDialog blocker = new JDialog(mainWindow, true);
            blocker.setSize(0, 0);
            blocker.setUndecorated(true);
            // Both the show and the later hide go through invokeLater, and the event queue runs
            // them in order, so the hide cannot run before the modal show.
            EventQueue.invokeLater(() -> blocker.setVisible(true));

            ProgressMonitor monitor = new ProgressMonitor(mainWindow, "Lade Rohdaten…", "", 0, 0);
            monitor.setMillisToPopup(1000);
            ItemCatalog course = null;
            try {
                // A version error is reported and then follows the null path below, which restores
                // the cursor and removes the blocker.
                course = loadData(pfad, open, monitor);
            }
            catch (VersionException e) {
                showRawDataVersionError(e);
            }
            if (course == null) {
                monitor.close();
                EventQueue.invokeLater(() -> {
                    mainWindow.setCursor(null);
                    blocker.setVisible(false);
                    blocker.dispose();
                });
                return;
            }
            // A cancelled load keeps the old view and still closes the monitor and releases the
            // window.
            if (!monitor.isCanceled()) {
                int step = DataReader.getStepCount() + 1;
                monitor.setProgress(step);
                monitor.setNote("Aktualisiere Oberfläche");
                populateViews(course, monitor, step);
            }
            monitor.close();
            EventQueue.invokeLater(() -> {
                mainWindow.setCursor(null);
                blocker.setVisible(false);
                blocker.dispose();
            });
        });
        worker.start();
    }

    /**
     * Copies the file loaded last into a location picked by the user. It runs on the calling
     * thread, which is the event thread when triggered from the menu.
     */
    public void saveCopy() {
        if (loadedFile == null) {
            GuiUtils.showErrorDialog("Fehler", "Von den aktuell geöffneten Daten kann keine Kopie gespeichert werden.");
            return;
        }
        else {
            // The stored save directory is used only if it is writable. Otherwise the working
            // directory is used, or an empty path if none is known.
            String dir = AppConfig.getValue("destille.save.dir");
            if (dir == null || !new File(dir).canWrite()) {
                File userDir = Platform.getWorkingDirectory();
                if (userDir != null) {
                    dir = userDir.getAbsolutePath();
                }
                else {
                    dir = "";
                }
            }
            File initFile = new File(dir, "");
            FileSelector picker = new PersistentFileChooser(ChooserMode.SAVE_FILE, "destil",
                    "", null, initFile.getAbsolutePath());
            picker.choose();
            File target = picker.getFile();
            if (target != null) {
                // The directory is remembered before the copy, so it is stored even if the copy
                // then fails.
                AppConfig.setValue("destille.save.dir", target.getParentFile().getAbsolutePath());

                try {
                    Stuff.copyFile(loadedFile, target);
                }
                catch (IOException e) {
                    GuiUtils.showErrorDialog("Fehler", "Fehler beim Speichern der Daten: "+e.getMessage());
                    logger.log(Level.SEVERE, "", e);
                }
            }
        }
        mainWindow.setCursor(null);
    }

    /**
     * The panel is built on first use and cached; later calls only show it again. Copy mode leaves
     * out the title listener, the component licences and the log folder row.
     */
    protected void showAbout() {
        if (aboutPanel == null) {
            aboutPanel = new ScrollablePanel(new LC().wrapAfter(2).maxHeight("600"));
            aboutPanel.setOpaque(false);
            final JLabel heading = UiFactory.getInstance().createWrappedLabel("Daten-Destille"+getTitleSuffix(), 700);
            if (copySource == null) {
                heading.addMouseListener(new TitleMouseListener(this));
            }
            aboutPanel.add(heading);

            final JLabel icon = new JLabel(IconLoader.load("dd_textlogo"));
            aboutPanel.add(icon, new CC().spanY(2).gapBottom("unrel").tag("right"));

            JLabel l_url = new JLabel(HtmlText.wrapHtml(HtmlText.createLink("http://www.product.example", "http://www.product.example")));
            l_url.addMouseListener(new UrlMouseListener(this, l_url));
            aboutPanel.add(l_url, new CC().spanX().gapBottom("unrel"));

            if (copySource == null) {
                JLabel l_components = new JLabel(Messages.getMessage("aboutdia.foreign.components"));
                aboutPanel.add(l_components, new CC().spanX());

                final LicenseList licenses = new LicenseList(ComponentsInfo.getComponents());
                final JComponent scroll = GuiUtils.createScrollPane(licenses.getContent());
                aboutPanel.add(scroll, new CC().grow().push().spanX());

                File logDir = LogSetup.getLogDir();

                if (logDir != null) {
                    final String logDirPath = logDir.getAbsolutePath();
                    final JButton bt_openLogDir = new JButton(Messages.getMessage("history.open.logdir"));
                    bt_openLogDir.addActionListener(evt -> Stuff.openFolder(logDirPath));
                    // Paths longer than 100 characters are shortened for display, and the full
                    // path appears as a tooltip only when shortening happened.
                    String logDirDisp = Stuff.abbreviatePath(logDirPath, 100, File.separator);
                    final JLabel l_logDir = new JLabel(Messages.getMessage("history.logfile", logDirDisp));
                    if (logDirPath.length() > logDirDisp.length()) {
                        l_logDir.setToolTipText(logDirPath);
                    }
                    aboutPanel.add(l_logDir, new CC().split(2));
                    aboutPanel.add(bt_openLogDir, new CC().tag("right"));
                }
            }
        }
        JOptionPane.showMessageDialog(mainWindow, aboutPanel, "Über die Daten-Destille", JOptionPane.DEFAULT_OPTION);
    }

    /**
     * Synchronized, so concurrent clicks share one lazily created checker. The finish listener is
     * attached once, and each call starts another background run.
     */
    protected synchronized void checkForUpdates() {
        if (updateChecker == null) {
            updateChecker = new UpdateServiceCheck(updateUrls);
            updateChecker.setFinishListener(() -> {
                String resultMessage = updateChecker.getErrorMessage();
                if (resultMessage != null) {
                    GuiUtils.showErrorMessage(HtmlText.wrapHtml(
                            Messages.getMessage("filedbmain.er.version.check.failure", resultMessage)));
                }
                else if (updateChecker.hasNoUpdate()) {
                    GuiUtils.showDialogSized(Messages.getMessage("filedbupdate.ti"),
                            Messages.getMessage("filedbupdate.in.already.current"),
                            true, MainFrames.getActiveFrame(), null);
                }
                else {
                    if (Platform.isAutoUpdateUnsupported()) {
                        StringBuilder sb = new StringBuilder();
                        sb.append(Messages.getMessage("filedbupdate.in.auto.update.unavailable.os"));
                        sb.append(Messages.getMessage("filedb.in.load.new.version.from", "http://www.product.example"));
                        GuiUtils.showErrorDialog(Messages.getMessage("filedbupdate.ti.not.possible"), sb.toString());
                    }
                    else {
                        // exit is used instead of System.exit, so an embedded instance only hides
                        // and reports state 99.
                        ActionFinishedListener finishListener = () -> {
                            JOptionPane.showMessageDialog(null, UpdateDownloader.getReceivedMessage(),
                                    Messages.getMessage("filedbupdate.ti.update.received"),
                                    JOptionPane.INFORMATION_MESSAGE);
                            exit(99);
                        };
                        ActionErrorListener errorHandler = (errorMessage, exception) -> {
                            // Errors already shown as popups, and empty messages, are not reported
                            // again.
                            if (!(exception instanceof PopupActionException) && !Stuff.isEmpty(errorMessage)) {
                                GuiUtils.showErrorDialog(Messages.getMessage("filedbupdate.ti.not.possible"), errorMessage);
                            }
                        };
                        final UpdateAvailableDialog dialog = new UpdateAvailableDialog(updateChecker.getDownloadUrl(), updateChecker.getMessageLines(), finishListener, errorHandler, null, MainFrames.getActiveFrame());
                        ActionRunner.execute(dialog);
                    }
                }
            });
        }
        ActionRunner.executeInBackground(updateChecker);
    }

    /**
     * A copy name gives a suffix such as " (Kurs A)"; otherwise a space and the installation name
     * are returned.
     */
    public static String getTitleSuffix() {
        if (copySource != null) {
            return " (" + copySource + ")";
        }
        else {
            return " "+BuildInfo.getInstallation();
        }
    }
}
