package com.fenreren.product;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;

import sytaza.Report;

/**
 * Ant task running a product; the task's attributes fill the product's options.
 */
public abstract class ProductTask
    extends Task
    implements
    Reporter {

  /** The product, made before Ant calls the task's setters */
  private final Product product = newProduct();

  /** The first error reported, ending the task */
  private Report firstError;

  /**
   * @return a new product run by this task
   */
  protected abstract Product newProduct();

  /**
   * @return the options of the product
   */
  public ProductOptions getOptions() {
    return this.product.getOptions();
  }

  /**
   * Run the product; its first error fails the build.
   */
  @Override
  public void execute() {
    this.product.reporter = this;
    this.product.execute();
    if (this.firstError != null) {
      throw new BuildException(this.firstError.getMessage());
    }
  }

  /**
   * Log a warning at {@link Project#MSG_WARN}, an error at {@link Project#MSG_ERR}.
   */
  @Override
  public void report(final String file, final String location, final Report report) {
    if (report.isError()) {
      log(report.getMessage(), Project.MSG_ERR);
      if (this.firstError == null) {
        this.firstError = report;
      }
    } else {
      log(report.getMessage(), Project.MSG_WARN);
    }
  }

}
