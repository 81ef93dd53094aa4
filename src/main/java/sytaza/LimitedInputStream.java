package sytaza;

import java.io.IOException;
import java.io.InputStream;

/**
 * Manage a limited input stream
 */
public final class LimitedInputStream
    extends InputStream {

  /**
   * Reference to the wrapped stream
   */
  private final InputStream source;

  /**
   * Becomes true once the limit is reached or the source ends. After that, reads return -1 and
   * skips return 0.
   */
  private boolean finished;

  private int remaining;

  /**
   * Create an empty {@link LimitedInputStream}.
   */
  public LimitedInputStream() {
    this.finished = true;
    this.source = null;
  }

  /**
   * Create a new {@link LimitedInputStream} from the source stream. Provide
   * a byteCount number of bytes. The source stream is never closed.
   */
  public LimitedInputStream(final InputStream source, final int byteCount) {
    // A zero or negative count gives an empty stream that never touches the source.
    if (byteCount <= 0) {
      this.finished = true;
      this.source = null;
    } else {
      this.finished = false;
      this.source = source;
      this.remaining = byteCount;
    }
  }

  /**
   * Reports the bytes left in this block, not what the source has available.
   */
  public final int available() {
    if (this.finished) {
      return 0;
    } else {
      return this.remaining;
    }
  }

  /**
   * Close stream. Read all not read bytes.
   */
  public final void close()
    throws IOException {
    // Draining the unread bytes leaves the shared source positioned right after this block, and
    // the source itself stays open. For example, with a limit of 5000 and 1000 bytes already read,
    // close reads the remaining 4000 in reads of at most CHUNK_SIZE (default 2048, property
    // ej.rcommand.chunks.size).
    if (!this.finished) {
      final byte[] b = new byte[LimitedInputStream.CHUNK_SIZE];
      // read all buffer, send it to the void
      while (this.read(b) != -1) {
        // nothing to do
      }

      this.finished = true;
    }
  }

  public final synchronized void mark(final int readlimit) {
    // not supported
  }

  public final boolean markSupported() {
    return false;
  }

  /**
   * Read a byte from the stream.
   */
  @Override
  public final int read()
    throws IOException {
    if (this.finished) {
      return -1;
    }

    // Each byte read counts against the limit, and the stream finishes once the count hits zero.
    final int b = this.source.read();
    this.remaining--;

    if ((b == -1) || (this.remaining == 0)) {
      this.finished = true;
    }

    return b;
  }

  /**
   * Read bytes from stream. Read at most available number of bytes from stream.
   */
  @Override
  public final int read(final byte[] b,
      final int off,
      final int len)
    throws IOException {
    if (this.finished) {
      return -1;
    }

    // The request is capped at the bytes remaining. For example, with 10 remaining and a len of
    // 2048, at most 10 bytes are read.
    final int read = this.source.read(b, off, Math.min(
        this.remaining, len));
    this.remaining -= read;

    if ((read == -1) || (this.remaining == 0)) {
      this.finished = true;
    }

    return read;
  }

  /** Nothing happens */
  public final synchronized void reset() {
    // can not reset
  }

  /**
   * Skipping is also capped at the remaining count, so it never passes the end of the block.
   */
  @Override
  public final long skip(final long n)
    throws IOException {
    if (this.finished) {
      return 0;
    }

    final long skipped = this.source.skip(Math.min(
        this.remaining, n));
    this.remaining -= skipped;

    if (this.remaining == 0) {
      this.finished = true;
    }

    return skipped;
  }

  /**
   * Buffer size for {@link #close()}
   */

  static final int CHUNK_SIZE = Integer.getInteger(
      "ej.rcommand.chunks.size", 2048);

}
