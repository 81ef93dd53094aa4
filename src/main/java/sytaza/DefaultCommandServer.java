package sytaza;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * RCommand server
 */
public class DefaultCommandServer
  implements
    CommandServer {

  private final HashMap listeners = new HashMap();

  /**
   * The connections, each with its associated reader
   */
  private final Map readers = new HashMap();

  /**
   * Because allowDuplicates is set to false, each command name may map to only one listener.
   */
  private final boolean allowDuplicates;

  private DefaultCommandServer(final boolean allowDuplicates) {
    this.allowDuplicates = false;
  }

  public DefaultCommandServer() {
    this(false);
  }

  /** Register all commands handle by the listener at once. */
  @Override
  public final void registerListener(final CommandListener listener) {
    // Names are checked one at a time. A duplicate found after the first name has been added
    // leaves the earlier names registered before the exception.
    for (final String name : listener.getCommandNames()) {
      if (!this.allowDuplicates && this.listeners.containsKey(name)) {
        throw new IllegalStateException("Duplicate listener for " + name);
      }

      this.listeners.put(name, listener);
    }
  }

  /**
   * Returns null for a command with no registered listener.
   */
  protected final CommandListener getListener(final String command) {
    return (CommandListener) this.listeners.get(command);
  }

  @Override
  public final void addConnection(final Connection connection) {
    this.startReader(connection, "unknown", null);
  }

  /**
   * Adds connection information to a new rcommand connection. Launch this
   * connection.
   * 
   * @param connection
   *          the new incoming connection to add to the context
   * @param hostname
   *          the connection hostname or ip
   * @param info
   *          the connection information; can be null
   */
  private synchronized void startReader(final Connection connection,
      final String hostname,
      final ReaderContext info) {
    // The connection is mapped to its reader so that removeConnection and closeAll can stop the
    // right thread.
    final ConnectionReader reader = new ConnectionReader(this, connection, info);
    this.readers.put(connection, reader);

    // Each connection gets its own reading thread; addConnection names it "Rcommand unknown".
    final Thread t = new Thread(reader);
    t.setName("Rcommand " + hostname);
    t.start();

  }

  /**
   * Stopping the reader also closes the connection. A connection that is not registered is
   * ignored.
   */
  public final synchronized void removeConnection(final Connection connection) {
    final ConnectionReader reader = (ConnectionReader) this.readers.remove(connection);
    if (reader != null) {
      reader.stop();
    }
  }

  /**
   * Each reader is stopped, which closes its connection, before the map is cleared.
   */
  @Override
  public final synchronized void closeAll() {
    for (final ConnectionReader reader: (Collection<ConnectionReader>) this.readers.values()) {
      if (reader != null) {
        reader.stop();
      }
    }
    this.readers.clear();
  }

  /**
   * Returns the map's live key set, so later adds and removals show through it.
   */
  @Override
  public final Collection getConnections() {
    return this.readers.keySet();
  }

}
