/*
 * Message templates indexed by report code: 1 connection failure, 2 file, 3 board, 5 missing name.
 * Every other slot is null.
 */
package sytaza;

/**
 * Errors messages definition.
 */
public final class ErrorMessages {

  /**
   * Table of error messages.
   */
  public static String[] messages = new String[100];

  static {
    messages[1] = "Cannot open a connection to the board: [\\0].";
    messages[2] = "Cannot open file: [\\0].";
    messages[3] = "Board error: [\\0].";
    messages[5] = "The application name is not set.";
  }

}
