/*
 * Icon backed by a file path. RCommandDeployer reads each image once to get its width and height
 * and builds this icon, and InstallCommand later calls openStream to send the bytes.
 */
package sytaza;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * Default implementation for {@link ApplicationIcon}
 */
final class FileApplicationIcon
  implements
    ApplicationIcon {

  private final String path;

  private final String name;

  private final int height;

  private final int width;

  FileApplicationIcon(final RCommandDeployer deployer,
      final String name,
      final String path,
      final int height,
      final int width) {
    this.name = name;
    this.path = path;
    this.height = height;
    this.width = width;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final String getName() {
    return this.name;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final InputStream openStream()
    throws FileNotFoundException {
    // Each call opens a new stream on the path, so the file is read again at send time. A file
    // removed since it was measured gives FileNotFoundException here.
    return new FileInputStream(this.path);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final int getHeight() {
    return this.height;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final int getWidth() {
    return this.width;
  }

}
