/*
 * Asks the board to start a named application with start_application and waits for the reply. Its
 * reply names differ from InstallCommand's, so both can be registered on one server.
 */
package sytaza;

import java.io.IOException;

/**
 * Manage the starting of an application on the board
 */
public final class StartCommand
    extends ResponseCommandListener {

  public StartCommand(final CommandServer server,
      final long responseTimeoutMs) {
    super(server, responseTimeoutMs);
  }

  public final void start(final String applicationName)
    throws IOException, BoardTimeoutException, InterruptedException {
    final CommandOutput os =
        findConnection(StartCommand.COMMAND);

    os.writeCommand(StartCommand.COMMAND);
    os.writeString(applicationName);
    os.flush();
    
    // The reply must come within the timeout, or BoardTimeoutException is thrown.
    this.awaitResponse();
  }

  private static final String COMMAND = "start_application";

  @Override
  protected final String getSuccessCommand() {
    return COMMAND + "_success";
  }

  @Override
  protected final String getErrorCommand() {
    return COMMAND + "_error";
  }

}
