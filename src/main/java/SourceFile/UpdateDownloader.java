/*
 * Downloads an update archive from a URL into a temporary file, reporting progress and an
 * estimated remaining time. execute clears the stored update path preference, creates the temp
 * file if needed and opens the connection. It then reads the whole body into memory in chunks,
 * rejects server error replies and data without the expected leading signature, and writes the
 * file. Finally it stores the file's absolute path under the preference key chosen by
 * isManualMode. Failures surface as ActionException.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.common.UpdateFile;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jetbrains.annotations.NonNls;

public class UpdateDownloader extends BackgroundAction {
  private static final Logger logger = Logger.getLogger(UpdateDownloader.class.getName());

  /**
   * -1 means the length is unknown. execute refuses to proceed while it stays -1, because the
   * whole body is read into a buffer of exactly this size.
   */
  private int contentLength = -1;
  private InputStream inputStream;
  /**
   * Created on the first execute and reused by later calls on the same instance.
   */
  private File tempFile;
  private String updateUrl;
  /**
   * Holds the complete download in memory before anything is written to disk.
   */
  private byte[] data;

  @Override
  public int getStepCount() {
    return 1;
  }

  public UpdateDownloader(@NonNls String updateUrl) {
    this.updateUrl = updateUrl;
  }


  @Override
  public void execute() throws ActionException {
    // Clearing the stored path first means a failed or cancelled download leaves no preference
    // pointing at an old or partial file; the path is set again only after the file has been
    // written.
    AppConfig.setValue(UpdateFile.getPreferenceKey(isManualMode()), null);
    // temporäre Datei für Download erzeugen
    if (tempFile == null) {
      try {
        tempFile = Files.createTempFile("update", ".zip").toFile();
        if (!tempFile.canRead())
          throw new ActionException(Messages.getMessage("generic.could.not.create.tempfile"));
      } catch (IOException e) {
        throw new ActionException(Messages.getMessage("generic.could.not.create.tempfile"));
      }
    }
    // Updateurl öffnen.
    if (updateUrl != null) {
      URL url;
      try {
        url = new URL(updateUrl);
      } catch (MalformedURLException e) {
        throw new ActionException(e);
      }
      try {
        URLConnection urlConn = Network.openConnection(url, false);
        // getContentLength returns -1 when the server sends no length, which the check below
        // rejects.
        contentLength = urlConn.getContentLength();
        inputStream = urlConn.getInputStream();
      } catch (IOException e) {
        throw new ActionException(e);
      }
    }
    // With a null updateUrl, the stream and length must already be set; otherwise this is a
    // programming error rather than a download failure, hence the unchecked exception.
    if (inputStream == null || contentLength == -1)
      throw new IllegalStateException("Parameter not set");
    // Closing the DataInputStream through try-with-resources also closes the connection's stream.
    try (DataInputStream in = new DataInputStream(inputStream)) {
      data = new byte[contentLength];
      int done = 0;
      // Each read asks for at most 64000 bytes, and the request shrinks near the end so reads
      // never run past the buffer. For example, once 22000 of 150000 bytes remain, the next
      // request is 22000.
      int chunkSize = 64000;
      int countRetries = 0;

      long startTime = System.currentTimeMillis();
      // Download progress is scaled to the range 1 to 90; the final write reports 99.
      int finalProgress = 90;
      long secondsLast = -1;
      int maxProgress = -1;
      while (done < contentLength) {
        // Cancellation is checked before each read, so it takes effect between chunks.
        checkCancelled();
        if (done + chunkSize > contentLength)
          chunkSize = contentLength - done;
        try {
          int read = in.read(data, done, chunkSize);
          // read returns -1 at end of stream, so a stream that ends before contentLength bytes
          // becomes an EOFException, reported below as a download error.
          if (read < 0)
            throw new EOFException();
          done += read;
        } catch (SocketTimeoutException e) {
          // A timeout is retried without advancing. Counter values 0 to 6 continue, so seven
          // timeouts are tolerated and the eighth aborts. The counter is not reset after a
          // successful read.
          if (countRetries++ > 6) {
            throw new ActionException(Messages.getMessage("checkupdatedia.er.download"));
          } else {
            continue;
          }
        } catch (EOFException e) {
          throw new ActionException(Messages.getMessage("checkupdatedia.er.download"));
        }
        // Example: 500000 of 1000000 bytes gives 45. The floor of 1 keeps the estimate below from
        // dividing by zero, and maxProgress keeps the shown value from going backwards.
        int progress = (done * finalProgress / contentLength);
        if (progress <= 0)
          progress = 1;
        long now = System.currentTimeMillis();
        // A clock that moved backwards resets the start, so elapsed stays non-negative.
        if (now < startTime) {
          startTime = now; // overflow
        }
        long elapsed = now - startTime;
        progress = Math.max(progress, maxProgress);
        maxProgress = progress;

        // Linear extrapolation: total time is elapsed * 90 / progress, and remaining time is that
        // minus elapsed. Example: 10000 ms elapsed at progress 45 gives 20000 - 10000 = 10000 ms,
        // which is 10 s.
        long millisToGo = startTime + (finalProgress * elapsed / progress) - now;
        long secondsToGo = millisToGo / 1000;

        // do not output if not lesser
        if (secondsLast != -1 && secondsToGo >= secondsLast &&
            (secondsToGo <= secondsLast + 5 || (secondsToGo % 5) != 0)
            ) {
          // The message is skipped when the estimate did not drop, unless it rose by more than 5 s
          // to a multiple of 5. With a last value of 20, an estimate of 22 or 27 is skipped, while
          // 19 or 30 is shown. Skipping only skips the message; reading goes on.
          continue;
        }
        secondsLast = secondsToGo;

        String currentDescription = Messages.getMessage("checkupdatedia.in.downloading", Stuff.formatByteCount(contentLength));
        String msgString;
        // Estimates under 10 seconds get a generic "some seconds" message without a duration.
        if (secondsToGo >= 10) {
          msgString = Messages.getMessage("checkupdatedia.downloading", Stuff.formatByteCount(done), Stuff.formatDuration(secondsToGo));
        } else {
          msgString = Messages.getMessage("checkupdatedia.downloading.some.seconds", Stuff.formatByteCount(done));
        }
        setProgressMessage(progress, currentDescription, msgString);
      }
      // A body starting with the text error is treated as a server error reply, and the text from
      // the seventh byte on becomes the exception message.
      if (data.length >= 5 && Messages.isEqual(new String(data, 0, 5), "error")) {
        String errorMessage = new String(data, 6, data.length - 6);
        throw new ActionException("Fehler beim Update: "+errorMessage);
      }
      // Data shorter than four bytes, or not starting with this fixed byte signature, is rejected
      // before it reaches disk.
      if (data.length < 4
          || data[0] != 80 || data[1] != 75 || data[2] != 3 || data[3] != 4)
        throw new ActionException("Fehler 47 beim Laden der Updatedatei");
      try (FileOutputStream outputStream = new FileOutputStream(tempFile)) {
        outputStream.write(data);
      }
      String currentDescription = Messages.getMessage("checkupdatedia.in.downloading", Stuff.formatByteCount(contentLength));
      String msgString = Messages.getMessage("checkupdatedia.file.saved");
      setProgressMessage(99, currentDescription, msgString);

      AppConfig.setUserPreference(UpdateFile.getPreferenceKey(isManualMode()), tempFile.getAbsolutePath());
    } catch (IOException e) {
      // IO failures during the read or the write are logged and wrapped with a generic failure
      // message.
      logger.log(Level.SEVERE, "", e);
      throw new ActionException(Messages.getMessage("checkupdatedia.er.auto.update.failed"), e);
    }
  }

  /**
   * Selects which preference key the file path is stored under; this class always uses the
   * non-manual key.
   */
  protected boolean isManualMode() {
    return false;
  }

  @Override
  public String getDescription() {
    return Messages.getMessage("checkupdatedia.ti.download.update");
  }

  @Override
  public boolean isCancellable() {
    return true;
  }

  public static String getReceivedMessage() {
    return Messages.getMessage("checkupdatedia.in.update.received");
  }
}
