/*
 * Adds -host and -port to the shared deployment options and, when the deployer asks for a
 * connection, opens a TCP socket to them and wraps it in a SocketConnection.
 */
package com.fenreren.tools.admin.localdeploy.socket;

import java.io.IOException;
import java.net.Socket;

import sytaza.Connection;
import sytaza.DeploymentOptions;

/**
 * Options of the socket deployer
 */
public final class SocketDeploymentOptions extends DeploymentOptions {

  private String host;

  private int port;

  @Override
  public final boolean parseOption(String option, String argument) {
    // The base options are tried first, so -file, -name and -timeout never reach the host and port
    // checks.
    if (super.parseOption(option, argument)) {
      return true;
    }

    if (option.equals("-host")) {
      setHost(argument);
      return true;
    } else if (option.equals("-port")) {
      setPort(argument);
      return true;
    } else {
      return super.parseOption(option, argument);
    }
  }

  public final void setHost(String host) {
    this.host = host.trim();
  }

  public final void setPort(String port) {
    // The value is trimmed first, so " 4000 " gives 4000. A non-numeric value throws
    // NumberFormatException.
    this.port = Integer.parseInt(port.trim());
  }

  @Override
  public final Connection createConnection()
    throws IOException {
    // Both host and port must be set beforehand. A host never set stays null, which Socket
    // resolves to the loopback address.
    return new SocketConnection(new Socket(this.host, this.port));
  }

  @Override
  public final String toString() {
    return getApplicationFile() + " " + this.host + " " + this.port;
  }

}
