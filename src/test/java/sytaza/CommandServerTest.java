/*
 * Tests DefaultCommandServer, which reads each added connection and passes every command to the
 * listener registered for its name, and StartCommand, which sends a start and waits for the reply.
 * Connections are built on pipes: frames written on board reach the server's input, and what the
 * server sends goes to toBoard. Replies are also fed in by calling handleCommand directly with a
 * separate connection already holding one framed reply. closeAll runs after every test so no
 * connection outlives it.
 */
package sytaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

/**
 * DefaultCommandServer with its ConnectionReader threads, and the response listeners.
 */
public class CommandServerTest {

  /**
   * JUnit makes a new instance per test, so each test has its own server and its own listener
   * registrations.
   */
  private final DefaultCommandServer server = new DefaultCommandServer();

  /** The board's end of a connection added to the server */
  private StreamConnection board;

  @After
  public void close() {
    this.server.closeAll();
  }

  /**
   * Add a connection to the server; what is written on {@link #board} reaches it.
   */
  private void connect()
    throws IOException {
    connect(new ByteArrayOutputStream());
  }

  /**
   * Add a connection to the server whose commands are written to toBoard.
   */
  private void connect(final OutputStream toBoard)
    throws IOException {
    // The 64 KiB buffer lets the test write whole frames without waiting for the server to read
    // them.
    final PipedInputStream pipe = new PipedInputStream(65536);
    this.board = new StreamConnection(new ByteArrayInputStream(new byte[0]),
        new PipedOutputStream(pipe));
    this.server.addConnection(new StreamConnection(pipe, toBoard));
  }

  @Test
  public void commandWithoutListenerIsConsumed()
    throws Exception {
    // The listener runs on the server's reading side, so a queue passes its arguments, or the
    // failure, back to the test thread.
    final BlockingQueue received = new LinkedBlockingQueue();
    this.server.registerListener(new CommandListener() {
      @Override
      public String[] getCommandNames() {
        return new String[] {
            "known"
        };
      }

      @Override
      public void handleCommand(final Connection in, final CommandOutput out, final String command) {
        try {
          received.add(in.readArguments());
        } catch (final IOException e) {
          received.add(e);
        }
      }
    });
    connect();
    // No listener knows "unknown", so the server must skip its whole frame, argument included;
    // otherwise "known" would be read from the middle of it and the queue would not receive [1].
    this.board.writeCommand("unknown");
    this.board.writeString("skipped");
    this.board.flush();
    this.board.writeCommand("known");
    this.board.writeInt(1);
    this.board.flush();

    // The 5-second bound makes a lost command fail the test instead of hanging it.
    assertEquals(Arrays.asList(Integer.valueOf(1)), received.poll(5, TimeUnit.SECONDS));
  }

  @Test(expected = IllegalStateException.class)
  public void secondListenerForACommandIsRefused() {
    // Each StartCommand registers itself with the server, and a second registration for the same
    // command name is refused.
    new StartCommand(this.server, 100);
    new StartCommand(this.server, 100);
  }

  @Test
  public void responseListenerNeedsExactlyOneConnection()
    throws Exception {
    final StartCommand start = new StartCommand(this.server, 100);
    // Start needs a single connection to send on: none gives "No connection found", two give
    // "Multiple connections found".
    assertStartFails(start, "No connection found");
    connect();
    connect();
    assertStartFails(start, "Multiple connections found");
  }

  @Test
  public void errorReplyHandledBeforeTheWaitIsKept()
    throws Exception {
    final StartCommand start = new StartCommand(this.server, 100);
    final StreamConnection reply = reply("start_application_error");
    // the reader thread may handle the reply before start() begins to wait for it
    connect(new ByteArrayOutputStream() {
      @Override
      public void write(final byte[] command, final int offset, final int length) {
        start.handleCommand(reply, reply, reply.readCommand());
      }
    });

    assertStartFails(start, "Application not installed: hello");
  }

  @Test
  public void replyAfterATimeoutIsNotTakenByTheNextCommand()
    throws Exception {
    final StartCommand start = new StartCommand(this.server, 100);
    connect();
    for (int i = 0; i < 2; i++) {
      try {
        // Nothing answers, so start times out; the late success reply is then handled. On the
        // second pass start must time out again rather than take that stale reply, or fail() is
        // reached.
        start.start("hello");
        fail("start succeeded");
      } catch (final BoardTimeoutException e) {
        final StreamConnection reply = reply("start_application_success");
        start.handleCommand(reply, reply, reply.readCommand());
      }
    }
  }

  /**
   * Return a connection to read the given reply from.
   */
  private static StreamConnection reply(final String command)
    throws IOException {
    // The frame is built and flushed into the pipe first, so the returned connection's readCommand
    // finds it at once; the same object serves as both input and output of handleCommand.
    final PipedInputStream pipe = new PipedInputStream(65536);
    final StreamConnection out = new StreamConnection(new ByteArrayInputStream(new byte[0]),
        new PipedOutputStream(pipe));
    out.writeCommand(command);
    out.writeString("Application not installed: hello");
    out.flush();
    return new StreamConnection(pipe, new ByteArrayOutputStream());
  }

  private static void assertStartFails(final StartCommand start, final String message)
    throws Exception {
    try {
      start.start("hello");
      fail("start succeeded");
    } catch (final IOException e) {
      assertEquals(message, e.getMessage());
    }
  }

}
