/*
 * Holds the settings every deployer shares: application directory, file, name and response
 * timeout. It parses -file, -name and -timeout and leaves opening the board connection to
 * subclasses through createConnection. RCommandDeployer needs the name to be set, reads
 * META-INF/MANIFEST.MF and the icons under the directory, streams the file to the board, and uses
 * the timeout for each board response.
 */
package sytaza;

import java.io.IOException;

import com.fenreren.product.ProductOptions;

/**
 * Options for Java application deployer
 */
public abstract class DeploymentOptions
    extends ProductOptions {

  /**
   * The application directory name
   */
  private String applicationDir;

  /**
   * The application file name
   */
  private String applicationFile;

  /**
   * The name of the application
   */
  private String applicationName;

  @Override
  public boolean parseOption(final String option,
      final String argument) {
    if (super.parseOption(option, argument)) {
      return true;
    }

    // No command-line option sets the application directory; only setApplicationDir does.
    if (option.equals("-file")) {
      setApplicationFile(argument);
      return true;
    } else if (option.equals("-name")) {
      setApplicationName(argument);
      return true;
    } else if (option.equals("-timeout")) {
      setTimeout(argument);
      return true;
    } else {
      // Returning false lets a subclass try its own options.
      return false;
    }
  }

  public final void setApplicationDir(final String applicationDir) {
    this.applicationDir = applicationDir;
  }

  public final void setApplicationFile(final String applicationFile) {
    this.applicationFile = applicationFile;
  }

  public final String getApplicationDir() {
    return this.applicationDir;
  }

  public final String getApplicationFile() {
    return this.applicationFile;
  }

  public final void setApplicationName(final String applicationName) {
    this.applicationName = applicationName;
  }

  public final String getApplicationName() {
    return this.applicationName;
  }

  /**
   * The timeout is in milliseconds and is not trimmed. A non-numeric value throws
   * NumberFormatException.
   */
  public final void setTimeout(final String timeout) {
    this.timeout = Long.parseLong(timeout);
  }

  public final long getTimeout() {
    return this.timeout;
  }

  public abstract Connection createConnection()
    throws IOException;

  /**
   * The initializer runs at construction even though it sits after the methods. With
   * -Ddeploy.timeout=5000 the timeout is 5000, and when the property is absent or not a number it
   * is 60000. A timeout of 0 makes awaitResponse wait without limit.
   */
  private long timeout = Long.getLong("deploy.timeout", 60000L);

}
