package sytaza;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Thread reading command from an rcommand server
 */
final class ConnectionReader
    implements
    Runnable {

  /** The parent */
  private DefaultCommandServer manager;

  private final Connection channel;

  private volatile boolean running;

  private final ReaderContext context;

  /**
   * Default constructor
   * 
   * @param manager
   *          the server creating this reader
   * @param channel
   *          the connection to read
   * @param info
   *          can be null
   */
  public ConnectionReader(final DefaultCommandServer manager,
      final Connection channel,
      final ReaderContext info) {
    this.manager = manager;
    this.channel = channel;
    this.context = info;
    this.running = true;
  }

  /**
   * Reads commands until stopped or until the connection fails.
   */
  @Override
  public final void run() {
    final Connection in = this.channel;

    while (this.running) {
      try {
        final String command = in.readCommand();

        Logger.getLogger(DefaultCommandServer.class.getName()).finer(
            "Command received: " + command);

        final CommandListener listener = this.manager
            .getListener(command);

        // The same connection serves as both input and output for the listener.
        if (listener != null) {
          listener.handleCommand(in, in, command);

          in.finishCommand();
        } else {
          // The remaining arguments are still consumed so the stream stays aligned on the next
          // command.
          if (this.running) {
            final List arguments = in.readArguments();
            in.finishCommand();
            Logger.getLogger(DefaultCommandServer.class.getName()).severe("Command not managed: " +
                      command + ConnectionReader.formatArguments(arguments));
          }
          // else no message: it is a normal socket closing
        }
      } catch (final IllegalArgumentException e) {
        Logger.getLogger(DefaultCommandServer.class.getName()).log(Level.SEVERE, e.getMessage(), e);
        // the incoming command attempt has been consumed: accept another one
        try {
          in.finishCommand();
        } catch (final IOException e1) {
          // ok
        }
      } catch (final IOException e) {
        // this.running is to prevent closing by client
        if (this.running) {

          // The reader removes its own connection only when it was not stopped on purpose. After
          // stop() the connection is already closed.
          this.manager.removeConnection(
              this.channel);
        }

        return;
      }
    }
  }

  /**
   * Stop listening the connection
   */
  public final void stop() {
    // The flag is cleared before closing, so the IOException raised in run() by the close is
    // treated as a normal shutdown.
    this.running = false;
    this.channel.close();
  }

  /**
   * Formats the arguments for a log line, for example ("a", byte[3]) for a string and a byte
   * array.
   */
  private static String formatArguments(final List arguments) {
    final StringBuilder msgb = new StringBuilder("(");
    for (final Iterator arit = arguments.iterator(); arit.hasNext();) {
      final Object arg = arit.next();
      if (arg.getClass().isArray()) {
        final byte[] array = (byte[]) arg;
        msgb.append("byte[" + array.length + "], ");
      } else if (arg instanceof String) {
        msgb.append("\"").append(arg).append("\", ");
      } else {
        msgb.append(arg.toString()).append(", ");
      }
    }
    // The trailing ", " is removed only when at least one argument was appended; an empty list
    // gives "()".
    if (msgb.length() > 2) {
      msgb.delete(msgb.length() - 2, msgb.length());
    }
    msgb.append(')');
    return msgb.toString();
  }

}
