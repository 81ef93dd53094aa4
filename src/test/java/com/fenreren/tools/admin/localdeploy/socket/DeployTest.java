/*
 * Drives SocketDeployer end to end against one Board that listens on a free loopback port for the
 * whole class, once through Product.run as on the command line and once through the deploy target
 * of example/build.xml. Each test checks the result in up to three places: the exit code and text
 * printed on System.err, what Ant logged or the BuildException it threw, and the lines the Board
 * printed for each install and start. Every test uses its own application name because the Board
 * keeps its lines and installed applications across tests, so line() and the "started" checks must
 * not match another test's work.
 */
package com.fenreren.tools.admin.localdeploy.socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.DefaultLogger;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import board.Board;

/**
 * Deployments to the board stand-in through both starts: the command line and example/build.xml.
 */
public class DeployTest {

  /**
   * Shared by every test and never stopped, so its lines pile up over the whole run.
   */
  private static Board board;

  @Rule
  public final TemporaryFolder folder = new TemporaryFolder();

  @BeforeClass
  public static void startBoard()
    throws IOException {
    // Port 0 lets the server socket take any free port; tests read it back through getPort().
    board = new Board(0);
    // run() loops on accept and never returns, so it needs a thread of its own.
    new Thread(board).start();
  }

  @Test
  public void antDeploysTheApplicationWithItsManifestAndIcons()
    throws IOException {
    // The manifest gives version 2.1.0 and the description; app.bin holds 5 zero bytes, hence "5
    // bytes" in the expected line.
    final File dir = application("Application-Version: 2.1.0\n"
        + "Application-Description: Made by the test\n", new byte[5]);
    // The byte count after "(" depends on the PNG encoder, so only name and width x height, 8x4
    // and 16x16 here, are checked.
    ImageIO.write(new BufferedImage(8, 4, BufferedImage.TYPE_INT_RGB), "png",
        new File(dir, "bin/icons/wide.png"));
    ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "png",
        new File(dir, "bin/icons/square.png"));

    ant(dir, "antapp");

    // line() gives "" when nothing matches, so a missing install fails the startsWith check and
    // shows an empty message.
    final String installed = line("installed antapp ");
    assertTrue(installed, installed.startsWith(
        "installed antapp version 2.1.0 \"Made by the test\" 5 bytes, icons: "));
    assertTrue(installed, installed.contains("wide.png 8x4 ("));
    assertTrue(installed, installed.contains("square.png 16x16 ("));
    assertTrue(board.getLines().contains("started antapp"));
  }

  @Test
  public void commandLineInstallsAndStarts() {
    // No manifest sits beside hello.bin, so the deployer only warns; a warning never sets the
    // failed flag in run(), so the exit code stays 0.
    final String err = run(0, "-name", "cliapp", "-file", "example/app/hello.bin", "-host",
        "localhost", "-port", String.valueOf(board.getPort()), "-timeout", "5000");

    // The warning is the only text on System.err; trim drops the line end added by println.
    assertEquals("warning: Cannot open file: [Could not read MANIFEST.MF, use default "
        + "information].", err.trim());
    // Without a manifest the installed line shows version 0.0.0, the default description and 12
    // bytes; with an icon count of 0 the Board appends nothing after "icons:".
    assertEquals("installed cliapp version 0.0.0 \"No description available\" 12 bytes, icons:",
        line("installed cliapp "));
    assertTrue(board.getLines().contains("started cliapp"));
  }

  @Test
  public void failuresAreReported()
    throws IOException {
    final String port = String.valueOf(board.getPort());
    // Without -name the deployer reports an error, which sets the failed flag and gives exit code
    // 1.
    assertTrue(run(1, "-file", "example/app/hello.bin", "-port", port)
        .contains("error: The application name is not set."));

    // Opening then closing a server socket yields a loopback port with nothing listening, so the
    // connection is refused.
    final ServerSocket closed = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
    closed.close();
    assertTrue(run(1, "-name", "x", "-file", "example/app/hello.bin", "-host", "localhost",
        "-port", String.valueOf(closed.getLocalPort())).contains(
            "error: Cannot open a connection to the board: [Connection refused]."));

    assertTrue(run(1, "-name", "x", "-file", "nosuch.bin", "-host", "localhost", "-port", port)
        .contains("error: Cannot open file: [nosuch.bin"));

    // This socket is never accepted from, so the deployer gets no reply and its 300 ms wait
    // expires; the message carries that number.
    try (final ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
      assertTrue(run(1, "-name", "x", "-file", "example/app/hello.bin", "-host", "localhost",
          "-port", String.valueOf(silent.getLocalPort()), "-timeout", "300").contains(
              "error: Board error: [Board response timeout--300ms]."));
    }

    // run() parses every pair before executing, so the unknown -bogus option returns 2 before any
    // connection is made and the Board never starts optapp.
    assertTrue(run(2, "-name", "optapp", "-file", "example/app/hello.bin", "-host", "localhost",
        "-port", port, "-bogus", "x").startsWith("usage:"));
    assertFalse(board.getLines().contains("started optapp"));
  }

  @Test
  public void antFailsWhenTheBoardRefusesAnEmptyApplication()
    throws IOException {
    try {
      // Zero application bytes make Board.install answer with an error; ProductTask keeps it as
      // firstError and throws a BuildException with its message once the product returns.
      ant(application("", new byte[0]), "emptyapp");
      fail("deployed");
    } catch (final BuildException e) {
      assertEquals("Board error: [Empty application: emptyapp].", e.getMessage());
    }
  }

  @Test
  public void unreadableIconsAreWarningsAndTheDeploymentGoesOn()
    throws IOException {
    final File dir = application("", new byte[3]);
    Files.write(new File(dir, "bin/icons/bad.png").toPath(), new byte[] {
        (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n', 0, 0, 0, 13, 'I', 'H', 'D', 'R'
    });
    Files.write(new File(dir, "bin/icons/notes.txt").toPath(), "no image".getBytes("UTF-8"));

    // Neither icon can be read as an image: both must show up as warnings, and because warnings
    // never set firstError the build still succeeds and the application starts.
    final String log = ant(dir, "iconapp");

    assertTrue(log, log.contains("[socketdeploy] Cannot open file: ["));
    assertTrue(log, log.contains("Not a readable image: notes.txt"));
    assertTrue(board.getLines().contains("started iconapp"));
  }

  /**
   * Make an application directory: a manifest with the given attributes and an icons directory,
   * and app.bin holding the bytes.
   */
  private File application(final String attributes, final byte[] bytes)
    throws IOException {
    // Each call gets a new folder from the rule, removed after the test.
    final File dir = this.folder.newFolder();
    new File(dir, "META-INF").mkdir();
    new File(dir, "bin/icons").mkdirs();
    // Attributes must end with "\n" like the fixed lines; every application declares an icons
    // directory, and the icons themselves are written under bin/icons.
    Files.write(new File(dir, "META-INF/MANIFEST.MF").toPath(), ("Manifest-Version: 1.0\n"
        + attributes + "Application-IconsDirectory: icons\n").getBytes("UTF-8"));
    Files.write(new File(dir, "app.bin").toPath(), bytes);
    return dir;
  }

  /**
   * Run example/build.xml's deploy target for the application in dir.
   * 
   * @return what Ant logged
   */
  private static String ant(final File dir, final String name) {
    // Both logger streams share one buffer, so the returned text holds warnings and errors
    // together; MSG_INFO lets MSG_WARN and MSG_ERR messages through.
    final ByteArrayOutputStream log = new ByteArrayOutputStream();
    final DefaultLogger logger = new DefaultLogger();
    logger.setOutputPrintStream(new PrintStream(log, true));
    logger.setErrorPrintStream(new PrintStream(log, true));
    logger.setMessageOutputLevel(Project.MSG_INFO);
    final Project project = new Project();
    project.addBuildListener(logger);
    // User properties are set before configureProject so the build file sees them when it is
    // parsed.
    project.setUserProperty("app.dir", dir.getPath());
    project.setUserProperty("app.file", new File(dir, "app.bin").getPath());
    project.setUserProperty("app.name", name);
    project.setUserProperty("board.port", String.valueOf(board.getPort()));
    project.init();
    ProjectHelper.configureProject(project, new File("example/build.xml"));
    // A BuildException from the task leaves executeTarget and reaches the caller.
    project.executeTarget("deploy");
    return log.toString();
  }

  /**
   * Run the command line, check its exit code.
   * 
   * @return what it printed on System.err
   */
  private static String run(final int code, final String... args) {
    // run() prints its reports on System.err, so it is swapped for a buffer and restored in
    // finally, even when the exit code assertion fails.
    final PrintStream err = System.err;
    final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    System.setErr(new PrintStream(printed, true));
    try {
      assertEquals(code, new SocketDeployer().run(args));
    } finally {
      System.setErr(err);
    }
    return printed.toString();
  }

  /**
   * @return the board line that starts with the prefix
   */
  private static String line(final String prefix) {
    // toArray copies the synchronized list at once, so lines the Board thread adds meanwhile
    // cannot disturb the loop.
    for (final Object line : board.getLines().toArray()) {
      if (((String) line).startsWith(prefix)) {
        return (String) line;
      }
    }
    return "";
  }

}
