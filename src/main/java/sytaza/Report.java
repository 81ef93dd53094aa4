package sytaza;

/**
 * A numbered report: the code selects a message whose \N marks take the arguments.
 */
public abstract class Report {

  /** Index of the message in {@link #getMessages()} */
  public int code;

  /** Values for the message's \0, \1, ... marks */
  public String[] arguments;

  /**
   * @return the table of messages, indexed by code
   */
  public abstract String[] getMessages();

  /**
   * @return true if the report is an error
   */
  public abstract boolean isError();

  /**
   * @return true if the report is a warning
   */
  public abstract boolean isWarning();

  /**
   * Return the message of this report's code with each \N replaced by arguments[N].
   * 
   * @return the message, for example "Board error: [Empty application: hello]."
   */
  public String getMessage() {
    String message = getMessages()[this.code];
    for (int i = 0; i < this.arguments.length; i++) {
      message = message.replace("\\" + i, String.valueOf(this.arguments[i]));
    }
    return message;
  }

}
