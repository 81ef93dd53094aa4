/*
 * Sends install_application_plus with the application metadata, icons and binary over the one
 * connection. It then blocks until the reader thread hands this listener the board's _success or
 * _error reply.
 */
package sytaza;

import java.io.IOException;
import java.io.InputStream;

/**
 * Installation manager
 */
public final class InstallCommand
    extends ResponseCommandListener {

  public InstallCommand(final CommandServer server,
      final long responseTimeoutMs) {
    super(server, responseTimeoutMs);
  }

  public final void install(final String applicationName,
      final String applicationPath,
      final String version,
      final String info,
      final ApplicationIcon[] icons,
      final InputStream suiteOrElfFile)
    throws IOException, BoardTimeoutException, InterruptedException {
    // Throws IOException unless exactly one connection exists, and clears any earlier reply first.
    final CommandOutput os =
        findConnection(InstallCommand.COMMAND);

    os.writeCommand(InstallCommand.COMMAND);
    os.writeString(applicationName);
    os.writeString(applicationPath);
    os.writeString(version);
    os.writeString(info);
    
    // The count comes before the icons so the receiver knows how many name, width, height and
    // stream groups follow. For example, two icons send 2 and then two groups.
    os.writeInt(icons.length);
    for (final ApplicationIcon icon : icons) {
      os.writeString(icon.getName());
      os.writeInt(icon.getWidth());
      os.writeInt(icon.getHeight());
      os.writeStream(icon.openStream());
    }

    os.writeStream(suiteOrElfFile);

    os.flush();
    
    // Throws BoardTimeoutException if no reply arrives in time, or IOException carrying the
    // board's error text.
    this.awaitResponse();
  }

  private static final String COMMAND = "install_application_plus";

  @Override
  protected final String getSuccessCommand() {
    return COMMAND + "_success";
  }

  @Override
  protected final String getErrorCommand() {
    return COMMAND + "_error";
  }

}
