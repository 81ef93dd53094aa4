package sytaza;

/**
 * Thrown when board not respond.
 */
public final class BoardTimeoutException
    extends Exception {

  public BoardTimeoutException() {

  }

  /**
   * The message carries the timeout in milliseconds, as built by ResponseCommandListener.
   */
  public BoardTimeoutException(final String message) {
    super(message);
  }

}
