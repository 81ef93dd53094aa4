package sytaza;

import java.io.InputStream;

/**
 * Rcommand Connection interface
 */
public interface CommandOutput {

  /**
   * Write the next command name.
   * 
   * @param command
   *          the command name, model <code>command</code>
   */
  void writeCommand(String command);
  
  /**
   * The board reads values in the order they are written, so callers must keep each command's
   * sequence fixed.
   */
  void writeString(String arg);
  
  void writeInt(int arg);
  
  void writeStream(InputStream arg);
  
  /**
   * Flush sent command or parameter.
   */
  void flush();

}
