package com.ibm.log.server;

import com.ibm.log.FileHandler;
import com.ibm.log.LogEventListener;
import com.ibm.log.Logger;
import com.ibm.log.util.LogUtil;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.AccessControlException;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;

/**
 * Accepts connections on one port and starts a SocketLogger thread for each, handing it this
 * server's listeners.
 */
public class SocketServer extends Logger implements Runnable
{

private static final String COPYRIGHT =
    "(C) Copyright ExampleCorp 1998, 2001.";

private static final long serialVersionUID = -1264105798077827156L;

public static final int DEFAULT_PORT = 9991;
public static final String DEFAULT_LOG_FILE = "server.log";

private transient boolean stopRequested = false;
private int port = DEFAULT_PORT;

public static void main(String[] args)
{
    int port = DEFAULT_PORT;
    String fileName = DEFAULT_LOG_FILE;

    // Get the port number and log file name from the input parameters.
    switch (args.length)
    {
        case 0:
            // Default to port = DEFAULT_PORT, fileName = DEFAULT_LOG_FILE.
            break;
        case 1:
            // Only the port number was specified.
            try
            {
                port = Integer.valueOf(args[0]).intValue();
            }
            catch (NumberFormatException e)
            {
                // The port number is not a valid integer.
                LogUtil.errorMsg(LogUtil.getLogMsg("SS_USAGE"));
                System.exit(1);
            }
            break;
        case 2:
            // Both the port number and log file name were specified.
            try
            {
                port = Integer.valueOf(args[0]).intValue();
            }
            catch (NumberFormatException e)
            {
                // The port number is not a valid integer.
                LogUtil.errorMsg(LogUtil.getLogMsg("SS_USAGE"));
                System.exit(1);
            }
            fileName = args[1];
            break;
        default:
            // Incorrect number of arguments.
            LogUtil.errorMsg(LogUtil.getLogMsg("SS_USAGE"));
            System.exit(1);
            break;
    }

    // Create a FileHandler for writing log entries to a file.
    FileHandler fh = new FileHandler();
    fh.setFileName(fileName);

    // Create a SocketServer.
    SocketServer ss = new SocketServer(port);
            
    // Declare the FileHandler as the SocketServer's only log
    // event listener.  The SocketServer will declare this
    // FileHandler as a LogEventListener for each SocketLogger
    // that it manages.
    ss.addLogEventListener(fh);

    // Start the SocketServer in its own thread.
    Thread thread = new Thread(ss);
    // main returns after this; the non-daemon server thread keeps the JVM running.
    thread.start();
    System.out.println(LogUtil.getLogMsg("START_SERVER", new Integer(port).toString()));
    System.out.println(LogUtil.getLogMsg("OUTPUT_TO_FILE", fileName));
}

public SocketServer()
{
}

public SocketServer(int port)
{
    this.port = port;
}

public void run() throws SecurityException, AccessControlException
{
    try
    {
        // Create the ServerSocket.
        ServerSocket serverSocket = new ServerSocket(port);

        // Loop for the server's lifetime.
        Socket socket;
        // The flag is checked only after accept returns, which is why stop also opens a connection
        // to wake it.
        while (!stopRequested)
        {
            try
            {
                // Accept a connection to the ServerSocket.  This method
                // blocks until a connection is received.
                final ServerSocket sSocket = serverSocket;
                SecurityManager sm = System.getSecurityManager();
                if (sm == null)
                {
                    // Security is turned off.  Open a socket.
                    socket = sSocket.accept();
                }
                else
                {
                    // Security is turned on.  Open a socket in a
                    // PrivilegedAction.
                    try
                    {
                      // With a security manager installed, accept runs inside doPrivileged. The
                      // IOException it wraps is unwrapped and rethrown, so the catch below sees
                      // it.
                      socket =
                          AccessController.doPrivileged(
                              new PrivilegedExceptionAction<Socket>()
                              {
                                  public Socket run()
                                  throws IOException
                                  {
                                      return sSocket.accept();
                                  }
                              });
                    } catch (PrivilegedActionException pae) {
                        throw (IOException) pae.getException();
                    }
                }


                // Once stop has set the flag, the connection that woke accept is stop's own and
                // gets no logger.
                if (stopRequested == false)
                {
                    // Set up a SocketLogger to read log events sent to the
                    // socket.
                    SocketLogger socketLogger = new SocketLogger(socket);

                    // Declare the SocketLogger as an addressee for all
                    // LogEventListeners of the SocketServer (which includes
                    // the FileHandler for writing to the log file).
                    LogEventListener[] listeners = getLogEventListeners();
                    for (int i=0; i<listeners.length; i++)
                    {
                        socketLogger.addLogEventListener(listeners[i]);
                    }

                    // Start the SocketLogger in its own thread.
                    Thread thread = new Thread(socketLogger);
                    thread.start();
                }
            }
            catch (Throwable e)
            {
                // A failure on one connection is printed and the loop continues. Only opening or
                // closing the ServerSocket reaches the outer catch.
                e.printStackTrace();
            }
        }
        serverSocket.close();
    }
    catch (IOException e)
    {
        e.printStackTrace();
    }
}

public void stop()
    throws SecurityException
{
    // Set before the wake-up connection so run sees it as soon as accept returns.
    stopRequested = true;
    try
    {
        // Attempt to open and close a socket to the server.  This
        // breaks the wait-for-connection loop in the run method
        // if it is waiting -- it is likely to be blocked on
        // ServerSocket.accept().
        new Socket("localhost", port).close();
    }
    catch (IOException e) {}
}

}
