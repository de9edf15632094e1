/*
 * Asks a list of update servers, in order, whether a newer version exists, and records the outcome
 * in the inherited flags plus message lines and a download URL. execute builds one hashed query
 * string and requests "check" on each base URL until one gives a usable answer. An empty reply
 * means no update, and a first line starting with "error " records the error and moves on to the
 * next server. Otherwise every line but the last is a message line, and the last carries the
 * version and download parameters. Callers read the results through the getters after execute
 * returns.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class UpdateServiceCheck extends AbstractUpdateCheck {
  private static final Logger logger = Logger.getLogger(UpdateServiceCheck.class.getName());
  /**
   * Captures the value after the first "version=" up to the next ampersand or the end.
   * "a=1&version=2.3&b=4" yields "2.3", and "version=&x" yields an empty string.
   */
  private static final Pattern versionPattern = Pattern.compile("version=([^&]*)");
  /**
   * Base URLs; "check" or "download?" is appended directly to each one.
   */
  private String[] updateUrls;
  private List<String> messageLines = new ArrayList<>();
  private String downloadUrl;
  private String version;

  public UpdateServiceCheck(String[] updateUrls) {
    this.updateUrls = updateUrls;
  }


  @Override
  public void execute() throws UserCanceledException {
    String versionLine;
    // Resets the per-run results before the servers are asked.
    noUpdate = false;
    errorMessage = null;
    messageLines.clear();

    setProgressMessage(15, getDescription(), Messages.getMessage("checkupdatedia.in.searching.update.service"));

    boolean answered = false;
    // The timestamp is taken in the Europe/Berlin time zone and is part of both the hashed string
    // and the query parameters.
    final Calendar now = Calendar.getInstance(TimeZone.getTimeZone("Europe/Berlin"));
    String product = BuildInfo.getName();
    String installation = BuildInfo.getInstallation();
    String incarnation = BuildInfo.getIncarnation();
    String timestamp = Stuff.formatTimestamp(now.getTime());
    String myVersion = getInstalledVersion();
    // The HMAC covers version, product, installation, incarnation and timestamp joined by '#', in
    // that order. The query sends the same values, so changing one format without the other makes
    // them disagree.
    String hmac = HmacMd5.computeHmac("", MessageFormat.format("{0}#{1}#{2}#{3}#{4}", myVersion , product, installation, incarnation, timestamp));
    String urlAttrs = MessageFormat.format("?product={0}&version={1}&installation={2}&incarnation={3}&time={4}&hash={5}", product, myVersion , installation, incarnation, timestamp, hmac);

    // Stops at the first server that answered. Error replies, invalid URLs, missing resources and
    // network errors leave answered false, so the next server is tried.
    for (int i = 0; !answered && i < updateUrls.length; i++) {
      String updateUrl = updateUrls[i];
      int progressMonitorToSet = 15 + (int) ((i + 1) / (double) updateUrls.length);
      String checkUrl = updateUrl + "check" + urlAttrs;
      try {
        final URL url = new URL(checkUrl);
        List<String> lines = Stuff.readLines(url);
        if (lines.isEmpty()) {
          noUpdate = true;
          answered = true;
        } else if (lines.get(0).startsWith("error ")) {
          // Not marked as answered, so a later server may still answer, while this message stays
          // set.
          errorMessage = lines.get(0).substring("error ".length());
        } else {
          // Example: the reply lines "Fixes", "More speed", "version=2.3&f=x" give two message
          // lines and the version line "version=2.3&f=x".
          int lastIndex = lines.size()-1;
          for (int j = 0; j < lastIndex; j++) {
            messageLines.add(lines.get(j));
          }
          versionLine = lines.get(lastIndex);
          version = extractVersion(versionLine);
          // A last line without a version parameter is handled like an invalid URL by the handler
          // below.
          if (version == null)
            throw new MalformedURLException("no version parameter");
          // is the version acceptable?
          if (isVersionAcceptable(version)) {
            // A line with this prefix is kept whole as the download URL; any other line becomes
            // the query of the server's download address.
            if (versionLine.startsWith("MANUAL_DOWNLOAD:")) {
              downloadUrl = versionLine;
            } else {
              downloadUrl = updateUrls[i] + "download?" + versionLine;
            }
          } else {
            noUpdate = true;
          }
          answered = true;
        }

        setProgressMessage(progressMonitorToSet, getDescription(), Messages.getMessage("checkupdatedia.checking.version"));
      } catch (MalformedURLException e) {
        logger.log(Level.SEVERE, "Invalid update location URL", e);
        errorMessage = Messages.getMessage("checkupdatedia.er.invalid.url", updateUrls[i] + urlAttrs);
      } catch (FileNotFoundException e) {
        logger.log(Level.SEVERE, "file not found:" + e.getMessage());
        // A missing check resource counts as no update but does not stop the loop.
        noUpdate = true;
      } catch (IOException e) {
        logger.log(Level.SEVERE, "Error on reading from URL " + checkUrl, e);
        networkError = true;
        // The proxy hint is appended only when a proxy is enabled.
        String proxyMessage = "";
        if (Network.isProxyEnabled())
          proxyMessage = "\n\n" + Messages.getMessage("checkupdatedia.er.network.error.proxy");
        errorMessage = Messages.getMessage("checkupdatedia.er.network.error", e.getMessage() + proxyMessage);
      }
      // Checked after each server, so cancellation takes effect between requests.
      checkCancelled();
    }
  }

  /**
   * The base implementation accepts any version. An override that rejects a version turns the
   * reply into noUpdate.
   */
  protected boolean isVersionAcceptable(@NotNull String version) {
    return true;
  }

  @Nullable
  private String extractVersion(String versionLine) {
    final Matcher matcher = versionPattern.matcher(versionLine);
    if(matcher.find()){
      return matcher.group(1);
    } else {
      return null;
    }
  }

  @Override
  public List<String> getMessageLines() {
    return messageLines;
  }

  @Override
  public String getDownloadUrl() {
    return downloadUrl;
  }

  /**
   * Overridable source of the version sent to the server; it defaults to the build's own version.
   */
  protected String getInstalledVersion() {
    return BuildInfo.getVersion();
  }
}
