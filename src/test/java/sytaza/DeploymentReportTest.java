/*
 * Checks that a board error puts its argument in brackets in the message and counts as an error,
 * while a warning counts as a warning and not an error.
 */
package sytaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DeploymentReportTest {

  @Test
  public void argumentIsSetIntoTheMessage() {
    final Report report = new DeploymentReport().boardError("Empty application: hello");
    assertEquals("Board error: [Empty application: hello].", report.getMessage());
    assertTrue(report.isError());
  }

  @Test
  public void warningIsNotAnError() {
    final Report report = new DeploymentReport().warning("bad icon");
    assertTrue(report.isWarning());
    assertFalse(report.isError());
    assertEquals("Cannot open file: [bad icon].", report.getMessage());
  }

}
