/*
 * Report for deployment problems. The code picks the template in ErrorMessages.messages, and the
 * arguments carry the detail text.
 */
package sytaza;

/**
 * Default implementation for {@link Report}
 */
public final class DeploymentReport
    extends Report {

  /**
   * Only warning() sets this flag.
   */
  @SuppressWarnings("hiding")
  private boolean warning;

  @Override
  public final String[] getMessages() {
    return ErrorMessages.messages;
  }

  /**
   * Every report counts as an error unless warning() marked it.
   */
  @Override
  public final boolean isError() {
    if (this.warning) {
      return false;
    } else {
      return true;
    }
  }

  @Override
  public final boolean isWarning() {
    return this.warning;
  }

  public final Report fileError(final String err) {
    this.code = 2;
    this.arguments = new String[] {
        err
    };
    return this;
  }

  /** Returns a warning. */
  public final Report warning(final String err) {
    // A warning reuses code 2 and its argument, and is flagged so it is not counted as an error.
    this.fileError(err);
    this.warning = true;
    return this;
  }

  public final Report boardError(final String err) {
    this.code = 3;
    this.arguments = new String[] {
        err
    };
    return this;
  }

}
