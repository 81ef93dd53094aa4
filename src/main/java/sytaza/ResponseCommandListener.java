package sytaza;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Common command listener for all the commands expecting a response from the
 * board;
 */
public abstract class ResponseCommandListener
    implements
    CommandListener {

  /** Board response */
  private String response;

  /** Waiting for board response */
  private boolean responseReceived;

  /** Response timeout */
  private final long timeoutMs;

  private final CommandServer server;

  /**
   * The constructor registers the listener with the server. A second instance of the same command
   * on one server therefore throws IllegalStateException.
   */
  private ResponseCommandListener(final CommandServer server, final long responseTimeoutMs,
      final boolean typed) {
    this.server = server;
    this.timeoutMs = responseTimeoutMs;
    this.server.registerListener(this);
  }

  public ResponseCommandListener(final CommandServer server, final long responseTimeoutMs) {
    this(server, responseTimeoutMs, true);
  }

  /**
   * Return the one and only one connection available. Throw an IOException if
   * none or more than one. A reply that came in after an earlier command timed
   * out is dropped, so the command about to be sent waits for its own.
   * 
   * @throws IOException
   *           if we have none connection or more than one
   * @param action
   *          information for the exception if any
   */
  protected final synchronized CommandOutput findConnection(final String action)
    throws IOException {
    this.responseReceived = false;
    final CommandOutput connection;
    final Collection cnx = this.server.getConnections();

    // Commands go to exactly one board, so both zero and several connections are rejected.
    if (cnx.size() == 0) {
      throw new IOException("No connection found");
    } else if (cnx.size() > 1) {
      throw new IOException("Multiple connections found");
    } else {
      connection = (CommandOutput) cnx.toArray(new CommandOutput[1])[0];
    }

    return connection;
  }

  /**
   * Both reply names route to this listener, for example "start_application_success" and
   * "start_application_error".
   */
  @Override
  public final String[] getCommandNames() {
    final List names = new ArrayList(2);
    names.add(getSuccessCommand());
    names.add(getErrorCommand());
    return (String[]) names.toArray(new String[names.size()]);
  }

  /**
   * Return the success command name.
   */
  protected abstract String getSuccessCommand();

  /**
   * Return the error command name.
   */
  protected abstract String getErrorCommand();

  /**
   * Waits up to timeoutMs for a reply, and skips the wait if a reply has already been signalled.
   */
  protected final synchronized void awaitResponse()
    throws IOException, BoardTimeoutException, InterruptedException {
    if (!this.responseReceived) {
      this.wait(this.timeoutMs);
    }
    if (!this.responseReceived) {
      throw new BoardTimeoutException("Timeout: no response after "
          + this.timeoutMs + "ms");
    }
    // The flag is reset so the next command on this listener waits for its own reply.
    this.responseReceived = false;
    // A non-null response holds the board's error text, which is turned into an IOException.
    if (this.response != null) {
      throw new IOException(this.response);
    }
  }

  /**
   * @param errorMessage
   *          the error message if any else null
   */
  private synchronized void signalResponse(final String errorMessage) {
    // Runs on the reader thread and wakes the thread blocked in awaitResponse.
    this.responseReceived = true;
    this.response = errorMessage;
    this.notify();
  }

  @Override
  public final void handleCommand(final Connection connection,
      final CommandOutput out,
      final String command) {
    if (command.equals(getSuccessCommand())) {
      this.signalResponse(null);

    } else if (command.equals(getErrorCommand())) {
      // An unreadable error text is replaced by a fixed message, so the waiting thread is woken in
      // every case.
      String error;
      try {
        error = connection.readErrorMessage();
      } catch (final IOException e) {
        error = "Unknow board error";
      }
      this.signalResponse(error);
    }
  }

}
