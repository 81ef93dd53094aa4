package com.fenreren.product;

import sytaza.Report;

/**
 * A tool run from the command line or from an Ant task
 */
public abstract class Product {

  /** Receives the reports of {@link #execute()} */
  protected Reporter reporter;

  /** The options, made once by {@link #newOptions()} */
  private ProductOptions options;

  /**
   * Run the product with its options, reporting every failure to the reporter.
   */
  public abstract void execute();

  /**
   * @return new options for this product
   */
  protected abstract ProductOptions newOptions();

  /**
   * @return the options of this product
   */
  public ProductOptions getOptions() {
    if (this.options == null) {
      this.options = newOptions();
    }
    return this.options;
  }

  /**
   * Command-line start: read the arguments as option/value pairs, then execute, printing each
   * report to System.err.
   * 
   * @param args
   *          the command-line arguments
   * @return 0 on success, 1 if an error was reported, 2 on a bad command line
   */
  public final int run(final String[] args) {
    for (int i = 0; i < args.length; i += 2) {
      if (i + 1 == args.length || !getOptions().parseOption(args[i], args[i + 1])) {
        System.err.println("usage: java " + getClass().getName() + " -option value ...");
        return 2;
      }
    }

    final boolean[] failed = new boolean[1];
    this.reporter = new Reporter() {
      @Override
      public void report(final String file, final String location, final Report report) {
        failed[0] |= report.isError();
        System.err.println((report.isError() ? "error: " : "warning: ") + report.getMessage());
      }
    };
    execute();
    return failed[0] ? 1 : 0;
  }

}
