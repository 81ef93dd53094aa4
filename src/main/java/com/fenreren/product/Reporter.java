package com.fenreren.product;

import sytaza.Report;

/**
 * Receives the reports of a product
 */
public interface Reporter {

  /**
   * Report a warning or an error.
   * 
   * @param file
   *          the file concerned, can be null
   * @param location
   *          the location in the file, can be null
   * @param report
   *          the report
   */
  void report(String file,
      String location,
      Report report);

}
