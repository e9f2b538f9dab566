package com.ibm.log.cmd;

/**
 * A <code>CommandServer</code> takes commands that change the logging
 * configuration while the program runs.
 */

public interface CommandServer {

/**
 * Starts taking commands.
 */
void start();

/**
 * Stops taking commands.
 */
void stop();

}  // end of interface CommandServer
