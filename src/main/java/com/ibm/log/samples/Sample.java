package com.ibm.log.samples;

import com.ibm.log.AnyTypeFilter;
import com.ibm.log.BasicLogger;
import com.ibm.log.ConsoleHandler;
import com.ibm.log.CorporateLevelLogger;
import com.ibm.log.EnhancedFormatter;
import com.ibm.log.FileHandler;
import com.ibm.log.Level;
import com.ibm.log.LevelLogger;
import com.ibm.log.MemoryHandler;
import com.ibm.log.PDLogger;
import com.ibm.log.PDXMLFormatter;
import com.ibm.log.TextAreaHandler;
import com.ibm.log.TypeLogger;
import com.ibm.log.mgr.LogManager;
import com.ibm.log.mgr.PropertyDataStore;
import com.ibm.log.util.LogException;
import com.ibm.log.util.LogStackTrace;
import com.ibm.log.util.MessageCatalog;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Runs either as an applet or, through main, as a standalone frame; isApplet decides whether the
 * host name is looked up and whether the file handler is attached.
 */
public class Sample extends Applet
implements ActionListener, WindowListener
{

private static final String COPYRIGHT =
    "(C) Copyright ExampleCorp 1998, 2001.";

private static final long serialVersionUID = -3881495153402907061L;

private static final String MSG_FILE =
    "com.ibm.log.samples.Msgs";

private transient boolean isApplet = true;
private transient BasicLogger basicLogger;
private transient CorporateLevelLogger levelLogger;
private transient PDLogger pdLogger;
private transient TypeLogger typeLogger;
private transient FileHandler fileLog;
private transient TextAreaHandler conLog;
private transient Button startButton = null;
/**
 * Unlike the loggers and handlers, this counter is not transient. Each run of logSample takes the
 * next value as the PDLogger's product instance.
 */
private int sampleRun = 0;

public Sample()
{
    super();
}

public static void main(String[] args)
{
    Sample sample = new Sample();
    // Must be set before init, because init reads isApplet when it wires up the loggers.
    sample.isApplet = false;
    sample.init();
    Frame frame = new java.awt.Frame();
    frame.add("Center", sample);
    frame.addWindowListener(sample);
    frame.setSize(sample.getSize());
    frame.setTitle("Logging Toolkit Sample Program");
    frame.setVisible(true);
    // pack resizes the frame to the preferred sizes of the text area and button panel, replacing
    // the size set above.
    frame.pack();
    // No applet context calls start here, so main calls it directly.
    sample.start();
}

public void init()
{
    // Create the loggers
    basicLogger = new BasicLogger("BasicLogger");
    levelLogger = new CorporateLevelLogger("CorporateLevelLogger");
    pdLogger = new PDLogger("PDLogger");
    typeLogger = new TypeLogger("TypeLogger");

    // Set fields required for message and text lookups
    basicLogger.setMessageFile(MSG_FILE);
    levelLogger.setMessageFile(MSG_FILE);
    pdLogger.setMessageFile(MSG_FILE);
    typeLogger.setMessageFile(MSG_FILE);

    // Set fields required for CorporateLevelLoggers
    levelLogger.setOrganization("ExampleCorp");
    levelLogger.setProduct("CJL");
    levelLogger.setComponent("JLog Sample");
    levelLogger.setClient("jlogUser");
    String server = "localhost";
    // Applets keep "localhost". Standalone runs use the real host name and fall back to
    // "localhost" when the lookup fails, because the empty catch leaves the default in place.
    if (isApplet == false)
    {
        try
        {
            server = InetAddress.getLocalHost().getHostName();
        }
        catch (UnknownHostException uE) {}
    }
    levelLogger.setServer(server);
    pdLogger.setOrganization("ExampleCorp");
    pdLogger.setProduct("CJL");
    pdLogger.setComponent("JLog Sample");
    pdLogger.setClient("jlogUser");
    
    // Create the handlers
    conLog = new TextAreaHandler("TextAreaHandler");
    fileLog = new FileHandler("FileHandler");
    fileLog.setFileName("message.log");

    // Set the handlers' formatter
    EnhancedFormatter f = new EnhancedFormatter();
    f.setDateFormat();
    f.setTimeFormat();
    // Only the text area gets this formatter; the file handler keeps its own.
    conLog.setFormatter(f);

    // Add the text area handler to the loggers
    basicLogger.addLogEventListener(conLog);
    levelLogger.addLogEventListener(conLog);
    pdLogger.addLogEventListener(conLog);
    typeLogger.addLogEventListener(conLog);

    // Add the file handler to the level and PD loggers
    if (isApplet == false)
    {
        // the applet doesn't have permission to write to a file
        levelLogger.addLogEventListener(fileLog);
        pdLogger.addLogEventListener(fileLog);
    }
  
    // Add a filter to the typeLogger that passes only selected event
    // types on to the file handler
    AnyTypeFilter atf = new AnyTypeFilter();
    // The filter sits between typeLogger and the file handler. typeLogger events reach the text
    // area unfiltered, but only those matching the mask reach the file. In an applet the filter
    // has no listener.
    atf.setMask(198L);
    typeLogger.addLogEventListener(atf);
    if (isApplet == false)
        atf.addLogEventListener(fileLog);

    // Initialize the applet's GUI
    setLayout(new BorderLayout());
    // The handler owns the text area; the GUI only places it, so log output appears on screen.
    TextArea textArea = conLog.getTextArea();
    textArea.setRows(20);
    textArea.setColumns(100);
    add("Center", textArea);
    Panel p = new Panel(new FlowLayout());
    p.add(getStartButton());
    add("South", p);
    // getStartButton returns the same instance placed in the panel above, so the listener lands on
    // the visible button.
    getStartButton().addActionListener(this);
}

// Close the logs
public void destroy()
{
    // Both handlers are closed even in applet mode, where fileLog was never attached.
    conLog.close();
    fileLog.close();
}

public void runSample()
{
    logSample();
    managerSample();
}


/**
 * This method shows how to log with the various loggers and handlers.
 */
public void logSample()
{
        
    // Issue text using a BasicLogger
    basicLogger.text("This BasicLogger message will be logged.");
    // Turned off for exactly one call and back on, so the rest of the sample logs normally.
    basicLogger.setLogging(false);
    basicLogger.text("This BasicLogger message will not be logged.");
    basicLogger.setLogging(true);

    // Issue a message from the message file using the basicLogger
    basicLogger.message("START_SERVER");
    
    // Log a message with parameters.
    SimpleDateFormat sf = new SimpleDateFormat("EEEEE");
    Date date = new Date();
    String day = sf.format(date);
    Integer temp = new Integer(91);
    basicLogger.message("HOT_DAY", day, temp);

    // Alternative way to log a message with parameters.
    Object[] inserts = new Object[2];
    inserts[0] = day;
    inserts[1] = new Integer(101);
    basicLogger.message("HOT_DAY", inserts);

    // Log a message whose text is specified in a message file.
    basicLogger.setMessageFile("");
    basicLogger.msg("STATIC", MSG_FILE);
    basicLogger.setMessageFile(MSG_FILE);

    // Log text messages without parameters.
    basicLogger.text("This method has no additional parameters.");

    // Log text messages with several parameters.
    basicLogger.text("This method adds two additional parameters:  {0}, {1}",
            new Integer(51), "Parm 2");
                        
    // Log an exception without additional messages.
    basicLogger.exception(new Exception("Exception demo."));

    // Create a ConsoleHandler and a MemoryHandler
    ConsoleHandler ch = new ConsoleHandler();
    MemoryHandler mh = new MemoryHandler();
    // The loop below logs 9 events into a queue of 7, overflowing it by 2 before close hands the
    // contents to the console.
    mh.setQueueCapacity(7);
    mh.addLogEventListener(ch);

    // Send Logger events to the MemoryHandler
    basicLogger.addLogEventListener(mh);
   
    // Log more events than the MemoryHandler's queue holds.
    for (int i=0; i<9; ++i)
    {
        basicLogger.text("Circular test " + i);
    }

    // Cause the MemoryHandler to dump its contents to the ConsoleHandler
    mh.close();
    
    // Close the ConsoleHandler
    ch.close();

    // Disconnect the ConsoleHandler and MemoryHandler
    mh.removeLogEventListener(ch);
    // Every run creates a new MemoryHandler. Detaching it keeps closed handlers from piling up on
    // basicLogger across runs.
    basicLogger.removeLogEventListener(mh);

    // Note:  In this example, the Strings were already created when the 
    // typeLogger was tested for logging.  This is not recommended.
    int i = 5;
    String s = "This is a test";
    
    // Log method entry with parameters.
    if (typeLogger.isLogging())
        typeLogger.entry(64L, s, new Integer(i));
    
    // Log method entry.  Don't log parameters.
    if (typeLogger.isLogging())
        typeLogger.entry(64L);

    // Log method entry with an array of parameters.
    Object[] parms =  {"a", "b", "c", "d"};         // Create an Object[]
    if (typeLogger.isLogging())
        typeLogger.entry(4096L, parms);
    
    // Log text that is useful only when bad things happen.
    if (typeLogger.isLogging())
    {
        String msg = "1. Trace is valuable when Baddd Things happen to Good Code.";
        typeLogger.text(2L, msg);
    }

    // Catch an exception and log it.
    try
    {
        // Simulate an exception.
        throw new LogException("A message in a LogException");
    }
    catch (LogException e)
    {
        // Log the exception and an additional message
        String myMessage = "An additional message for the Exception";
        // The try above always throws, so this handler is the normal path and the rest of
        // logSample runs here.
        if (typeLogger.isLogging())
            typeLogger.exception(4L, e, myMessage);
        
        // Create a LogException that uses a message from a message file
        MessageCatalog cat = new MessageCatalog(MSG_FILE);
        LogException le = new LogException(cat.getMessage("STATIC"));
        
        // Log the LogException
        if (typeLogger.isLogging())
            typeLogger.exception(4L, le);

        // Log a stack trace
        if (typeLogger.isLogging())
            typeLogger.exception(1L, new LogStackTrace());

        // Log method exit.
        if (typeLogger.isLogging())
            typeLogger.exit(128L);
        
        // Log method exit along with a return value.
        if (typeLogger.isLogging())
            typeLogger.exit(128L, true);
        
        // Issue a Logging Toolkit message.
        levelLogger.message(Level.INFO, "className", "methodName", "START_SERVER");
        
        // Issue a Logging Toolkit message.
        levelLogger.message(Level.ERROR, this, "methodName", "START_SERVER");
        
        // Issue trace.
        if (levelLogger.isLogging())
            levelLogger.text(Level.DEBUG_MID, this, "methodName",
                "This message won't be logged.");

        // Change the formatter for the TextAreaHandler
        PDXMLFormatter xmlFormatter = new PDXMLFormatter();
        conLog.setFormatter(xmlFormatter);

        // Identify this run of the Sample in all log events.
        Integer run = new Integer(sampleRun++);
        pdLogger.setProductInstance(run.toString());

        // Issue a Logging Toolkit message.
        pdLogger.message(Level.INFO, "className", "methodName", "START_SERVER");
        
        // Change the PDLogger logging level.
        pdLogger.setLevel(Level.DEBUG_MIN);

        // Issue trace.
        pdLogger.text(Level.DEBUG_MIN, this, "logSample",
                "This is an example of trace.");

        // Change the formatter back to a less verbose format.
        EnhancedFormatter f = new EnhancedFormatter();
        f.setDateFormat();
        f.setTimeFormat();
        // Restores the text format set in init, so the next run and the manager sample are not
        // shown as XML.
        conLog.setFormatter(f);
    }
}

/**
 * This method shows how to use the LogManager.
 */
public void managerSample()
{
    // Create a PropertyDataStore
    PropertyDataStore ds = null;
    String propFile = "/com/ibm/log/samples/DataStore.properties";
    try
    {
        ds = new PropertyDataStore(propFile);
    }
    catch (Exception e)
    {
        // If the properties file cannot be read, ds stays null and that null is what getManager
        // receives.
        e.printStackTrace();
    }

    // Obtain the LogManager
    LogManager mgr = LogManager.getManager(ds);

    // Get a logger, configured from the ds
    BasicLogger bl1 = (BasicLogger) mgr.getLogger("logger.basic");
    bl1.message("START_SERVER");
    bl1.text("This is a Log Manager demonstration.  Insert 1 = {0}.  Insert 2 = {1}.",
            new Integer(88), "Parm X");

    // Get another logger, configured from the ds
    LevelLogger ll1 = (LevelLogger) mgr.getLogger("logger.level");
    
    if (ll1.isLogging())
        ll1.exit(Level.DEBUG_MID, 999);

    // Get a third logger, configured from the settings 
    // for "logger.basic".
    BasicLogger bl2 = (BasicLogger) mgr.getLogger("logger.basic.bob");
    bl2.text("Demonstration of a logger built from an ancestor's configuration.");

    // Return the loggers to the LogManager
    mgr.returnLogger(bl1);
    mgr.returnLogger(bl2);
    mgr.returnLogger(ll1);

}

/**
 * Returns the start button, creating it on first use.
 */
private Button getStartButton()
{
    // Created once; actionPerformed relies on always getting this same object back to match the
    // event source.
    if (startButton == null)
    {
        startButton = new Button();
        startButton.setLabel("Run Logging Sample");
    }
    return startButton;
}

/**
 * Invoked when an action occurs.
 */
public void actionPerformed(ActionEvent e)
{
    // Identity comparison, valid because getStartButton never replaces the button once created.
    if (e.getSource() == getStartButton())
    {
        Button b = getStartButton();
        // Greyed out while runSample runs and enabled again when it returns.
        b.setEnabled(false);
        runSample();
        b.setEnabled(true);
    }
}

public void windowActivated(WindowEvent we)
{
}

public void windowClosed(WindowEvent we)
{
}

public void windowClosing(WindowEvent we)
{
    // Reached only in standalone mode, since main is the only place that registers this listener.
    // Closes both handlers before the JVM exits.
    destroy();
    System.exit(0);
}

public void windowDeactivated(WindowEvent we)
{
}

public void windowDeiconified(WindowEvent we)
{
}

public void windowIconified(WindowEvent we)
{
}

public void windowOpened(WindowEvent we)
{
}

}
