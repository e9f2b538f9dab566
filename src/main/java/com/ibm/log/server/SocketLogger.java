/*
 * Serves one client connection: it reads serialized LogEvent objects from the socket and passes
 * each to the inherited log method until the stream ends. It prints timestamped messages when the
 * connection opens and closes, and it always closes the socket when run ends.
 */
package com.ibm.log.server;

import com.ibm.log.LogEvent;
import com.ibm.log.Logger;
import com.ibm.log.util.LogUtil;

import java.io.EOFException;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SocketLogger extends Logger implements Runnable
{

private static final String COPYRIGHT =
    "(C) Copyright ExampleCorp 1998, 2001.";

private static final long serialVersionUID = -7965788541980395630L;

private static SimpleDateFormat df =
    new SimpleDateFormat("yyyy.MM.dd HH:mm:ss:SSS");

private Socket socket;

public SocketLogger(Socket socket)
{
    this.socket = socket;
}

public void run()
throws SecurityException
{
    String hostName = socket.getInetAddress().getHostName();
    String time;
    
    try
    {
        time = df.format(new Date());
        System.out.println(LogUtil.getLogMsg("CONNECTION_OPENED", hostName, time));
        ObjectInputStream objectInput =
            new ObjectInputStream(socket.getInputStream());
        // Accept only the classes that log events are made of.
        objectInput.setObjectInputFilter(
            ObjectInputFilter.Config.createFilter("com.ibm.log.**;java.**;!*"));
        // The loop has no exit condition and ends only by exception; a peer that closes its end
        // cleanly causes EOFException, which is reported as a normal close.
        while (true)
        {
            LogEvent event = (LogEvent) objectInput.readObject();
            log(event);
        }
    }    
    catch (EOFException e)
    {
        time = df.format(new Date());
        System.out.println(LogUtil.getLogMsg("CONNECTION_CLOSED", hostName, time));
    }
    catch (Throwable e)
    {
        // Other failures, such as a class rejected by the filter or an object that is not a
        // LogEvent, are printed here.
        e.printStackTrace();
    }
    finally
    {
        try
        {
            // A failure while closing is ignored, because the connection is finished either way.
            socket.close();
        }
        catch (IOException e)
        {
        }
    }
}

}
