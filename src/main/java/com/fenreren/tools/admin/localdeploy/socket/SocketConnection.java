/*
 * Wraps a connected socket as a stream connection whose close is idempotent and also closes the
 * socket after the streams.
 */
package com.fenreren.tools.admin.localdeploy.socket;

import java.io.IOException;
import java.net.Socket;

import sytaza.StreamConnection;

/**
 * Socket implementation of the RCommand interface
 */
public final class SocketConnection extends StreamConnection {

  private final Socket socket;

  private boolean closed;

  public SocketConnection(final Socket socket)
    throws IOException {
    super(socket.getInputStream(), socket.getOutputStream());
    this.socket = socket;
  }

  @Override
  public final void close() {
    // The flag makes repeated close calls no-ops. An IOException from the socket is printed, not
    // thrown, because close declares no checked exceptions.
    if (!this.closed) {
      this.closed = true;
      super.close();

      try {
        this.socket.close();
      } catch (final IOException e) {
        e.printStackTrace();
      }
    }
  }

}
