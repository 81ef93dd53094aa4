/*
 * Writes frames with one StreamConnection and reads them back with another over a 64 KiB pipe,
 * covering the tagged argument types, skipping unread arguments with finishCommand, and reading
 * once the writer is closed. Every write ends before the first read, so the pipe buffer must hold
 * all frames of a test.
 */
package sytaza;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/**
 * The wire format, written by one end and read by the other over a pipe.
 */
public class StreamConnectionTest {

  private StreamConnection writer;

  private StreamConnection reader;

  @Before
  public void connect()
    throws IOException {
    final PipedInputStream pipe = new PipedInputStream(65536);
    this.writer = new StreamConnection(new ByteArrayInputStream(new byte[0]),
        new PipedOutputStream(pipe));
    this.reader = new StreamConnection(pipe, new ByteArrayOutputStream());
  }

  @Test
  public void argumentsAreReadBackInOrder()
    throws IOException {
    this.writer.writeCommand("install");
    this.writer.writeString("hello");
    this.writer.writeInt(-7);
    this.writer.writeStream(new ByteArrayInputStream(new byte[] {
        1, 2, 3
    }));
    this.writer.flush();

    assertEquals("install", this.reader.readCommand());
    final List arguments = this.reader.readArguments();
    // readArguments gives an Integer for the 'I' tag and a byte[] for 'B'; List.equals would
    // compare arrays by identity, so the bytes are checked apart.
    assertEquals(Arrays.asList("hello", Integer.valueOf(-7)), arguments.subList(0, 2));
    assertArrayEquals(new byte[] {
        1, 2, 3
    }, (byte[]) arguments.get(2));
    assertEquals(3, arguments.size());
  }

  @Test
  public void finishCommandSkipsWhatWasNotRead()
    throws IOException {
    this.writer.writeCommand("failed");
    this.writer.writeString("boom");
    this.writer.writeInt(5);
    this.writer.flush();
    this.writer.writeCommand("next");
    this.writer.writeString("whole");
    this.writer.flush();

    assertEquals("failed", this.reader.readCommand());
    // Only the first argument is read; the int 5 stays unread in the frame.
    assertEquals("boom", this.reader.readErrorMessage());
    // Closing the body skips the unread int, so the next readInt starts exactly at the length of
    // the "next" frame.
    this.reader.finishCommand();
    assertEquals("next", this.reader.readCommand());
    assertEquals(Arrays.asList("whole"), this.reader.readArguments());
  }

  @Test(expected = IOException.class)
  public void readCommandIsNullOnceTheOtherEndCloses()
    throws IOException {
    // With the writer closed, readInt meets end of stream, so readCommand returns null and leaves
    // no current command, and readArguments then throws the expected IOException.
    this.writer.close();
    assertNull(this.reader.readCommand());
    this.reader.readArguments();
  }

}
