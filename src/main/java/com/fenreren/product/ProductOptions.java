package com.fenreren.product;

/**
 * Options of a product, read from the command line or set by an Ant task
 */
public class ProductOptions {

  /**
   * The base has no option of its own.
   * 
   * @param option
   *          the option name, for example <code>-name</code>
   * @param argument
   *          the option value
   * @return true if the option is known, false tells the caller the option is unknown
   */
  public boolean parseOption(final String option,
      final String argument) {
    return false;
  }

}
