package sytaza;

import java.util.Collection;

/**
 * RCommand server interface
 */
public interface CommandServer {

  /**
   * Return the connections.
   * 
   * @return all connections.
   */
  Collection getConnections();

  /**
   * Add a listener to handle a board command
   * 
   * @param listener
   *          triggered when a command is received
   */
  void registerListener(CommandListener listener);

  /**
   * Add a new incoming connection.
   * 
   * @param connection
   *          the new incoming connection to add to the context
   */
  void addConnection(Connection connection);
  
  /**
   * For all connections : close connection.
   */
  void closeAll();
  
}
