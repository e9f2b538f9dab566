/*
 * Builds a support archive in three steps: empty a scratch folder, fill it, then zip it to the
 * debug data path. Each configured VM manager gets a subfolder named by its id, where a live
 * collection run writes collection.txt. Configuration files with password values blanked, the
 * logs, the status file and the version file are copied beside those subfolders. The scratch
 * folder is deleted again in every case, so the zip is the only output that remains.
 */
package com.ibm.license.mgmt.datacollector.debug;

import com.ibm.ilmt.core.util.vmmanager.model.ManagerInfo;
import com.ibm.ilmt.core.util.vmmanager.model.Root;
import com.ibm.license.mgmt.copyright.Copyright;
import com.ibm.license.mgmt.datacollector.common.CollectorCodes;
import com.ibm.license.mgmt.datacollector.configuration.Configuration;
import com.ibm.license.mgmt.datacollector.configuration.ConfigurationHelper;
import com.ibm.license.mgmt.datacollector.configuration.MainConfiguration;
import com.ibm.license.mgmt.datacollector.configuration.VMConfiguration;
import com.ibm.license.mgmt.datacollector.exception.AbstractVMMANException;
import com.ibm.license.mgmt.datacollector.exception.DataCollectorException;
import com.ibm.license.mgmt.datacollector.security.SecurityProperties;
import com.ibm.license.mgmt.util.logging.LT;
import com.ibm.license.mgmt.vmmanager.ConnectionParameters;
import com.ibm.license.mgmt.vmmanager.Connector;
import com.ibm.license.mgmt.vmmanager.ConnectorFactory;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Gathers what support needs into <code>debugData.zip</code> in the tool's home: for each VM
 * manager what a collection with debug output gives (the hierarchy read, or the failure, and
 * the requests and answers of the connectors that record them), the configuration files with
 * their passwords left out, the logs, the status store and the version file.
 */
public class DebugDataCollector {

	static final String COPYRIGHT = Copyright.COPYRIGHT;

	private static final String CLASS_NAME = DebugDataCollector.class.getName();

	/**
	 * The trailing '=' is also what a blanked line keeps, and isKeyLine strips it to get the bare
	 * key name.
	 */
	private static final String PASSWORD_KEY = "vmm_password=";

	private static final String KEYSTORE_PASSWORD_KEY = SecurityProperties.KEYSTORE_PASSWORD_PROPERTY + "=";

	private final Configuration configuration;

	public DebugDataCollector(Configuration configuration) {
		this.configuration = configuration;
	}

	/**
	 * @throws AbstractVMMANException CODSV0000E when the archive can't be written
	 */
	public void generateDebugData() throws AbstractVMMANException {
		Path scratch = new File(ConfigurationHelper.getDebugDataTempFolderPath()).toPath();
		try {
			// Clearing first keeps leftovers of an earlier run that failed before its cleanup out
			// of this archive.
			deleteTree(scratch);
			Files.createDirectories(scratch);
			for (VMConfiguration vmConfiguration : configuration.getVmConfiguraions()) {
				// Two configurations with the same id share one folder, and the later
				// collection.txt replaces the earlier one.
				collect(vmConfiguration, scratch.resolve(Long.toString(vmConfiguration.getId())));
			}
			copyConfiguration(scratch.resolve("config"));
			copy(new File(ConfigurationHelper.getLogsDirPath()).toPath(), scratch.resolve("logs"));
			copy(new File(ConfigurationHelper.getStatusFilePath()).toPath(), scratch.resolve("cache").resolve(
					ConfigurationHelper.STATUS_FILENAME));
			copy(new File(ConfigurationHelper.getVersionFilePath()).toPath(), scratch.resolve("properties").resolve(
					ConfigurationHelper.VERSION_PROPERTY_FILE));
			zip(scratch, new File(ConfigurationHelper.getDebugDataFilePath()).toPath());
		} catch (IOException e) {
			LT.error(CLASS_NAME, "generateDebugData()", e);
			throw new DataCollectorException(CollectorCodes.INTERNAL_ERROR);
		} finally {
			// Cleanup runs after success and failure alike; a failed delete is only logged, so it
			// never replaces the outcome of the try block.
			try {
				deleteTree(scratch);
			} catch (IOException e) {
				LT.error(CLASS_NAME, "generateDebugData()", e);
			}
		}
	}

	/**
	 * Collects one VM manager with debug output into its folder.
	 */
	private void collect(VMConfiguration vmConfiguration, Path folder) throws IOException {
		Files.createDirectories(folder);
		StringWriter result = new StringWriter();
		PrintWriter out = new PrintWriter(result);
		out.println("configuration: " + vmConfiguration.getFileName() + ", url: " + vmConfiguration.getUrl()
				+ ", type: " + vmConfiguration.getManagerType());
		try {
			MainConfiguration main = configuration.getMainConfiguration();
			// The configured value is scaled by 1000, so 30 becomes 30000, and that value goes to
			// both the parameters and connect.
			int timeout = main.getConnectionTimeOut() * 1000;
			ConnectionParameters params = new ConnectionParameters(vmConfiguration.getUrl(),
					vmConfiguration.getLogin(), vmConfiguration.getPassword(), vmConfiguration.getManagerType(),
					vmConfiguration.isClusterInfoWithSharedCredentials(), timeout);
			params.setProtocol(vmConfiguration.getCommunicationInterface());
			// The folder path is handed to the connector, so whatever the connector writes there
			// ends up in this manager's part of the archive.
			Connector connector = ConnectorFactory.createConnector(params, main.isTrustAllCertificates(), true,
					folder.toString(), main.isCollectingHostnamesEnabled(), main.isCollectingHostSerialsEnabled());
			connector.connect(vmConfiguration.getUrl(), vmConfiguration.getLogin(), vmConfiguration.getPassword(),
					timeout);
			// Disconnect runs once connect has succeeded, even when reading the info or the
			// hierarchy throws.
			try {
				ManagerInfo info = connector.retrieveInfo();
				out.println("manager: " + info);
				Root root = connector.retrieveHierarchy(info);
				out.println("hierarchy: " + root);
			} finally {
				connector.disconnect();
			}
		} catch (Exception e) {
			LT.error(CLASS_NAME, "collect()", e);
			e.printStackTrace(out);
		}
		// The buffer must be flushed to the StringWriter before its text is read.
		out.flush();
		Files.write(folder.resolve("collection.txt"), result.toString().getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Copies the configuration files, each password line emptied.
	 */
	private static void copyConfiguration(Path target) throws IOException {
		Files.createDirectories(target);
		// listFiles gives null when the folder is missing or unreadable, which leaves an empty
		// config folder.
		File[] files = new File(ConfigurationHelper.getConfigurationFolderPath()).listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			// Subfolders of the configuration folder are skipped, not copied.
			if (file.isFile()) {
				List<String> lines = new ArrayList<String>();
				for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
					// A line such as "  vmm_password : secret" becomes "vmm_password=", while
					// "vmm_passwordX=1" is kept as it is.
					lines.add(isKeyLine(line, PASSWORD_KEY) ? PASSWORD_KEY
							: isKeyLine(line, KEYSTORE_PASSWORD_KEY) ? KEYSTORE_PASSWORD_KEY : line);
				}
				Files.write(target.resolve(file.getName()), lines, StandardCharsets.UTF_8);
			}
		}
	}

	/**
	 * Tells whether a properties line sets the given key, whatever separator and blanks it uses.
	 */
	private static boolean isKeyLine(String line, String key) {
		// Turns "vmm_password=" into "vmm_password".
		String name = key.substring(0, key.length() - 1);
		String trimmed = line.trim();
		if (!trimmed.startsWith(name)) {
			return false;
		}
		String rest = trimmed.substring(name.length());
		// The name counts only when the next character ends it, so the key alone on a line,
		// "key=v", "key:v" and "key v" match, but a longer key that starts with this name does
		// not.
		return rest.isEmpty() || rest.charAt(0) == '=' || rest.charAt(0) == ':'
				|| Character.isWhitespace(rest.charAt(0));
	}

	/**
	 * Copies a file or a folder, when it exists.
	 */
	private static void copy(Path source, Path target) throws IOException {
		if (!Files.exists(source)) {
			return;
		}
		// The walk lists the source first; for a single file, relativize gives an empty path, so
		// the copy lands on the target itself.
		try (Stream<Path> paths = Files.walk(source)) {
			for (Path path : paths.collect(Collectors.toList())) {
				Path to = target.resolve(source.relativize(path).toString());
				if (Files.isDirectory(path)) {
					Files.createDirectories(to);
				} else {
					Files.createDirectories(to.getParent());
					// Without a replace option the copy fails if the target exists, which the
					// scratch folder emptied at the start rules out.
					Files.copy(path, to);
				}
			}
		}
	}

	private static void zip(Path folder, Path archive) throws IOException {
		try (OutputStream file = Files.newOutputStream(archive); ZipOutputStream zip = new ZipOutputStream(file);
				Stream<Path> paths = Files.walk(folder)) {
			for (Path path : paths.filter(Files::isRegularFile).collect(Collectors.toList())) {
				// Only regular files become entries, so empty folders are left out; names are
				// relative and use '/', as the zip format expects.
				zip.putNextEntry(new ZipEntry(folder.relativize(path).toString().replace(File.separatorChar, '/')));
				Files.copy(path, zip);
				zip.closeEntry();
			}
		}
	}

	private static void deleteTree(Path folder) throws IOException {
		if (Files.exists(folder)) {
			try (Stream<Path> paths = Files.walk(folder)) {
				// Reverse order puts a/b/c before a/b before a, so each folder is already empty
				// when it is deleted.
				for (Path path : paths.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) {
					Files.delete(path);
				}
			}
		}
	}
}
