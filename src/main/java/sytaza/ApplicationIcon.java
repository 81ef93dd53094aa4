package sytaza;

import java.io.IOException;
import java.io.InputStream;

/**
 * An icon sent to the board with an application
 */
public interface ApplicationIcon {

  /**
   * @return the icon name
   */
  String getName();

  /**
   * Open a new stream on the icon bytes; the caller owns it and must close it.
   * 
   * @return the icon bytes
   * @throws IOException
   *           if the icon cannot be read
   */
  InputStream openStream()
    throws IOException;

  /**
   * @return the icon width in pixels
   */
  int getWidth();

  /**
   * @return the icon height in pixels
   */
  int getHeight();

}
