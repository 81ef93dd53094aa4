package sytaza;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

import javax.imageio.ImageIO;

import com.fenreren.product.Product;

/**
 * Defines a deployer that use RCommands to communicate with the board.
 */
public abstract class RCommandDeployer
    extends Product {

  /**
   * Runs one deployment: open a connection, read the manifest, install the application, then start
   * it.
   */
  @Override
  public final void execute() {
    CommandServer server = null;

    final DeploymentOptions opt = (DeploymentOptions) getOptions();
    // The name is checked first because the install and start commands both need it; report code 5
    // selects the matching message.
    if (opt.getApplicationName() == null) {
      // report the missing application name
      final DeploymentReport report = new DeploymentReport();
      report.code = 5;
      report.arguments = new String[0];
      this.reporter.report(null, null, report);
      return;
    }

    try {
      // The server exists before any connection, so the finally block can close whatever was
      // added.
      server = new DefaultCommandServer();

      final Connection connection;
      // A connection failure is reported with code 1. The return still passes through the finally
      // block, which closes an empty server.
      try {
        connection = opt.createConnection();
      } catch (final IOException e) {
        final DeploymentReport report = new DeploymentReport();
        report.code = 1;
        report.arguments = new String[] {
            e.getMessage()
        };
        this.reporter.report(null, null, report);
        return;
      }

      // Without a readable manifest the deployment still goes on, and getAttribute falls back to
      // defaults for every value.
      final String dir = opt.getApplicationDir();
      Attributes atts = null;

      try {
        try (final FileInputStream finput = new FileInputStream(dir
            + "/META-INF/MANIFEST.MF")) {
          final Manifest manifest = new Manifest(finput);
          atts = manifest.getMainAttributes();
        }
      } catch (final IOException e) {
        this.reporter.report(null, null,
            new DeploymentReport().warning("Could not read MANIFEST.MF, use default information"));
      }

      try {
        // The listener is registered before addConnection starts the reader thread, so a reply
        // cannot arrive before its handler exists.
        final InstallCommand inst =
            new InstallCommand(server, opt.getTimeout());
        server.addConnection(connection);

        // The application file is opened only after the connection is added. A missing file is
        // reported through the FileNotFoundException branch below.
        try (final FileInputStream finput =
            new FileInputStream(opt.getApplicationFile())) {
          inst.install(opt.getApplicationName(), opt.getApplicationName(),
              getAttribute(atts, "Application-Version", "0.0.0"),
              getAttribute(atts, "Application-Description",
                  "No description available"),
              loadIcons(atts, dir),
              finput);
        }

        // StartCommand runs only after install returns without an exception, that is, after the
        // board has answered success.
        final StartCommand start =
            new StartCommand(server, opt.getTimeout());
        start.start(opt.getApplicationName());

      } catch (final FileNotFoundException e) {
        // This branch must stay ahead of the IOException branch because FileNotFoundException is a
        // subclass of IOException.
        this.reporter.report(null, null,
            new DeploymentReport().fileError(e.getMessage()));

      } catch (final IOException e) {
        this.reporter.report(null, null,
            new DeploymentReport().boardError(e.getMessage()));

      } catch (final BoardTimeoutException e) {
        this.reporter.report(
            null,
            null,
            new DeploymentReport()
                .boardError("Board response timeout--" + opt.getTimeout()
                    + "ms"));

      } catch (final InterruptedException e) {
        // The interrupt flag is restored and no report is made.
        Thread.currentThread().interrupt();
      }
    } finally {
      // Closing all connections stops every reader thread, so none outlives this call.
      if (server != null) {
        server.closeAll();
      }
    }
  }

  /**
   * Return the icons
   * 
   * @param atts
   *          the manifest
   * @param dir
   *          the application dir
   * @return the list of icons
   */
  private ApplicationIcon[] loadIcons(final Attributes atts, final String dir) {
    // Icons are optional. With no icons directory attribute, or no application directory, an empty
    // array is sent.
    final String iconsDirName =
        getAttribute(atts, "Application-IconsDirectory", null);
    if (iconsDirName == null || dir == null) {
      return new ApplicationIcon[0];
    }
    // Icons are looked up in <dir>/bin/<Application-IconsDirectory>.
    final File iconsDir =
        new File(dir + File.separator + "bin" + File.separator + iconsDirName);
    final File[] iconFiles;
    if (iconsDir.isDirectory()) {
      iconFiles = iconsDir.listFiles();
    } else {
      // not a directory, do nothing
      iconFiles = new File[] {
        
        };
    }
    final List icons = new ArrayList();
    // Every file in the directory is treated as an image. A file that fails to read, or is no
    // readable image, produces a warning and is skipped, and the deployment continues.
    for (final File f : iconFiles) {
      try {
        // Width and height come from the decoded image, not from the manifest.
        final BufferedImage img = ImageIO.read(f);
        if (img == null) {
          throw new IOException("Not a readable image: " + f.getName());
        }
        icons.add(new FileApplicationIcon(this, f.getName(), f
            .getAbsolutePath(), img.getHeight(),
            img.getWidth()));
      } catch (final IOException e) {
        this.reporter.report(null, null,
            new DeploymentReport().warning(e.getMessage()));
      }
    }

    return (ApplicationIcon[]) icons.toArray(
        new ApplicationIcon[icons.size()]);
  }

  /**
   * Get attribute att in manifest atts
   * 
   * @param atts
   *          the manifest exploded as Attributes object
   * @param att
   *          the attribute name
   * @param defaultValue
   *          the value to return if att is not in manifest
   * @return the att value if defined, else defaultValue
   */
  private static String getAttribute(final Attributes atts,
      final String att,
      final String defaultValue) {
    if (atts == null) {
      return defaultValue;
    } else {
      final String value = atts.getValue(att);
      if (value == null) {
        return defaultValue;
      } else {
        return value;
      }
    }
  }
}
