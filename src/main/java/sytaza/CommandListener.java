package sytaza;

/**
 * Command handler interface;
 */
public interface CommandListener {

  /** Return all command instances managed by the listener */
  String[] getCommandNames();

  /** Handle a command. */
  void handleCommand(Connection in,
      CommandOutput out,
      String command);

}
