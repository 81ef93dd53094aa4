package sytaza;

import java.io.IOException;
import java.util.List;

/**
 * Rcommand Connection interface
 */
public interface Connection
    extends CommandOutput {

  /**
   * Read the next received command.
   * 
   * @return the next received command, model <code>command</code>
   */
  String readCommand();

  /**
   * Read error message sent by board.
   * 
   * @return the received error message
   * @throws IOException
   *           if an I/O error occurred
   */
  String readErrorMessage()
    throws IOException;

  /**
   * Ends the current command. The reader calls it after every command, handled or not, so the next
   * read starts on a command boundary.
   */
  void finishCommand()
    throws IOException;

  /**
   * Returns all parameters for the current command.
   * 
   * @return a list of the arguments
   * @throws IOException
   *           if an I/O error occurred
   */
  List readArguments()
    throws IOException;

  /**
   * Closes the connection.
   */
  void close();

}
