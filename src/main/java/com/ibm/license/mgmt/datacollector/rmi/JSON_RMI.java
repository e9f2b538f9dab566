package com.ibm.license.mgmt.datacollector.rmi;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.license.mgmt.copyright.Copyright;
import com.ibm.license.mgmt.datacollector.configuration.ConfigurationHelper;
import com.ibm.license.mgmt.datacollector.configuration.ConfigurationManager;
import com.ibm.license.mgmt.datacollector.exception.DataCollectorException;
import com.ibm.license.mgmt.datacollector.security.SecurityProperties;
import com.ibm.license.mgmt.encryption.EncryptionAlgorithmBase;
import com.ibm.license.mgmt.util.logging.LT;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Calls of the service's commands ({@link RMIInterface}) as JSON over the TLS command port on
 * the loopback address: one call a connection, the request
 * <code>{"method":..., "params":[...]}</code> and the answer <code>{"result":...}</code>,
 * each a line. The client is a proxy whose handler opens the connection in each call, so
 * that a service that does not run surfaces as an {@link java.lang.reflect.UndeclaredThrowableException}
 * around a {@link java.net.ConnectException}. The client trusts the certificates of the
 * tool's keystore, which holds the service's own.
 */
public class JSON_RMI implements InvocationHandler, Runnable {

	static final String COPYRIGHT = Copyright.COPYRIGHT;

	private static final String CLASS_NAME = JSON_RMI.class.getName();

	private static final String DEFAULT_PROTOCOL = "TLSv1.2";

	private final InetAddress host;

	private final int port;

	private final RMIImplementation implementation;

	private Socket socket;

	private JSON_RMI(InetAddress host, int port) {
		this(host, port, null, null);
	}

	/**
	 * The service's side of one connection, run on a thread of its own.
	 */
	public JSON_RMI(InetAddress host, int port, Socket socket, RMIImplementation implementation) {
		this.host = host;
		this.port = port;
		this.socket = socket;
		this.implementation = implementation;
	}

	/**
	 * @return a client of the service at the host and port
	 */
	public static <T> T getClient(Class<T> type, InetAddress host, int port) throws IOException {
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, new JSON_RMI(host,
				port)));
	}

	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		if (method.getDeclaringClass() == Object.class) {
			return method.invoke(this, args);
		}
		JSONObject request = new JSONObject();
		request.put("method", method.getName());
		JSONArray params = new JSONArray();
		if (args != null) {
			for (Object arg : args) {
				params.add(arg);
			}
		}
		request.put("params", params);
		close();
		socket = createClientContext().getSocketFactory().createSocket(host, port);
		JSONObject answer = exchange(socket, request);
		return answer.get("result");
	}

	/**
	 * Sends the request as a line and reads the answer line.
	 */
	private static JSONObject exchange(Socket socket, JSONObject request) throws IOException {
		Writer out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
		out.write(request.serialize() + "\n");
		out.flush();
		String line = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))
				.readLine();
		if (line == null) {
			throw new IOException("The service closed the connection without an answer");
		}
		return JSONObject.parse(new ByteArrayInputStream(line.getBytes(StandardCharsets.UTF_8)));
	}

	private static SSLContext createClientContext() throws IOException, GeneralSecurityException {
		String protocol = DEFAULT_PROTOCOL;
		try {
			protocol = ConfigurationManager.getConfiguration().getMainConfiguration().getRMIProtocol();
		} catch (DataCollectorException e) {
			LT.debug(CLASS_NAME, "createClientContext()", "No configuration; using " + protocol);
		}
		KeyStore trusted = KeyStore.getInstance(EncryptionAlgorithmBase.JCE_TYPE_KEYSTORE);
		try (InputStream in = new FileInputStream(ConfigurationHelper.getKeyStoreFilePath())) {
			trusted.load(in, SecurityProperties.getRandom().toCharArray());
		}
		TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trust.init(trusted);
		SSLContext context = SSLContext.getInstance(protocol);
		context.init(null, trust.getTrustManagers(), null);
		return context;
	}

	/**
	 * Answers the call that the connection brings.
	 */
	public void run() {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(),
					StandardCharsets.UTF_8));
			String line = in.readLine();
			if (line != null) {
				JSONObject request = JSONObject.parse(new ByteArrayInputStream(line.getBytes(StandardCharsets.UTF_8)));
				JSONObject answer = new JSONObject();
				answer.put("result", call(request));
				Writer out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
				out.write(answer.serialize() + "\n");
				out.flush();
			}
		} catch (IOException e) {
			LT.error(CLASS_NAME, "run()", e);
		} finally {
			close();
		}
	}

	/**
	 * @return the result of the command the request names, or <code>failure</code>
	 */
	private Object call(JSONObject request) {
		String name = String.valueOf(request.get("method"));
		JSONArray params = (JSONArray) request.get("params");
		for (Method method : RMIInterface.class.getMethods()) {
			if (method.getName().equals(name) && method.getParameterCount() == params.size()) {
				try {
					return method.invoke(implementation, params.toArray());
				} catch (ReflectiveOperationException | IllegalArgumentException e) {
					LT.error(CLASS_NAME, "call()", e);
					return ServerController.FAILURE;
				}
			}
		}
		LT.warning(CLASS_NAME, "call()", "Unknown command " + name);
		return ServerController.FAILURE;
	}

	/**
	 * Closes the connection of the last call.
	 */
	public void close() {
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				LT.debug(CLASS_NAME, "close()", e.toString());
			}
			socket = null;
		}
	}
}
