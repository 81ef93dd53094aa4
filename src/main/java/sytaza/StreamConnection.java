package sytaza;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * RCommand connection over a pair of streams. A command travels as one frame: a 4-byte
 * big-endian length N, then N bytes of body. The body is the command name, then each argument
 * with a one-byte tag: 'S' and a UTF string, 'I' and a 4-byte int, 'B' and a 4-byte length and
 * the bytes.
 */
public class StreamConnection
    implements
    Connection {

  private final DataInputStream in;

  private final DataOutputStream out;

  /** The body of the command being written */
  private final ByteArrayOutputStream body = new ByteArrayOutputStream();

  private final DataOutputStream bodyOut = new DataOutputStream(this.body);

  /** The body of the command being read, or null */
  private DataInputStream command;

  public StreamConnection(final InputStream in, final OutputStream out) {
    this.in = new DataInputStream(new BufferedInputStream(in));
    this.out = new DataOutputStream(new BufferedOutputStream(out));
  }

  /**
   * Starts a new command body in memory.
   */
  @Override
  public final void writeCommand(final String command) {
    this.body.reset();
    try {
      this.bodyOut.writeUTF(command);
    } catch (final IOException e) {
      e.printStackTrace();
    }
  }

  @Override
  public final void writeString(final String arg) {
    try {
      this.bodyOut.writeByte('S');
      this.bodyOut.writeUTF(arg);
    } catch (final IOException e) {
      e.printStackTrace();
    }
  }

  @Override
  public final void writeInt(final int arg) {
    try {
      this.bodyOut.writeByte('I');
      this.bodyOut.writeInt(arg);
    } catch (final IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * Copies the stream to its end, then closes it.
   */
  @Override
  public final void writeStream(final InputStream arg) {
    try (final InputStream input = arg) {
      final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      final byte[] buffer = new byte[LimitedInputStream.CHUNK_SIZE];
      for (int n = input.read(buffer); n != -1; n = input.read(buffer)) {
        bytes.write(buffer, 0, n);
      }
      this.bodyOut.writeByte('B');
      this.bodyOut.writeInt(bytes.size());
      bytes.writeTo(this.bodyOut);
    } catch (final IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * Sends the command as one frame.
   */
  @Override
  public final void flush() {
    try {
      this.out.writeInt(this.body.size());
      this.body.writeTo(this.out);
      this.out.flush();
    } catch (final IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * @return the next command name, or null at the end of the stream or on an I/O error
   */
  @Override
  public final String readCommand() {
    this.command = null;
    try {
      final int length = this.in.readInt();
      this.command = new DataInputStream(new LimitedInputStream(this.in, length));
      return this.command.readUTF();
    } catch (final IOException e) {
      return null;
    }
  }

  @Override
  public final String readErrorMessage()
    throws IOException {
    final Object message = readArgument();
    if (!(message instanceof String)) {
      throw new IOException("Not an error message: " + message);
    }
    return (String) message;
  }

  /**
   * Closing the current command drains what was not read.
   */
  @Override
  public final void finishCommand()
    throws IOException {
    if (this.command != null) {
      this.command.close();
      this.command = null;
    }
  }

  /**
   * @return the current command's remaining arguments, as String, Integer and byte[]
   */
  @Override
  public final List readArguments()
    throws IOException {
    final List arguments = new ArrayList();
    while (currentCommand().available() > 0) {
      arguments.add(readArgument());
    }
    return arguments;
  }

  /**
   * Read the next argument of the current command.
   */
  private Object readArgument()
    throws IOException {
    final DataInputStream input = currentCommand();
    final int tag = input.read();
    if (tag == 'S') {
      return input.readUTF();
    } else if (tag == 'I') {
      return Integer.valueOf(input.readInt());
    } else if (tag == 'B') {
      final byte[] bytes = new byte[input.readInt()];
      input.readFully(bytes);
      return bytes;
    } else {
      throw new IOException("Unknown argument tag: " + tag);
    }
  }

  /**
   * @return the body of the command being read
   * @throws IOException
   *           if no command is being read
   */
  private DataInputStream currentCommand()
    throws IOException {
    if (this.command == null) {
      throw new IOException("No command is being read");
    }
    return this.command;
  }

  /**
   * Closes both streams, printing a failure.
   */
  @Override
  public void close() {
    try (final InputStream input = this.in; final OutputStream output = this.out) {
      // both are closed on leaving
    } catch (final IOException e) {
      e.printStackTrace();
    }
  }

}
