package com.ibm.log.cmd;

import com.ibm.log.LogComponent;
import com.ibm.log.MemoryHandler;
import com.ibm.log.mgr.DataStore;
import com.ibm.log.mgr.DataStoreConfig;
import com.ibm.log.mgr.LogManager;
import com.ibm.log.util.LogUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

/**
 * <code>LogCmdServer</code> is the Log Command Server: it listens on a TCP
 * port of the local host and answers the commands of
 * <code>LOG_CMD_HELP</code> against the Log Manager's data store. A client
 * sends one command a connection, as a line of UTF-8 text; the server
 * answers with the command on a line of its own, then the result, and
 * closes the connection.
 */

public class LogCmdServer implements CommandServer, Runnable {

private static final String COPYRIGHT = 
    "(C) Copyright IBM Corp. 1998, 2001.";

private final int port;

private transient ServerSocket serverSocket = null;

private transient Thread thread = null;

/**
 * Constructs a server for the given port; it listens once started.
 * @param port the TCP port
 */

public LogCmdServer(int port) {
	this.port = port;
}	// end of (int) ctor

/**
 * @return the TCP port
 */

public int getPort() {
	return port;
}	// end of getPort

/**
 * Opens the port on the local host and starts the daemon thread that
 * answers commands. A port in use is reported, not thrown.
 */

public synchronized void start() {
	if (thread != null) {
		return;
	}	// end of if
	try {
		serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
	} catch (BindException be) {
		LogUtil.errorMsg(LogUtil.getLogMsg("ERR_PORT_IN_USE", Integer.toString(port)));
		return;
	} catch (UnknownHostException uhe) {
		LogUtil.errorMsg(LogUtil.getLogMsg("ERR_LOCALHOST_CMD_SOCKET"));
		return;
	} catch (IOException ioe) {
		LogUtil.errorMsg(LogUtil.getLogMsg("ERR_PORT_IN_USE", Integer.toString(port)));
		return;
	}	// end of try..catch
	thread = new Thread(this, getClass().getName() + ":" + port);
	thread.setDaemon(true);
	thread.start();
}	// end of start

/**
 * Closes the port; the thread ends.
 */

public synchronized void stop() {
	if (serverSocket != null) {
		try {
			serverSocket.close();
		} catch (IOException e) {
		}	// end of try..catch
		serverSocket = null;
	}	// end of if
	thread = null;
}	// end of stop

/**
 * Answers connections until the port is closed.
 */

public void run() {
	ServerSocket ss = serverSocket;
	while (ss != null && !ss.isClosed()) {
		try (Socket socket = ss.accept()) {
			BufferedReader in = new BufferedReader(
				new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
			Writer out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
			String command = in.readLine();
			command = (command == null) ? "" : command.trim();
			out.write(command + "\n");
			out.write(execute(command));
			out.flush();
		} catch (IOException e) {
			// the port was closed, or the client went away
		}	// end of try..catch
	}	// end of while
}	// end of run

/**
 * Carries out one command.
 * @param command the command line, such as <code>set name key=value</code>
 * @return the answer
 */

public String execute(String command) {
	StringTokenizer st = new StringTokenizer(command);
	List<String> args = new ArrayList<String>();
	while (st.hasMoreTokens()) {
		args.add(st.nextToken());
	}	// end of while
	if (args.isEmpty() || args.get(0).equals("help") || args.get(0).equals("-h")) {
		return LogUtil.getLogMsg("LOG_CMD_HELP");
	}	// end of if

	String verb = args.get(0);
	DataStore ds = LogManager.getManager().getDataStore();
	if (ds == null) {
		return LogUtil.getLogMsg("ERR_NO_DATA_STORE") + "\n";
	}	// end of if
	try {
		if (verb.equals("list") && args.size() <= 2) {
			return (args.size() == 1) ? listAll(ds) : listChildren(ds, args.get(1));
		} else if (verb.equals("config") && args.size() == 2) {
			return config(ds, args.get(1));
		} else if (verb.equals("set") && args.size() == 3 && args.get(2).indexOf('=') > 0) {
			return set(ds, args.get(1), args.get(2));
		} else if (verb.equals("remove") && (args.size() == 2 || args.size() == 3)) {
			return remove(ds, args.get(1), (args.size() == 3) ? args.get(2) : null);
		} else if (verb.equals("dump") && args.size() == 2) {
			return dump(ds, args.get(1));
		} else if (verb.equals("save") && (args.size() == 1 
			|| (args.size() == 2 && args.get(1).equals("all")))) {
			return save(ds, args.size() == 2);
		}	// end of if..else
	} catch (Exception e) {
		return e.toString() + "\n";
	}	// end of try..catch
	return LogUtil.getLogMsg("LOG_CMD_INVALID", command);
}	// end of execute

private String listAll(DataStore ds) {
	List<String> names = new ArrayList<String>();
	for (Enumeration<DataStoreConfig> e = ds.getConfig(); e.hasMoreElements();) {
		names.add(e.nextElement().getProperty("name"));
	}	// end of for
	return lines(names);
}	// end of listAll

private String listChildren(DataStore ds, String name) {
	if (!ds.containsConfig(name)) {
		return LogUtil.getLogMsg("LOG_CMD_NO_CFG", name);
	}	// end of if
	List<String> names = new ArrayList<String>();
	for (Iterator<DataStoreConfig> it = ds.getConfig(name).getChildren(); it.hasNext();) {
		names.add(it.next().getProperty("name"));
	}	// end of for
	return names.isEmpty() ? LogUtil.getLogMsg("LOG_CMD_NO_KIDS", name) : lines(names);
}	// end of listChildren

private String config(DataStore ds, String name) {
	if (!ds.containsConfig(name)) {
		return LogUtil.getLogMsg("LOG_CMD_NO_CFG", name);
	}	// end of if
	DataStoreConfig cfg = ds.getConfig(name);
	List<String> entries = new ArrayList<String>();
	for (Enumeration<?> e = cfg.propertyNames(); e.hasMoreElements();) {
		String key = (String) e.nextElement();
		if (!key.equals("name")) {
			entries.add(key + "=" + cfg.getProperty(key));
		}	// end of if
	}	// end of for
	return entries.isEmpty() ? LogUtil.getLogMsg("LOG_CMD_EMPTY", name) : lines(entries);
}	// end of config

private String set(DataStore ds, String name, String assignment) {
	int eq = assignment.indexOf('=');
	DataStoreConfig cfg = ds.getConfig(name);
	cfg.setProperty(assignment.substring(0, eq), assignment.substring(eq + 1));
	ds.updateConfig(cfg);
	return config(ds, name);
}	// end of set

private String remove(DataStore ds, String name, String key) {
	if (!ds.containsConfig(name)) {
		return LogUtil.getLogMsg("LOG_CMD_NO_CFG", name);
	}	// end of if
	DataStoreConfig cfg = ds.getConfig(name);
	if (key == null) {
		ds.removeConfig(cfg);
		return "";
	}	// end of if
	if (cfg.remove(key) == null) {
		return LogUtil.getLogMsg("LOG_CMD_NO_KEY", name, key);
	}	// end of if
	ds.updateConfig(cfg);
	return config(ds, name);
}	// end of remove

private String dump(DataStore ds, String name) {
	if (!ds.containsConfig(name)) {
		return LogUtil.getLogMsg("ERR_HANDLER_NOT_FOUND", name) + "\n";
	}	// end of if
	LogManager mgr = LogManager.getManager();
	LogComponent handler = mgr.getObject(name);
	try {
		if (handler instanceof MemoryHandler) {
			((MemoryHandler) handler).dump();
		}	// end of if
	} finally {
		mgr.returnObject(handler);
	}	// end of try..finally
	return "";
}	// end of dump

private String save(DataStore ds, boolean all) throws Exception {
	if (!ds.isWriteable()) {
		return LogUtil.getLogMsg("WARN_CANNOT_SAVE_CFG") + "\n";
	}	// end of if
	ds.saveConfig(all);
	return "";
}	// end of save

private static String lines(List<String> items) {
	Collections.sort(items);
	StringBuffer bfr = new StringBuffer();
	for (int i = 0; i < items.size(); i++) {
		bfr.append(items.get(i)).append('\n');
	}	// end of for
	return bfr.toString();
}	// end of lines

}  // end of class LogCmdServer
