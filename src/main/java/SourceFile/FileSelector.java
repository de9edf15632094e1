/*
 * Provides a button and a path label for choosing a file or directory in one of four modes.
 * Clicking the button runs choose(), which keeps reopening a Swing JFileChooser, or an AWT
 * FileDialog on Mac, until a choice is accepted or the dialog is cancelled. An accepted choice
 * goes through handleSelection, which fixes the directory and extension form, and then through
 * updatePath, which stores selectedPath and updates the label. The dialogs set the shared flags
 * selectionMade, accepted and cancelled, which getFile reads later to decide whether to return the
 * path, ask about overwriting, or return null. Subclasses must supply getDefaultDirectory.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.awt.Component;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

import org.jetbrains.annotations.NonNls;

/**
 * Erzeugt den Button "W&auml;hlen" und einen Anzeigelabel. Ist der Button gewaehlt, oeffnet
 * sich ein Auswahlfenster.
 *
 */
@SuppressWarnings({"FieldCanBeLocal"})
public abstract class FileSelector {
  
  private final static Logger logger = Logger.getLogger(FileSelector.class.getName());

  @NonNls
  public static final String fileSeparator = System.getProperty("file.separator");
  // Characters removed by sanitizeFileName: both slashes, semicolon, colon, both quote marks, '#',
  // '!', '?', '*' and '%'.
  private static final Pattern invalidCharPattern = Pattern.compile("[/\\\\;:\"'#!?*%]");

  // Strips every character matched by invalidCharPattern and keeps the rest in order, so
  // "a/b:c?.txt" becomes "abc.txt".
  public static String sanitizeFileName(String s) {
    return invalidCharPattern.matcher(s).replaceAll("");
  }

  // Resolved once when the class loads; it is the suggested name in SAVE_FILE mode when no file
  // name and no initial path are set.
  private static final String unknownFileName = Messages.getMessage("filelocator.unknown");
  private JButton chooseButton;
  protected JLabel label;
  // Absolute path of the current choice, or null when nothing is chosen; getFile validates it
  // again before returning it.
  protected String selectedPath;
  protected ChooserMode mode;
  String extension;
  protected String fileName;
  private ActionListener actionListener;
  private Component parentComponent;
  // Set when a dialog ended with a choice; while it is true, getFile skips its own overwrite
  // question, and getFile clears it afterwards.
  private boolean selectionMade;
  // Whether the user agreed to use the choice; for an existing save target it holds the answer to
  // the overwrite question. choose() does not reset it.
  private boolean accepted;
  // Set when the last dialog was cancelled; getFile then returns null if allowsEmpty() is true.
  private boolean cancelled;
  protected String initialPath;
  // When non-null, it is called at the end of every choose() call, whether or not a choice was
  // made.
  private CompletionHandler completionHandler;
  // When non-null in SAVE_DIR mode, its items are file names inside the chosen directory that
  // getFile asks to delete first.
  private TextItemSource extensionSource;


  // Leaves the parent component and initial path null, so dialogs have no owner and the default
  // file comes from getDefaultDirectory.
  protected FileSelector(ChooserMode mode, String extension, String fileName) {
    this(mode, extension, fileName, null, null);
  }

  /**
   * Create new instance with given parameters.
   *
   * @param mode            the chooser mode (files or directories)
   * @param extension       the file extension
   * @param fileName        the file or directory name filed
   * @param parentComponent the parent component of the dialogs
   * @param path            the initial path
   */
  protected FileSelector(ChooserMode mode, String extension, String fileName,
                         Component parentComponent, String path) {
    // Runs first so that this.extension is already normalized when the name is checked below. It
    // also sets fileName to the path, which the assignment below then replaces.
    initialize(mode, extension, parentComponent, path);
    // Appends the extension when the name doesn't already end with it: with extension "csv",
    // "report" becomes "report.csv" while "report.csv" stays unchanged.
    if (this.extension != null && !Stuff.isEmpty(fileName)) {
      if (!Messages.normalize(fileName).endsWith("." + this.extension)) {
        fileName += "." + extension;
      }
    }
    // Set only after initialize, so the resetSelection call inside initialize sees a null initial
    // path unless getInitialPath is overridden.
    this.initialPath = path;
    this.fileName = fileName;
  }

  /**
   * initialize all components.
   *
   * @param mode            the chooser mode
   * @param extension       extension (without separator) to be selected
   * @param parentComponent the parent component.
   * @param path            the initial path
   */
  protected void initialize(ChooserMode mode, String extension,
                            Component parentComponent, String path) {
    this.mode = mode;
    // The label must exist before resetSelection runs, because updatePath writes its text.
    label = createLabel();
    this.extension = extension == null ? null : Messages.normalize(extension);
    resetSelection();
    chooseButton = createButton();
    chooseButton.addActionListener(e -> choose());
    this.parentComponent = parentComponent;
    fileName = path;
  }

  /**
   * reset the selection (empty path)
   */
  public void resetSelection() {
    File file;
    String initialPath = getInitialPath();
    file = initialPath == null ? null : new File(initialPath);
    // With no initial path this passes null, and the label shows the not-chosen text only when
    // allowsEmpty() is true; otherwise the label keeps its current text.
    updatePath(file, false);
  }


  protected JButton createButton() {
    return new JButton(Messages.getMessage("filelocator.bt.choose"));
  }

  protected JLabel createLabel() {
    return new JLabel();
  }


  protected Component getParentComponent() {
    return parentComponent;
  }

  // Picks the file the dialog starts on. An initial path wins if one is set. Otherwise the default
  // directory is used: SAVE_FILE appends a suggested name, OPEN_FILE gives null, and the directory
  // modes keep the directory itself. For SAVE_FILE with fileName "report.csv" and an empty prefix,
  // the result is "report.csv" inside the default directory.
  private File getDefaultFile() {
    File file;
    String initialPath = getInitialPath();
    if (initialPath != null) {
      file = new File(initialPath);
    } else {
      file = getDefaultDirectory();
      if (mode == ChooserMode.SAVE_FILE) {
        if (!Stuff.isEmpty(fileName, true)) {
          file = new File(file, (getDefaultFileName() + fileName));
        } else {
          file = new File(file, unknownFileName);
        }
      } else if (mode == ChooserMode.OPEN_FILE) {
        file = null;
      }
    }
    return file;
  }

  protected abstract File getDefaultDirectory();

  // Prefix placed before fileName in the suggested save name; it is empty here.
  protected String getDefaultFileName() {
    return "";
  }

  protected String getInitialPath() {
    return initialPath;
  }

  // Follows the same extension rule as the constructor, so "notes" with extension "txt" becomes
  // "notes.txt".
  public void setFileName(String name) {
    fileName = name;
    if (this.extension != null && !Messages.normalize(fileName).endsWith("." + this.extension)) {
      fileName += "." + this.extension;
    }
  }

  public void choose() {
    selectionMade = false;
    cancelled = false;
    boolean done = false;
    // Each dialog helper returns false when the choice failed validation or an overwrite was
    // declined, so the dialog opens again; a cancel and an accepted choice both end the loop.
    while (!done) {
      if (!Platform.isMac()) {
        done = showSwingChooser();
      } else {
        done = showAwtDialog();

      }
    }

    if (completionHandler != null) {
      completionHandler.onComplete();
    }
    // Repacks the parent dialog to its preferred size, since the label text may have changed.
    if (parentComponent != null && parentComponent instanceof JDialog) {
      ((JDialog) parentComponent).pack();
    }
  }

  /**
   * Show AWT dialog. Specific hack for Mac.
   */
  private boolean showAwtDialog() {
    FileDialog fileDialog;
    // Without a parent frame, a temporary Frame is created as owner and disposed after the dialog
    // closes.
    Frame parent = getParentFrame();
    if (parent == null) {
      parent = new Frame();
    }
    if (isSaveMode()) {
      fileDialog = new FileDialog(parent, getDialogTitle(), FileDialog.SAVE);
    } else {
      fileDialog = new FileDialog(parent, getDialogTitle(), FileDialog.LOAD);
    }
    fileDialog.setTitle(getDialogTitle());

    // The filter goes through acceptFile, so only directories and files with a matching extension
    // are listed.
    if (extension != null) {
      fileDialog.setFilenameFilter(createFilenameFilter());
    }
    File file = getDefaultFile();

    // The start location is applied only when the default file has a parent directory. File modes
    // open in that parent with the name preselected; directory modes open inside the directory,
    // with the Mac property set so that directories can be chosen, and it is reset after showing.
    if (file != null && file.getParentFile() != null) {
      if (mode == ChooserMode.SAVE_FILE || mode == ChooserMode.OPEN_FILE) {
        fileDialog.setDirectory(file.getParentFile().getAbsolutePath());
        fileDialog.setFile(file.getName());
      } else {
        if (Platform.isMac()) {
          System.setProperty("apple.awt.fileDialogForDirectories", "true"); //Hack!
        }
        fileDialog.setDirectory(file.getAbsolutePath());
        fileDialog.setFile(" ");
      }
    }

    // FileDialog is modal, so this call blocks until the user closes the dialog.
    fileDialog.setVisible(true);
    if (Platform.isMac()) {
      System.setProperty("apple.awt.fileDialogForDirectories", "false"); //revert hack!
    }
    // The chosen file and directory stay readable after dispose.
    fileDialog.dispose();
    if (getParentFrame() == null) {
      parent.dispose();
    }

    // A null file name means the dialog was cancelled.
    String selectedFileName = fileDialog.getFile();
    if (selectedFileName != null) {
      selectionMade = true;
      accepted = true;

      File selectedFile = new File(fileDialog.getDirectory(), selectedFileName);
      // In directory mode, a chosen file stands for the directory that contains it.
      if (isDirectoryMode() && !selectedFile.isDirectory()) {
        selectedFile = selectedFile.getParentFile();
      }
      String s = validatePath(selectedFile.getAbsolutePath());
      // A non-empty message reopens the dialog through choose(). handleSelection then receives the
      // unadjusted file and applies the same directory rule itself.
      if (!Stuff.isEmpty(s)) {
        GuiUtils.showErrorMessage(s);
        return false;
      }
      handleSelection(new File(fileDialog.getDirectory(), selectedFileName));
      return true;
    } else {
      // Cancelling clears the path only when allowsEmpty() is true, and it still ends the loop.
      cancelled = true;
      updatePath(null, false);
      return true;
    }
  }

  protected Frame getParentFrame() {
    return null;
  }

  /**
   * By overwriting you can configure the chooser, for example set a filter for certain extensions only.
   *
   * @param chooser to be configured
   */
  protected void configureChooser(JFileChooser chooser) {

    // With an extension, the matching filter is preselected, but the all-files filter stays
    // available.
    if (extension != null) {
      FileFilter fileFilter = createFilter();
      chooser.addChoosableFileFilter(fileFilter);
      chooser.setAcceptAllFileFilterUsed(true);
      chooser.setFileFilter(fileFilter);
    } else {
      chooser.setAcceptAllFileFilterUsed(true);
    }
  }

  /**
   * OVerwrite for further changes to the chooser.
   *
   * @param chooser to be customized
   */
  protected void customizeChooser(JFileChooser chooser) {
  }

  private boolean showSwingChooser() {
    ValidatingFileChooser chooser;
    // validatePath must return exactly null here; an error message or an empty string starts the
    // chooser without the previous path.
    if (validatePath(selectedPath) == null) {
      chooser = new ValidatingFileChooser(selectedPath, isDirectoryMode(), isSaveMode());
    } else {
      chooser = new ValidatingFileChooser(isDirectoryMode(), isSaveMode());
    }
    if (isDirectoryMode()) {
      // Directory modes also list files, since a chosen file is later mapped to its parent
      // directory.
      chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
    } else {
      chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
    }
    chooser.setDialogTitle(getDialogTitle());
    configureChooser(chooser);
    customizeChooser(chooser);
    File file = getDefaultFile();
    // A directory default only sets where the chooser opens; a file default is also preselected.
    if (file != null) {
      if (file.isDirectory()) {
        chooser.setCurrentDirectory(file);
      } else {
        chooser.setSelectedFile(file);
      }
    }
    int returnVal;
    // SAVE_DIR also uses the open dialog; only SAVE_FILE gets a save dialog.
    if (isOpenMode() || isDirectoryMode()) {
      returnVal = chooser.showOpenDialog(getParentComponent());
    } else {
      returnVal = chooser.showSaveDialog(getParentComponent());
    }

    if (returnVal == JFileChooser.APPROVE_OPTION) {
      File targetFile = chooser.getSelectedFile();
      String validationResult = validatePath(targetFile.getAbsolutePath());
      if (!Stuff.isEmpty(validationResult)) {
        GuiUtils.showErrorMessage(validationResult);
        return false;
      }

      // An existing target, checked with the extension appended, must be confirmed; declining
      // returns false and reopens the chooser.
      if (mode == ChooserMode.SAVE_FILE && existsWithExtension(targetFile, extension)) {
        selectionMade = true;
        accepted = checkOverwrite(targetFile);
      } else {
        selectionMade = true;
        accepted = true;
      }


      if (accepted) {
        handleSelection(targetFile);
        return true;
      }
      return false;
    }
    cancelled = true;
    updatePath(null, false);
    return true;
  }

  private boolean checkOverwrite(File targetFile) {
    return confirmOverwrite(targetFile, getParentComponent(), extension);
  }

  // Asks before a save target is replaced, checking the name with the extension appended, so "out"
  // with "csv" checks "out.csv". After a yes, the existing file is deleted and recreated empty to
  // prove it can be written, so its old content is gone before the caller writes; any failure
  // there shows an error and returns false. Returns true without asking when no such file exists.
  public static boolean confirmOverwrite(File targetFile, Component parent, String extension) {
    if (existsWithExtension(targetFile, extension)) {
      File actualFile = withExtension(targetFile, extension);
      if (JOptionPane.showConfirmDialog(parent, Messages.getMessage("filelocator.qu.file.exists", actualFile.getAbsolutePath()),
          Messages.getMessage("filelocator.ti.file.exists"),
          JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE)
          != JOptionPane.YES_OPTION) {
        return false;
      }

      // delete on myself try to test whether I can write.
      try {
        boolean ok = actualFile.delete();
        if (!ok) {
          throw new IOException("Could not delete");
        }
        actualFile.createNewFile();
      } catch (Throwable ignored) {
        GuiUtils.showErrorDialog(Messages.getMessage("filelocator.er.overwrite.failed"), getWriteErrorMessage());
        return false;
      }
    }

    return true;
  }

  public boolean confirmDeletion(File directory, List<String> fileNames) {
    return confirmDeleteFiles(directory, fileNames, getParentComponent());
  }

  // Asks once, listing only the names that exist in the directory, and returns true at once if
  // none exist. After a yes, each file is deleted; a failed deletion asks whether to retry. Only
  // an explicit No ends that loop, returning false and leaving files already deleted as they are;
  // closing the retry dialog retries. A No to the first question returns false with nothing
  // deleted.
  public static boolean confirmDeleteFiles(File directory, List<String> fileNames, Component parent) {
    List<String> existingNames = new ArrayList<>();
    for (String fileName : fileNames) {
      File actualFile = new File(directory, fileName);
      if (actualFile.exists()) {
        existingNames.add(fileName);
      }
    }

    if (existingNames.isEmpty()) {
      return true;
    }

    String nameList = Stuff.join(existingNames, 0, null, ", ",
        Messages.getMessage("filenamereplace.and.symbol"), true);
    if (JOptionPane.showConfirmDialog(parent, Messages.getMessage("filelocator.qu.files.delete", nameList),
        Messages.getMessage("filelocator.ti.file.exists"),
        JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE)
        == JOptionPane.YES_OPTION) {
      for (String fileName : existingNames) {
        File actualFile = new File(directory, fileName);

        boolean deleted = false;
        do {
          try {
            deleted = actualFile.delete();
            if (!deleted) {
              throw new IOException("Could not delete");
            }
          } catch (Throwable ignored) {
            if (JOptionPane.showConfirmDialog(parent, getDeleteErrorMessage(fileName) + "\n\n"
                + Messages.getMessage("filelocator.qu.files.delete.retry"),
                Messages.getMessage("filelocator.ti.file.exists"),
                JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE)
                == JOptionPane.NO_OPTION) {
              GuiUtils.showErrorDialog(Messages.getMessage("filelocator.delete.cancelled"),
                  Messages.getMessage("filelocator.delete.cancelled"));
              return false;
            }
          }
        } while (!deleted);
      }
      return true;
    }
    return false;

  }

  // Windows gets its own message text.
  private static String getDeleteErrorMessage(String fileName) {
    if (Platform.isWindows()) {
      return Messages.getMessage("filelocator.er.could.not.delete.win", fileName);
    } else {
      return Messages.getMessage("filelocator.er.could.not.delete", fileName);
    }
  }

  public static String getWriteErrorMessage() {
    if (Platform.isWindows()) {
      return Messages.getMessage("filelocator.er.windows.file.locked");
    } else {
      return Messages.getMessage("filelocator.er.could.not.write");
    }
  }

  private FileFilter createFilter() {
    return new ExtensionFileFilter(this);
  }

  // Directories always pass so the user can navigate. A file passes only when it has an extension
  // that Messages.isSameExtension matches to this.extension, so files without one are hidden.
  boolean acceptFile(File f) {
    if (f.isDirectory()) {
      return true;
    }

    String s = getFileExtension(f);
    return (s != null && Messages.isSameExtension(extension, s));
  }

  private FilenameFilter createFilenameFilter() {
    return (dir, name) -> acceptFile(new File(dir, name));
  }

  // Chooses one of four titles from whether the mode is for directories and whether it opens or
  // saves.
  private String getDialogTitle() {
    String title;
    if (isDirectoryMode()) {
      if (isOpenMode()) {
        title = Messages.getMessage("filelocator.choose.src.dir");
      } else {
        title = Messages.getMessage("filelocator.choose.target.dir");
      }
    } else {
      if (isOpenMode()) {
        title = Messages.getMessage("filelocator.choose.src.file");
      } else {
        title = Messages.getMessage("filelocator.choose.target.file");
      }
    }
    return title;
  }

  // Only the two OPEN modes count; every other mode is treated as save mode.
  private boolean isOpenMode() {
    return mode == ChooserMode.OPEN_DIR || mode == ChooserMode.OPEN_FILE;
  }

  private boolean isSaveMode() {
    return !isOpenMode();
  }

  protected boolean isDirectoryMode() {
    return mode == ChooserMode.OPEN_DIR || mode == ChooserMode.SAVE_DIR;
  }

  // Ignores a null file, a missing file in OPEN_FILE mode and a directory in file modes, leaving
  // the path unchanged and the listener uncalled. In directory mode a file is replaced by its
  // parent. In SAVE_FILE mode with an extension, a missing extension is appended ("report" becomes
  // "report.csv" for "csv"), and a different one usually gets it appended too ("data.txt" becomes
  // "data.txt.csv"). The listener then gets an ActionEvent with this selector as source, id 0 and
  // an empty command.
  protected void handleSelection(File selectedFile) {

    if (selectedFile == null) {
      logger.log(Level.FINE, "selectedFile is null");
      return;
    }
    if (isOpenMode() && !isDirectoryMode() && !selectedFile.exists()) {
      logger.log(Level.FINE, "File " + selectedFile + " does not exist");
      return;
    }
    if (!isDirectoryMode() && selectedFile.isDirectory()) {
      logger.log(Level.FINE, "looking for a file, selected a directory");
      return;
    }
    String newPath = selectedFile.getAbsolutePath();
    if (isDirectoryMode() && !selectedFile.isDirectory()) {
      newPath = selectedFile.getParentFile().getAbsolutePath();
    }
    if (extension != null && mode == ChooserMode.SAVE_FILE) {
      String fileExtension = getFileExtension(selectedFile);
      if (fileExtension == null) {
        newPath += "." + extension;
      } else if (!Messages.isSameExtension(fileExtension, extension)) {
        String name = selectedFile.getName();
        if (name.endsWith("." + extension)) {
          newPath = new File(selectedFile.getParentFile(), name).getAbsolutePath();
        } else {
          newPath = new File(selectedFile.getParentFile(), name + "." + extension).getAbsolutePath();
        }
      }
    }
    updatePath(new File(newPath), false);

    if (actionListener != null) {
      logger.log(Level.FINE, "Calling ActionListener");

      actionListener.actionPerformed(new ActionEvent(this, 0, ""));
    }

  }

  // A null file clears the path only when force is true or allowsEmpty() is true; otherwise the
  // old path and label stay. A real file is stored as an absolute path, shown shortened through
  // Stuff.abbreviatePath, with the full path as tooltip.
  public void updatePath(File f, boolean force) {
    if (f == null) {
      if (force || allowsEmpty()) {
        selectedPath = null;
        label.setText(Messages.getMessage("filelocator.not.choosen"));
        label.setToolTipText(null);
      }
    } else {
      selectedPath = f.getAbsolutePath();
      label.setText(Stuff.abbreviatePath(selectedPath, 50, fileSeparator));
      label.setToolTipText(selectedPath);
    }
  }

  // Returning false makes cancel and reset keep the previous path, and getFile no longer returns
  // null just because the dialog was cancelled.
  protected boolean allowsEmpty() {
    return true;
  }

  /**
   * Validate the entered directory or file name.
   *
   * @param fileName the path to check
   * @return an error message, or an empty string, or null if the path is valid
   */
  private String validatePath(String fileName) {

    // A path that Stuff.isEmpty judges empty gets a "nothing chosen" message for files or for
    // directories.
    if (Stuff.isEmpty(fileName, true)) {
      if (isDirectoryMode()) {
        return Messages.getMessage("filelocator.er.nodirchosen");
      } else {
        return Messages.getMessage("filelocator.er.nofilechosen");
      }
    }
    File file = new File(fileName);
    // In file modes the path must not be a directory and needs a parent. Saving needs a writable
    // parent; for an existing target, it returns an empty string when the target can't be written
    // or wasn't accepted. Opening needs an existing, readable file.
    if (!isDirectoryMode()) {

      if (file.isDirectory()) {
        return Messages.getMessage("filelocator.er.dirnotfile");
      }

      File directory = file.getParentFile();
      if (directory == null) {
        return Messages.getMessage("filelocator.er.parentnull");
      }

      if (isSaveMode()) {
        if (!directory.canWrite()) {
          return Messages.getMessage("filelocator.er.dirnotwritable");
        }
        if (existsWithExtension(file, extension)) {
          if (!canWriteWithExtension(file, extension) || !accepted) {
            return "";
          }
        }

      } else {
        if (!file.exists()) {
          return Messages.getMessage("filelocator.er.filedoesnotexist");
        }
        if (!file.canRead()) {
          return Messages.getMessage("filelocator.er.filenotreadable");
        }
      }
    } else {
      // In directory modes the path must exist, so SAVE_DIR also needs an existing directory; a
      // file is replaced by its parent before the readable or writable check.
      if (!file.exists()) {
        return Messages.getMessage("filelocator.er.dir.doesnotexist");
      }
      if (!file.isDirectory()) {
        File directory = file.getParentFile();
        if (directory == null) {
          return Messages.getMessage("filelocator.er.parentnull");
        }
        fileName = directory.getAbsolutePath();
      }

      if (isOpenMode() && !Stuff.isReadableDir(fileName)) {
        return Messages.getMessage("filelocator.er.dirnotreadable");
      }

      if (isSaveMode() && !Stuff.isWritableDir(fileName)) {
        return Messages.getMessage("filelocator.er.dirnotwritable");
      }
    }
    return null;

  }

  public static String getFileExtension(File file) {
    return extractExtension(file.getName());
  }

  // Returns the normalized text after the last dot, or null when there is none: "a.tar.gz" gives
  // the normalized "gz", while ".bashrc" (dot at index 0) and "name." (dot last) give null.
  public static String extractExtension(String fileName) {
    String extension = null;
    int extensionPos = fileName.lastIndexOf('.');
    if (extensionPos > 0 && extensionPos < fileName.length() - 1) {
      extension = Messages.normalize(fileName.substring(extensionPos + 1));
    }
    return extension;
  }

  public String getPath() {
    File file = getFile();
    return file == null ? null : file.getAbsolutePath();
  }

  // Returns null when cancelled while allowsEmpty() is true, or when the path fails validatePath.
  // For an existing SAVE_FILE target, an unwritable file forces accepted to false. If no dialog
  // choice preceded this call and nothing was accepted, the overwrite question is asked here, so a
  // path set by updatePath or the initial path is still confirmed. In SAVE_DIR mode with an
  // extensionSource, declining the deletion returns null.
  public File getFile() {
    if (cancelled && allowsEmpty()) {
      return null;
    }
    String s = validatePath(selectedPath);
    if (!Stuff.isEmpty(s)) {
      return null;
    }
    File file = new File(selectedPath);
    if (mode == ChooserMode.SAVE_FILE && existsWithExtension(file, extension)) {
      if (!canWriteWithExtension(file, extension)) {
        accepted = false;
      }
      if (!selectionMade && !accepted) {
        accepted = checkOverwrite(file);
      }
      selectionMade = false; // if once selected extra call will not help
      if (!accepted) {
        return null;
      }
    }
    if (mode == ChooserMode.SAVE_DIR
        && extensionSource != null && !confirmDeletion(file, extensionSource.getItems())) {
      return null;
    }
    return file;
  }

  private static boolean canWriteWithExtension(File file, String extension) {
    // The name is compared in lower case, like the normalized extension. "out" with "csv" is
    // checked as "out.csv", "out.CSV" as itself.
    if (!Messages.normalize(file.getName()).endsWith("." + extension)) {
      return new File(file.getParent(), file.getName() + "." + extension).canWrite();
    } else {
      return file.canWrite();
    }
  }

  private static boolean existsWithExtension(File file, String extension) {
    return withExtension(file, extension).exists();
  }

  // Returns the sibling file with ".extension" appended unless the normalized name already ends
  // with it, so "out.txt" with "csv" becomes "out.txt.csv".
  private static File withExtension(File file, String extension) {
    if (!Messages.normalize(file.getName()).endsWith("." + extension)) {
      file = new File(file.getParent(), file.getName() + "." + extension);
    }
    return file;
  }


}
