package com.fenreren.tools.admin.localdeploy.socket;

import com.fenreren.product.ProductOptions;

import sytaza.RCommandDeployer;

/**
 * Deploys an application to a board over a socket connection, using RCommand.
 */
public class SocketDeployer
    extends RCommandDeployer {

  @Override
  protected ProductOptions newOptions() {
    return new SocketDeploymentOptions();
  }

  /**
   * Command-line start, for example
   * <code>-name hello -file hello.bin -host localhost -port 4000 -timeout 5000</code>.
   */
  public static void main(final String[] args) {
    System.exit(new SocketDeployer().run(args));
  }

}
