package com.ibm.license.mgmt.vmmanager.hyperv.powershell;

import com.ibm.ilmt.core.util.vmmanager.exception.VmManagerException;
import com.ibm.license.mgmt.copyright.Copyright;
import com.ibm.license.mgmt.util.logging.LT;
import com.ibm.license.mgmt.vmmanager.resources.ResourceManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Class responsible for creation/execution/cleanup of PowerShell query and scripts.
 */
public class PowerShellScriptHandler {
	/** Copyright statement. */
	static final String COPYRIGHT = Copyright.COPYRIGHT;

	/** Class name for logging purposes. */
	private static final String CLASS_NAME = PowerShellScriptHandler.class.getName();
	
	/** Powershell version reported when no Powershell installation is discovered. */
	public static final String NO_POWERSHELL = "0.0";
	
	/** Powershell version reported when Powershell is installed, but not the expected version. */
	public static final String POWERSHELL_1_0 = "1.0";

	/** Placeholder for the username that will be used to securely login to the remote Hyper-V server. */
	public final static String USER_NAME_PLACEHOLDER = "{userName}";
	
	/** Placeholder for the Query that will be executed on the remote Hyper-V server. */
	public final static String QUERY_PLACEHOLDER = "{query}";
	
	/** Placeholder for the Namespace that will be used to execute the query on the remote Hyper-V server. */
	public final static String NAMESPACE_PLACEHOLDER = "{namespace}";

	/** Placeholder for the IP address of the machine that will be used to execute the query remotely. */
	public final static String COMPUTER_IP_PLACEHOLDER = "{computerIP}";
	
	/** Placeholder for the pipe that will be used to pass the password. */
	public final static String PIPENAME_PLACEHOLDER = "{pipeName}";
	
	// Statuses that may be returned by PowerShell script
	private static final String STATUS_OK               = "ok";
	private static final String STATUS_FAILED           = "fail";
	private static final String STATUS_PENDING          = "pending";
	private static final String STATUS_END              = "end";
	
    private static final String CMD_POWERSHELL_COMMAND_PART = "powershell  -noprofile -noninteractive ";
    private static final String REMOTE_SIGNED_PART = " -executionpolicy RemoteSigned ";
    
	// PowerShell queries used to execute different instructions
	private static final String TEST_CONNECTION_COMMAND =
		  "if (Test-Connection " + COMPUTER_IP_PLACEHOLDER + " -Count 1 -ErrorAction SilentlyContinue) {  "
		+ "write-host \"ok\"} else {  "
        + "write-host \"fail\"};"
        + "write-host \"end\"";
	private static final String GET_PS_VERSION_COMMAND =
		  "$PSVersionTable; "
		+ "write-host \"end\"";
	private static final String PS_VERSION_PROPERTY_NAME = "PSVersion";

	private static final String CHECK_DOTNET_COMMAND = 
		  "if ([reflection.Assembly]::LoadWithPartialName('system.core') -eq $null) {  "
          + "write-host \"fail\"} else {  "
          + "write-host \"ok\"};"
          + "write-host \"end\"";
	
    private static final String CHECK_DOTNET_4_COMMAND = 
		  "if ((Test-Path 'HKLM:\\SOFTWARE\\Microsoft\\NET Framework Setup\\NDP\\v4\\Full') -And "
		  + "    (Get-ItemProperty 'HKLM:\\SOFTWARE\\Microsoft\\NET Framework Setup\\NDP\\v4\\Full' -Name Release -ErrorAction SilentlyContinue)) {   "  // TODO check if it is > specific version
          + " write-host \"ok\"} else {   "
          + "write-host \"fail\"};"
          + "write-host \"end\"";

	/**
	 * "pending" is printed before WaitForConnection(). exec() waits for it before opening the
	 * client end of the pipe.
	 */
	private static final String CREATE_NAMED_PIPE_PART = 
			  "[reflection.Assembly]::LoadWithPartialName('system.core'); "
              + "$pipe = new-object system.IO.Pipes.NamedPipeServerStream('" + PIPENAME_PLACEHOLDER + "'); "
              + "write-host \"pending\"; "
              + "$pipe.WaitForConnection(); "
              + "$sr = new-object System.IO.StreamReader($pipe); "
              + "$cmd = $sr.ReadLine();";
	
    private static final String CLOSE_NAMED_PIPE_PART = 
            " $sr.dispose(); "
            + "$pipe.dispose();";
            
    /**
     * convertto-securestring without -asplaintext expects the encrypted string that
     * generatePassword() returns, not plain text. convertfrom-securestring without a key uses
     * Windows DPAPI, so that string has to be produced by the same Windows user on the same
     * machine.
     */
    private static final String SET_CREDENTIALS_QUERY_PART = 
	            " set-variable -name SPAdmin -value '" + USER_NAME_PLACEHOLDER + "'; "
	            + "$Password = convertto-securestring $cmd; "
	            + "$Credential = new-object -typename System.Management.Automation.PSCredential "
	            + "-argumentlist $SPAdmin, $Password; ";
	
	private static final String RUN_GET_WMIOBJECT_QUERY_PART =
             "$output = (get-wmiobject  -query \\\"" + QUERY_PLACEHOLDER + "\\\" -namespace '" + NAMESPACE_PLACEHOLDER + "'";
	
    private static final String REMOTE_COMPUTER_PART = 
          " -computername " + COMPUTER_IP_PLACEHOLDER + " -credential $Credential";
    
    private static final String AUTHENTICATION_PACKET_PRIVACY = 
            " -authentication PacketPrivacy -impersonation Impersonate";
    
    /**
     * A query that returns nothing prints "ok". The callers strip that "ok", so an empty result
     * parses to an empty list.
     */
    private static final String DISPLAY_OUTPUT = ");"
            + "if ($output -eq $null) {  "
            + "write-host \"ok\"} else {  "
            + "$output" 
            + "};"
            + "write-host \"end\"";
    
    /** Prefix of the pipe name; a random number and the thread id are appended to it. */
    public final static String PIPENAME = "hyperv_powershell_pipe";

	
	/**
	 * The plain-text password arrives through the pipe. It is printed back as a DPAPI-encrypted
	 * string, which SET_CREDENTIALS_QUERY_PART can later turn back into a SecureString.
	 */
	private static final String GENERATE_PASSWORD = 
		      "[reflection.Assembly]::LoadWithPartialName('system.core'); "
		      + "$pipe = new-object system.IO.Pipes.NamedPipeServerStream('" + PIPENAME_PLACEHOLDER + "'); "
		      + "write-host \"pending\"; "
		      + "$pipe.WaitForConnection(); "
		      + "$sr = new-object System.IO.StreamReader($pipe); "
              + "$cmd = $sr.ReadLine(); "
              + "$password = convertto-securestring $cmd -asplaintext -force; "
              + "$sr.dispose(); "
              + "$pipe.dispose(); "
              + "$encryptedPassword = convertfrom-securestring $password; "
              + "$encryptedPassword; "
              + "write-host \"end\";";
	
	
	// String for root namespace
	private static final String NAMESPACE_ROOT = "root/";
		  
	
    /** Pattern for obtaining the value of a property for the server response. */
    private static final String PROPERTY_LINE_PATTERN = "(\\w+)\\s*:\\s*(.+)";
    
    /** Separator of properties in the server response (two end of lines). */
	private static final String PROPERTY_SEPARATOR = "\n\n";
	
	/** Separator of properties lines in the server response (one end of line). */
	private static final String PROPERTY_LINE_SEPARATOR = "\n";

	// Standard error messages
	/** Error message returned when access is denied to the remote host. */
	private static final String ERROR_ACCESS_DENIED = 
			"Get-WmiObject : Access is denied.";
	
	/** Error message returned when RPC service is not available. */
	private static final String RPC_SERVICE_UNAVAILABLE = 
			"Get-WmiObject : The RPC server is unavailable.";
	

	
	
	/** IP address of the host where the PowerShell queries/scripts will be executed. */
	private String serverIP = null;
	
	/** Runtime to execute the PowerShell queries/scripts  locally. */
	private static Runtime runtime = null;
	
	/** Boolean representing a test environment, useful for when we want to bypass certain steps when testing. */
	private static boolean testEnv = false;

	
	// Setters/Getters
	/**
	 * Sets the IP address of the host where the PowerShell queries/scripts will be executed.
	 * @param ipAddress IP address of the host where the PowerShell queries/scripts will be executed.
	 */
	public void setIpAddress(String ipAddress) {
		this.serverIP = ipAddress;
	}
	
	/**
	 * Default constructor.
	 * @param ip IP address of the host where the PowerShell queries/scripts will be executed.
	 */
	public PowerShellScriptHandler(String ip) {
		this.serverIP = ip;
	}
	
	/**
	 * Sets the Runtime that will be used to execute scripts/queries locally.
	 * @param rt Runtime that will be used to execute scripts/queries locally.
	 */
	public static void setRuntime(Runtime rt) {
		// The Runtime is static and shared by every instance. It must be set before any query
		// runs, or runtime.exec() throws a NullPointerException that is not turned into a
		// VmManagerException.
		runtime = rt;
	}
	
	/**
	 * Marks the environment as a test environment, so that the password is not sent over the pipe.
	 */
	public static void setTestEnv() {
		// The flag is static, affects every instance, and this class offers no way to clear it.
		testEnv = true;
	}
	
	/**
	 * Tests the connection to a server.
	 * @return true, if the connection was successful, false otherwise.
	 */
	public boolean testConnection(int timeout) throws VmManagerException {
		LT.entry(CLASS_NAME, "testConnection");

		// The IP is escaped and wrapped in single quotes so PowerShell reads it as one literal
		// string.
		String cmd = TEST_CONNECTION_COMMAND.replace(COMPUTER_IP_PLACEHOLDER, "'" + escapeSingleQuoted(serverIP) + "'");
		String result = executePSCommand(cmd, true, timeout, null);
		
		LT.exit(CLASS_NAME, "testConnection");
		// Only "ok" as the whole trimmed output before "end" counts as success.
		return result == null ? false : result.equals(STATUS_OK);
	}
	
	/**
	 * Gets the PowerShell version that is installed.
	 * @return The PowerShell version, or NO_POWERSHELL if it was not discovered.
	 */
	public String getPSVersion(int timeout) throws VmManagerException {
		LT.entry(CLASS_NAME, "getPSVersion");

		String result = null;
		String output = null;
		try {
			output = executePSCommand(GET_PS_VERSION_COMMAND, false, timeout, null);
			if (output != null && output.length() > 0) {			
		        String[] lines = output.split(PROPERTY_LINE_SEPARATOR);
		        for(String line: lines) {
		        	// $PSVersionTable prints lines such as "PSVersion   5.1.19041.1", which gives
		        	// "5.1.19041.1". If several lines match, the last one wins.
		        	if (line.startsWith(PS_VERSION_PROPERTY_NAME)) {
		        		result = line.substring(PS_VERSION_PROPERTY_NAME.length()).trim();
		        	}
		        }
			}
		} catch (VmManagerException e) {
			// exec() and executePSScript() use this same code for any I/O failure, unrecognised
			// stderr text or a missing script file. All of those are reported here as
			// NO_POWERSHELL, not thrown.
			if ("CODVM0000E".equals(e.getErrorCode())) {
				// this is likely because Powershell was not actually installed
				LT.debug("getPSVersion", "The Powershell installation was not discovered.");				
				result = NO_POWERSHELL;
			}
			else {
				throw e;
			}
		}
		
		if (result == null) {
			// The command succeeded but printed nothing before "end", which is how a PowerShell
			// without $PSVersionTable responds.
			if (output == null || output.length() == 0) {
				// output was not returned, however, command executed successfully:
				// this means that we have not correct powershell version installed
				result = "1.0";
				LT.debug("getPSVersion", "Not supported Powershell " + result + " version is installed.");
			}
			else {
				// we could not determine the Powershell version, but some output was returned
				result = NO_POWERSHELL;
				LT.debug("getPSVersion", "The Powershell installation was not discovered.");
			}
		}
		
		LT.exit(CLASS_NAME, "getPSVersion");
		return result;
	}
	
	/**
	 * Checks whether .NET is installed locally
	 * @return true , if .NET version is installed, false otherwise
	 */
	public boolean checkDotNetInstallation(int timeout) throws VmManagerException {
		LT.entry(CLASS_NAME, "checkDotNetInstallation");

		String cmd = CHECK_DOTNET_COMMAND;
		String result = executePSCommand(cmd, false, timeout, null);
		
		LT.exit(CLASS_NAME, "checkDotNetInstallation");
		return result == null ? false : result.equals(STATUS_OK);
	}
	
    /**
     * Checks whether .NET 4 is installed locally
     * @return true , if .NET 4 version is installed, false otherwise
     */
    public boolean checkDotNet4Installation(int timeout) throws VmManagerException {
        LT.entry(CLASS_NAME, "checkDotNet4Installation");

		String cmd = CHECK_DOTNET_4_COMMAND;
		String result = executePSCommand(cmd, false, timeout, null);
        
        LT.exit(CLASS_NAME, "checkDotNet4Installation");
        return result == null ? false : result.equals(STATUS_OK);
    }
    
	/**
	 * Executes a WMI query remotely on the host via PowerShell.
	 * @param userName the username to be used when executing the command
	 * @param password the password to be used when executing the command
	 * @param query the WMI query to be executed
	 * @param namespace the WMI namespace that will be used when executing the query
	 * @param packetPrivacy whether or not packet privacy should be used to get the query output
	 * @param timeout the timeout of executing the query in milliseconds
	 * @return a list of properties with the objects returned by executing the query
	 */
	public List<Properties> executePSGetWMIQueryRemotely(String userName, String password, String query, String namespace, boolean packetPrivacy, int timeout) throws VmManagerException {
		LT.entry(CLASS_NAME, "executePSGetWMIQueryRemotely");
		
		// 1) Create the named pipe in PowerShell that the password will be sent to
		Random rand = new Random(System.currentTimeMillis());
		// The Random is seeded with the current millisecond, so two calls in the same millisecond
		// get the same number. The thread id keeps their pipe names apart, e.g.
		// "hyperv_powershell_pipe_-1234567_17". nextInt() can be negative.
		String pipeName = PIPENAME + "_" + rand.nextInt() + "_" + Thread.currentThread().getId();
		
		// The order matters. The pipe part reads $cmd, which the credentials part uses. The pipe
		// is disposed before the query runs. DISPLAY_OUTPUT closes the parenthesis that the
		// get-wmiobject part opens, so the remote and authentication parts must come between them.
		String command = CREATE_NAMED_PIPE_PART;
		command = command +	SET_CREDENTIALS_QUERY_PART;
		command = command + CLOSE_NAMED_PIPE_PART;

		command = command + RUN_GET_WMIOBJECT_QUERY_PART;
        command = command + REMOTE_COMPUTER_PART;
        if (packetPrivacy) {
            command = command + AUTHENTICATION_PACKET_PRIVACY;
        }
        command = command + DISPLAY_OUTPUT;

		command = command.replace(PIPENAME_PLACEHOLDER, pipeName);
		command = command.replace(QUERY_PLACEHOLDER, query);
		command = command.replace(NAMESPACE_PLACEHOLDER, NAMESPACE_ROOT + namespace);
		command = command.replace(USER_NAME_PLACEHOLDER, escapeSingleQuoted(userName));
		command = command.replace(COMPUTER_IP_PLACEHOLDER, "'" + escapeSingleQuoted(serverIP) + "'");

		// 2) Now create a security pipe which will pass the password
		PasswordPipe passwordPipe = new PasswordPipe(password, pipeName);
		
		// 3) Execute the command and get output
		String output = executePSCommand(command, true, timeout, passwordPipe);
		// exec() stops before "end" and trims its output, so a trailing "ok" is the marker printed
		// by DISPLAY_OUTPUT.
		if (output != null && output.endsWith(STATUS_OK)) {
		    // remove the  OK from the end of the output
		    output = output.substring(0, output.length() - STATUS_OK.length()).trim();
		}
		List<Properties> result = getPropertiesFromResponse(output);

		LT.exit(CLASS_NAME, "executePSGetWMIQueryRemotely");
		return result;
	}
	
    /**
     * Executes a WMI query locally on the host via PowerShell.
     * @param query the WMI query to be executed
     * @param namespace the WMI namespace that will be used when executing the query
     * @param timeout the timeout of executing the query in milliseconds
     * @return a list of properties with the objects returned by executing the query
     */
    public List<Properties> executePSGetWMIQueryLocally(String query, String namespace, int timeout) throws VmManagerException {
        LT.entry(CLASS_NAME, "executePSGetWMIQueryLocally");
        
        String command = RUN_GET_WMIOBJECT_QUERY_PART + DISPLAY_OUTPUT;
        command = command.replace(QUERY_PLACEHOLDER, query);
        command = command.replace(NAMESPACE_PLACEHOLDER, NAMESPACE_ROOT + namespace);

        String output = executePSCommand(command, true, timeout, null);
        if (output  != null && output.endsWith(STATUS_OK)) {
            // remove the OK from the end of the output
            output = output.substring(0, output.length() - STATUS_OK.length()).trim();
        }
        List<Properties> result = getPropertiesFromResponse(output);
        
        LT.exit(CLASS_NAME, "executePSGetWMIQueryLocally");
        return result;
    }
	
	/**
	 * Executes the script via PowerShell which is responsible for gradually collecting data from WMI queries.
	 * @param userName the username to be used when executing the command
	 * @param password the password to be used when executing the command
	 * @param query the original WMI query will be executed
	 * @param namespace the WMI namespace that will be used when executing the query
	 * @param timeout the timeout of executing the query in milliseconds
	 * @return a list of properties with the objects returned by executing the query, or first level sub-query, if it was specified
	 */
	public List<Properties> executePSGetWMIScriptRemotely(String userName, String password, String query, String namespace, int timeout, String paramToExpand) throws VmManagerException {
		LT.entry(CLASS_NAME, "executePSGetWMIScriptRemotely");

		// 1) Generate the name of the pipe where the password will be stored
		Random rand = new Random(System.currentTimeMillis());
		String pipeName = PIPENAME + "_" + rand.nextInt() + "_" + Thread.currentThread().getId();
		
		// 2) get the path to the script
		String scriptFilename = ResourceManager.getInstance().getResourcePath(
				ResourceManager.VMManagerResource.HYPERV_GETDETAILEDWMIOBJECT_SCRIPT);
		 	
		// 3) create a list of arguments which will be passed to the PowerShell script
		StringBuilder args = new StringBuilder();
		// Arguments are positional and separated by single spaces. Only the query is quoted, so
		// the other values must not contain spaces. Their order must match the script's
		// parameters.
		args.append(userName + " ");
		args.append(pipeName + " "); 
		args.append(serverIP + " ");
		args.append("\"" + query  + "\" ");
		args.append(NAMESPACE_ROOT + namespace + " ");
		args.append(paramToExpand);
		
		// 4) Now create a security pipe which will pass the password
		PasswordPipe passwordPipe = new PasswordPipe(password, pipeName);
		
		// 5) Now execute the script and get output
		String output = executePSScript(scriptFilename, args.toString(), true, timeout, passwordPipe);
		if (output != null && output.endsWith(STATUS_OK)) {
		    // remove the  OK from the end of the output
		    output = output.substring(0, output.length() - STATUS_OK.length()).trim();
		}
		List<Properties> result = getPropertiesFromResponse(output);

		LT.exit(CLASS_NAME, "executePSGetWMIScriptRemotely");
		return result;
	}
	
    /**
     * @param query the original WMI query will be executed
     * @param namespace the WMI namespace that will be used when executing the query
     * @param timeout the timeout of executing the query in milliseconds
	 * @param paramToExpand Name of the class that we are interested in expanding
	 * @return a list of properties with the objects returned by executing the query, or first level sub-query, if it was specified
	 */
	public List<Properties> executePSGetWMIScriptLocally(String query, String namespace, int timeout, String paramToExpand) throws VmManagerException {
		LT.entry(CLASS_NAME, "executePSGetWMIScriptLocally");

		// 1) get the path to the script
		String scriptFilename = ResourceManager.getInstance().getResourcePath(
				ResourceManager.VMManagerResource.HYPERV_GETDETAILEDWMIOBJECT_LOCAL_SCRIPT);
		 	
		// 2) create a list of arguments which will be passed to the PowerShell script
		StringBuilder args = new StringBuilder();
		args.append("\"" + query + "\" ");
		args.append(NAMESPACE_ROOT + namespace + " ");
		args.append(paramToExpand);
				
		// The local script's output is parsed as it is, without removing a trailing "ok".
		String output = executePSScript(scriptFilename, args.toString(), true, timeout, null);
        List<Properties> result = getPropertiesFromResponse(output);

        LT.exit(CLASS_NAME, "executePSGetWMIScriptLocally");
		return result;
	}

	/**
	 * Generates a password in PowerShell format.
	 * @param password the password that will be converted to PowerShell format
	 * @param timeout the timeout of executing the query in milliseconds
	 * @return the password in PowerShell format, or null if it could not be generated
	 */
	public String generatePassword(String password, int timeout) throws VmManagerException {
		LT.entry(CLASS_NAME, "generatePassword");

		Random rand = new Random(System.currentTimeMillis());
		String encryptedPassword = null;
		// 1) Create the pipe which will contain the password to be used
		String pipeName = PIPENAME + "_" + rand.nextInt() + "_" + Thread.currentThread().getId();
		
		String command = GENERATE_PASSWORD;
		
		command = command.replace(PIPENAME_PLACEHOLDER, pipeName);
		
		// 2) Now create a security pipe which will pass the password
		PasswordPipe passwordPipe = new PasswordPipe(password, pipeName);
		
		// 3) Execute the command and get the encrypted password
		encryptedPassword = executePSCommand(command, true, timeout, passwordPipe);
		
		if (encryptedPassword != null) {
			// Newlines are removed so the encrypted password is returned as a single string.
			encryptedPassword = encryptedPassword.replaceAll("\n", "");
		}
		
		LT.exit(CLASS_NAME, "generatePassword");
		return encryptedPassword;
	}

    /**
     * Executes command via PowerShell and returns the console output.
     * @param command the command that will be executed
     * @param remoteSigned whether -executionpolicy RemoteSigned should be used when executing the PowerShell command
     * @param timeout the timeout of executing the query in milliseconds
     * @param passwordPipe the password pipe information used for communicating the password to the PowerShell server, if it is needed for the command.
     * @return the text result of executing the command via PowerShell
     */
    private String executePSCommand(String command, boolean remoteSigned, int timeout, PasswordPipe passwordPipe) throws VmManagerException {
        String cmd = CMD_POWERSHELL_COMMAND_PART + (remoteSigned ? REMOTE_SIGNED_PART : "") + command;
        return exec(cmd, timeout, passwordPipe);
    }
    
	/**
	 * Executes script via PowerShell and returns the console output.
	 * @param scriptFilename the filename of the script to be executed
	 * @param args the string holding the arguments to be passed to the PowerShell script
	 * @param remoteSigned whether -executionpolicy RemoteSigned should be used when executing the PowerShell command
	 * @param timeout the timeout of executing the query in milliseconds
	 * @param passwordPipe the password pipe information used for communicating the password to the PowerShell server, if it is needed for the script.
	 * @return the text result of executing the script via PowerShell
	 */
	private String executePSScript(String scriptFilename, String args, boolean remoteSigned, int timeout, PasswordPipe passwordPipe) throws VmManagerException {
		LT.entry(CLASS_NAME, "executePSScript");

		if (!new File(scriptFilename).exists()) {
			LT.info("executePSScript", "Error: Script file doesn't exist: " + scriptFilename);
			throw new VmManagerException("CODVM0000E");
		}
		
		// -file must come after the other powershell options, because everything after the script
		// path is passed to the script.
		String cmd = CMD_POWERSHELL_COMMAND_PART + (remoteSigned ? REMOTE_SIGNED_PART : "") + " -file \"" + scriptFilename + "\"";
		
		if (args != null && args.length() > 0) {
			cmd = cmd + " " + args;
		}
		
		String result = exec(cmd, timeout, passwordPipe);
		
		LT.exit(CLASS_NAME, "executePSScript");
		return result;
	}
	
	/**
	 * Generic method which executes the specified command and returns the output.
	 * @param command the command to be executed
	 * @param timeout the timeout of executing the query in milliseconds
	 * @param passwordPipe the password pipe information used for communicating a password to the PowerShell server, if it is needed for the command.
	 * @return the text result of executing the command
	 */
	private String exec(String command, int timeout, PasswordPipe passwordPipe) throws VmManagerException {
		LT.entry(CLASS_NAME, "exec");

		// Will store the input and error buffers
        StringBuffer sbInput = new StringBuffer();
        StringBuffer sbError = new StringBuffer();
        
        // Streams, readers and runnable variables
        InputStream inputStream = null;
        InputStream errorStream = null;
        InputStreamReader inputStreamReader = null;
        InputStreamReader errorStreamReader = null;
        BufferedReader inputBufferedReader = null;
        BufferedReader errorBufferedReader = null;
        Process proc = null;
		
		try {
			// Execute the command
			proc = runtime.exec(command);
			
			// Close the output stream so that the process does not wait for input
			proc.getOutputStream().close();
			
			// Now get the input/error streams to read the results
	        inputStream = proc.getInputStream();
	        errorStream = proc.getErrorStream();
	        inputStreamReader = new InputStreamReader(inputStream);
	        errorStreamReader = new InputStreamReader(errorStream);
	        inputBufferedReader = new BufferedReader(inputStreamReader);
	        errorBufferedReader = new BufferedReader(errorStreamReader);
	       	        
	        // wait until some result is reported, or timeout
	        boolean processingStarted = false;
	        // The wait loops poll once per second, so a timeout is only honoured to the nearest
	        // second.
	        int second = 1000;
	        if (!inputBufferedReader.ready() && !errorBufferedReader.ready() && timeout > 0) {
	        	while (timeout > 0 && !inputBufferedReader.ready() && !errorBufferedReader.ready()) {
	        		Thread.sleep(second);
	        		timeout = timeout - second;
	        	}
	        }
	        
	        // read the output until the end status is reported
	        if (inputBufferedReader.ready()) {	        
		        String line;
		        do {
		            line = inputBufferedReader.readLine();
		            if (line == null) {
		            	break;
		            }

		            // Until the line "pending" arrives, every stdout line is dropped, including
		            // whatever the assembly load prints. The password is written only after that
		            // line, because the script prints "pending" before WaitForConnection().
		            // Opening the pipe earlier could find no server end. Later lines go to the
		            // normal branch, so "pending" never reaches the result.
		            if (passwordPipe != null && !processingStarted) {
		            	if (line != null && line.equals(STATUS_PENDING)) {
		            		// the PowerShell script is getting ready to receive a password on the pipeline,
		            		// send it through the pipe
		            		passwordPipe.send();  
		            		processingStarted = true;
		            	}
		            } 
		            else {
		            	if (line != null && line.equals(STATUS_END)) {
		            		break;
		            	}
		            	// regular processing - read the properties which were returned by Powershell
		                sbInput.append(line + "\n");
		            }
		            
		            
	    			// still no message, continue waiting for some more
	    			while (timeout > 0 && !inputBufferedReader.ready()) {
	    				Thread.sleep(second);
	    				timeout = timeout - second;
	    			}
		        
		        } while (timeout > 0 || inputBufferedReader.ready());
	        }

	        // stderr is read only after stdout is finished, and only what is ready at that moment.
	        if (errorBufferedReader.ready()) {
	    		String line;
	    		while (errorBufferedReader.ready()) {
	    			line = errorBufferedReader.readLine();
	    			if (line == null) {
	    				break;
	    			}
	    			sbError.append(line + "\n");
	    		}
	    	}
	        
		} catch (IOException e) {
			LT.error("exec", e);
			throw new VmManagerException("CODVM0000E");
		} catch (InterruptedException e) {
			LT.error("exec", e);
			throw new VmManagerException("CODVM0000E");
		} finally {
			// The process is destroyed before its streams are closed. A failure while closing
			// replaces any exception from the try block with the generic code.
			try {
				// close the resources associated with the command
				if (proc != null) {
					proc.destroy();
				}
				if (inputStream != null) {
					inputStream.close();
				}
				if (errorStream != null) {
					errorStream.close();
				}
				if (inputStreamReader != null) {
					inputStreamReader.close();
				}
				if (errorStreamReader != null) {
					errorStreamReader.close();
				}
				if (inputBufferedReader != null) {
					inputBufferedReader.close();
				}
				if (errorBufferedReader != null) {
					errorBufferedReader.close();
				}
			} catch (Exception e) {
				LT.error("exec", e);
				throw new VmManagerException("CODVM0000E");
			}
		}
		

		// Evaluate the results from the command. First, check for errors
		if (sbError.length() > 0) {
		    String error = sbError.toString();
			LT.info("exec", "Error: The command [" + command + "] failed to execute!\n"
					+ "\nResult returned:\n" + error);

		    if (error.contains(ERROR_ACCESS_DENIED)) {
                throw new VmManagerException("CODVM0003E", new Object[]{serverIP});
		    }
		    
            if (error.contains(RPC_SERVICE_UNAVAILABLE)) {
                throw new VmManagerException("CODVM0002E", new Object[]{serverIP});
            }
		    
            // Other error, not recognized - throw one of the generic exceptions
            throw new VmManagerException("CODVM0000E");
		}

		// If no error, check for timeout
		if (timeout <= 0) {
			LT.info("exec", "Timeout while executing the command [" + command + "]");

			// Will throw timeout exception
        	throw new VmManagerException("CODVM0006E", new Object[]{serverIP});
        }

        
        // At this point, we know that the command ran successfully!
        LT.info("The command [" + command + "] executed successfully!"
				+ "\n\nResult returned:\n" + sbInput.toString().trim());
        
		LT.exit(CLASS_NAME, "exec");
        return sbInput.toString().trim();
	}
	
	// Other methods
	
	/**
	 * Escapes a value so it can be placed inside a PowerShell single-quoted string.
	 * @param value the value to be escaped
	 * @return the value with every single quote character doubled
	 */
	private static String escapeSingleQuoted(String value) {
		// PowerShell also accepts the typographic single quotes U+2018 to U+201B as quote
		// delimiters, so each one is doubled too. For example, O'Brien becomes O''Brien. value
		// must not be null, or replaceAll throws NullPointerException.
		return value.replaceAll("['\u2018\u2019\u201A\u201B]", "$0$0");
	}
	
	/**
	 * Gets a list of properties from the PowerShell response.
	 * @param psResponse the PowerShell response
	 * @return a list of properties instances obtained from parsing the PowerShell response
	 */
	private static List<Properties> getPropertiesFromResponse(String psResponse) {
		
		// split the response into parts separated by empty lines
        String[] parts = psResponse.split(PROPERTY_SEPARATOR);
        List<Properties> result = new LinkedList<Properties>();
        
        // regular expression
        Pattern r = Pattern.compile(PROPERTY_LINE_PATTERN);
        
        // each part describes one returned object
        for (String psResponseElem : parts) {
        	// split the part by end of line
        	String[] lines = psResponseElem.split(PROPERTY_LINE_SEPARATOR);
        	
        	Properties props = new Properties();
        	boolean isValidProp = false;
        	for (String line : lines) {
        		// check if the line matches the required pattern
        		Matcher m = r.matcher(line);
        		// Names starting with "__" are skipped. A line such as "Path : C:\vm" gives Path =
        		// "C:\vm", because only the first colon separates. If a name repeats within one
        		// block, the later value wins. A block with no matching line adds no entry, so an
        		// empty response gives an empty list.
        		if (m.find() && m.group(1) != null && !m.group(1).startsWith("__")) {
        			props.put(m.group(1), m.group(2));
        			isValidProp = true;
        		}
        	}
        	
        	if (isValidProp) {
        		result.add(props);
        	}
        }
        
        return result;
    }
	
	// Inner class definition
	/**
	 * Class used to communicate a password to the PowerShell server via a pipe.
	 */
	private class PasswordPipe {
		
		private String password = null;
		private String pipeName = null;
		
		public PasswordPipe(String password, String pipeName) {
			this.password = password;
			this.pipeName = pipeName;
		}
		
		public void send() throws VmManagerException {
			// Return if we are in test environment
			if (testEnv) {
				return;
			}
			
			// Send the password over the pipe
			RandomAccessFile pipe = null;
			try {
				// This path opens the client end of the named pipe that the script created. No
				// line terminator is written. The script's ReadLine() returns once the pipe is
				// closed in the finally block, so the close is what ends its read.
				pipe = new RandomAccessFile("\\\\.\\pipe\\" + pipeName, "rw");
				pipe.write(password.getBytes());
			} catch (FileNotFoundException e) {
				LT.error("generatePasswordTempFile", e);
				throw new VmManagerException("CODVM0000E");
			} catch (IOException e) {
				LT.error("generatePasswordTempFile", e);
				throw new VmManagerException("CODVM0000E");
			} finally {
				if (pipe != null) {
					try {
						pipe.close();
					} catch (IOException e) {
						LT.error("generatePasswordTempFile", e);	
					}
				}
			}
		}
	}
}
