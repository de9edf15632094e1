/*
 * Base for cancellable, single-step update checks. Subclasses set the package-visible result
 * fields during execute, and callers read them through the getters afterwards. Message lines and
 * the download URL default to null here.
 */
package SourceFile;

import java.util.List;

public abstract class AbstractUpdateCheck extends BackgroundAction {
  String errorMessage;
  boolean noUpdate;
  boolean networkError;

  @Override
  public String getDescription() {
    return Messages.getMessage("checkupdatedia.ti");
  }

  public String getErrorMessage() {
    return errorMessage;
  }

  @Override
  public int getStepCount() {
    return 1;
  }

  @Override
  public boolean isCancellable() {
    return true;
  }

  public boolean hasNoUpdate() {
    return noUpdate;
  }

  public boolean hasNetworkError() {
    return networkError;
  }

  public List<String> getMessageLines() {
    return null;
  }

  public String getDownloadUrl() {
    return null;
  }
}
