/*
 * Stand-in for the board's RCommand server: no board exists here. It answers the deployer's
 * install_application_plus and start_application commands through the project's own RCommand
 * classes, keeping the installed applications in memory.
 * Start: java -cp target/classes stubs/board/Board.java [port]   (port 4000 by default)
 */
package board;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.fenreren.tools.admin.localdeploy.socket.SocketConnection;

import sytaza.CommandListener;
import sytaza.CommandOutput;
import sytaza.Connection;
import sytaza.DefaultCommandServer;

/**
 * Board stand-in: a loopback server socket whose connections are read by a DefaultCommandServer.
 */
public final class Board
    implements
    CommandListener, Runnable {

  private static final String INSTALL = "install_application_plus";

  private static final String START = "start_application";

  private final ServerSocket server;

  private final DefaultCommandServer commands = new DefaultCommandServer();

  /** Installed applications, by name */
  private final Map applications = Collections.synchronizedMap(new HashMap());

  /** Every line printed */
  private final List lines = Collections.synchronizedList(new ArrayList());

  /**
   * @param port
   *          the port to listen on, 0 for any free port
   */
  public Board(final int port)
    throws IOException {
    this.server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    this.commands.registerListener(this);
  }

  public static void main(final String[] args)
    throws IOException {
    final Board board = new Board(args.length > 0 ? Integer.parseInt(args[0]) : 4000);
    board.print("board listening on port " + board.getPort());
    board.run();
  }

  /**
   * Accepts connections until the process ends.
   */
  @Override
  public void run() {
    try {
      while (true) {
        this.commands.addConnection(new SocketConnection(this.server.accept()));
      }
    } catch (final IOException e) {
      e.printStackTrace();
    }
  }

  public int getPort() {
    return this.server.getLocalPort();
  }

  /**
   * @return every line printed so far
   */
  public List getLines() {
    return this.lines;
  }

  @Override
  public String[] getCommandNames() {
    return new String[] {
        INSTALL, START
    };
  }

  @Override
  public void handleCommand(final Connection in, final CommandOutput out, final String command) {
    try {
      final List args = in.readArguments();
      final String name = (String) args.get(0);
      final String error;
      if (command.equals(INSTALL)) {
        error = install(args);
      } else if (this.applications.containsKey(name)) {
        print("started " + name);
        error = null;
      } else {
        error = "Application not installed: " + name;
      }
      out.writeCommand(command + (error == null ? "_success" : "_error"));
      if (error != null) {
        out.writeString(error);
      }
      out.flush();
    } catch (final IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * Arguments: name, path, version, info, icon count, then per icon name, width, height and
   * bytes, then the application bytes.
   * 
   * @return the error text, or null when installed
   */
  private String install(final List args) {
    final String name = (String) args.get(0);
    final byte[] application = (byte[]) args.get(args.size() - 1);
    if (application.length == 0) {
      return "Empty application: " + name;
    }
    this.applications.put(name, application);
    final StringBuilder line = new StringBuilder("installed " + name + " version " + args.get(2)
        + " \"" + args.get(3) + "\" " + application.length + " bytes, icons:");
    final int icons = ((Integer) args.get(4)).intValue();
    for (int i = 0; i < icons; i++) {
      final int at = 5 + 4 * i;
      line.append(i == 0 ? " " : ", ").append(args.get(at)).append(' ').append(args.get(at + 1))
          .append('x').append(args.get(at + 2)).append(" (")
          .append(((byte[]) args.get(at + 3)).length).append(" bytes)");
    }
    print(line.toString());
    return null;
  }

  private void print(final String line) {
    System.out.println(line);
    this.lines.add(line);
  }

}
