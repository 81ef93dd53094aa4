/*
 * Checks that LimitedInputStream shows only the next count bytes of its source and that closing it
 * skips what is left of that block, which is how StreamConnection.finishCommand drops unread
 * arguments.
 */
package sytaza;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.junit.Test;

public class LimitedInputStreamTest {

  private final ByteArrayInputStream source = new ByteArrayInputStream(new byte[] {
      1, 2, 3, 4, 5, 6
  });

  @Test
  public void readStopsAtTheLimit()
    throws IOException {
    final LimitedInputStream block = new LimitedInputStream(this.source, 4);
    assertEquals(1, block.read());
    // One of the four bytes is already read, so only 3 come back although 10 were asked for.
    assertEquals(3, block.read(new byte[10], 0, 10));
    assertEquals(-1, block.read());
    assertEquals(0, block.available());
  }

  @Test
  public void closeLeavesTheSourceJustAfterTheBlock()
    throws IOException {
    final LimitedInputStream block = new LimitedInputStream(this.source, 4);
    block.read();
    block.close();
    // Closing after one byte skipped bytes 2 to 4, so the source goes on at 5.
    assertEquals(5, this.source.read());
  }

  @Test
  public void zeroCountGivesAnEmptyStream()
    throws IOException {
    final LimitedInputStream block = new LimitedInputStream(this.source, 0);
    assertEquals(-1, block.read());
    block.close();
    assertEquals(1, this.source.read());
  }

}
