/*
 * Ant task whose attributes are forwarded to the SocketDeploymentOptions of the SocketDeployer
 * created by newProduct. Each setter writes straight into the options, so a malformed timeout or
 * board port fails as soon as Ant sets the attribute.
 */
package com.fenreren.tools.admin.localdeploy.socket.ant;

import com.fenreren.product.Product;
import com.fenreren.product.ProductTask;
import com.fenreren.tools.admin.localdeploy.socket.SocketDeployer;
import com.fenreren.tools.admin.localdeploy.socket.SocketDeploymentOptions;

/**
 * Ant task to deploy an application to a board over a socket connection, using
 * RCommand.
 * 
 */
public class SocketDeploymentTask extends ProductTask {

  @Override
  protected Product newProduct() {
    return new SocketDeployer();
  }

  public void setApplicationDir(String applicationDir) {
    getOptions().setApplicationDir(applicationDir);
  }

  public void setApplicationFile(String file) {
    getOptions().setApplicationFile(file);
  }

  public void setApplicationName(String name) {
    getOptions().setApplicationName(name);
  }

  public void setTimeout(String timeout) {
    getOptions().setTimeout(timeout);
  }

  /**
   * The board host and port attributes map to the -host and -port options, and both are trimmed
   * there.
   */
  public void setBoardHost(String host) {
    getOptions().setHost(host);
  }

  public void setBoardPort(String port) {
    getOptions().setPort(port);
  }

  @Override
  public SocketDeploymentOptions getOptions() {
    // The cast succeeds only if the base class returns SocketDeploymentOptions for this product.
    return (SocketDeploymentOptions) super
        .getOptions();
  }

}
