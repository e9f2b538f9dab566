/*
 * Sends SOAP envelopes as HTTP POST requests over a socket it opens itself, and authenticates that
 * socket with an NTLM handshake on the first exchange. sendAndRetrieve opens the socket lazily
 * through open(). It passes the type 1 and type 3 messages from NTLMv2Authenticator to post(),
 * which writes the request head and body and then parses the answer with read(), readLine() and
 * readFully(). The socket, domain and user are shared state. setUrl, revertLoginDomain and every
 * failed exchange close the socket, so the next sendAndRetrieve call runs the handshake again.
 */
package com.ibm.license.mgmt.vmmanager.hyperv.net;

import com.ibm.ilmt.core.util.vmmanager.exception.VmManagerException;
import com.ibm.license.mgmt.copyright.Copyright;
import com.ibm.license.mgmt.util.logging.LT;
import com.ibm.license.mgmt.vmmanager.net.FakeManagerTrustAllCerts;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.security.Security;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Sends SOAP envelopes to a WS-Management endpoint over one HTTP(S) connection, which it
 * authenticates with NTLMv2 (<code>Authorization: Negotiate</code>): the first request of a
 * connection sends the type 1 message, reads the server's challenge from the 401 answer, then
 * sends the envelope with the type 3 message on the same connection. Later requests reuse the
 * authenticated connection until {@link #disconnect()}.
 */
public class HttpConnector {

	static final String COPYRIGHT = Copyright.COPYRIGHT;

	private static final String CLASS_NAME = HttpConnector.class.getName();

	/**
	 * Declared on every POST, including the empty handshake request.
	 */
	private static final String CONTENT_TYPE = "application/soap+xml;charset=UTF-8";

	static {
		// NTLM needs MD4, which the JDK lacks
		if (Security.getProvider(BouncyCastleProvider.PROVIDER_NAME) == null) {
			// The check keeps the provider from being added a second time when other code has
			// already installed it.
			Security.addProvider(new BouncyCastleProvider());
		}
	}

	/**
	 * Not final because setUrl replaces it.
	 */
	private URL url;
	private final String login;
	private final String password;
	private final int timeout;
	private final boolean ignoreCert;
	/**
	 * Derived from login by splitLogin and switched by revertLoginDomain; they are read only when
	 * the next handshake builds its authenticator.
	 */
	private String domain;
	private String user;
	/**
	 * Null means no authenticated connection, so the next sendAndRetrieve opens and authenticates
	 * a new one.
	 */
	private Socket socket;

	/**
	 * @param login <code>DOMAIN\\user</code>, <code>user@domain</code> or a plain user
	 * @param timeout connect and read timeout in milliseconds
	 */
	public HttpConnector(String url, String login, String password, int timeout, boolean ignoreCert)
			throws VmManagerException {
		setUrl(url);
		this.login = login;
		this.password = password;
		this.timeout = timeout;
		this.ignoreCert = ignoreCert;
		// Must run after login is assigned, since it reads that field.
		splitLogin();
	}

	/**
	 * A backslash wins over an at sign: "DOM\\admin" gives domain "DOM" and user "admin".
	 * "admin@dom" gives user "admin" and domain "dom". The last at sign splits, so "a@b@c" gives
	 * user "a@b" and domain "c". A separator at index 0 does not split, so "\\admin" becomes the
	 * user with an empty domain.
	 */
	private void splitLogin() {
		int backslash = login.indexOf('\\');
		int at = login.lastIndexOf('@');
		if (backslash > 0) {
			domain = login.substring(0, backslash);
			user = login.substring(backslash + 1);
		} else if (at > 0) {
			user = login.substring(0, at);
			domain = login.substring(at + 1);
		} else {
			domain = "";
			user = login;
		}
	}

	/**
	 * Switches between the login split into domain and user and the whole login as the user
	 * with no domain; the connector tries the other form when the first fails.
	 */
	public void revertLoginDomain() {
		// When login has no separator, both branches give the same empty domain and whole login.
		if (domain.length() > 0) {
			domain = "";
			user = login;
		} else {
			splitLogin();
		}
		// Closing the socket forces the next request to authenticate again with the other form.
		disconnect();
	}

	/**
	 * Points the connector at another host; the connection is closed.
	 */
	public void setUrl(String url) throws VmManagerException {
		try {
			this.url = new URL(url);
		} catch (MalformedURLException e) {
			throw new VmManagerException("CODIF8197E", e);
		}
		// The old socket was authenticated against the old host, so it is dropped; in the
		// constructor this does nothing because socket is still null.
		disconnect();
	}

	/**
	 * Sends the envelope and returns the body of the answer.
	 * 
	 * @throws VmManagerException CODVM0003E when the credentials are refused, CODVM0006E on a
	 *         timeout, CODVM0002E on other failures
	 */
	public InputStream sendAndRetrieve(InputStream soapRequest) throws VmManagerException {
		try {
			// The whole envelope is read first so post() can send its exact Content-Length.
			byte[] body = soapRequest.readAllBytes();
			Response response;
			if (socket == null) {
				socket = open();
				NTLMv2Authenticator authenticator = new NTLMv2Authenticator(localHostName(), domain, user);
				// The type 1 message goes with an empty body; only the 401 challenge from this
				// request is needed.
				response = post(new byte[0], authenticator.generateNTLMType1Message());
				String challenge = response.headers.get("www-authenticate");
				// Anything other than a 401 whose WWW-Authenticate header starts with
				// NTLMUtil.AUTH_SCHEME stops the handshake.
				if (response.status != 401 || challenge == null || !challenge.startsWith(NTLMUtil.AUTH_SCHEME)) {
					throw new VmManagerException("CODVM0002E", new Object[] { url.toString() });
				}
				// The type 3 message travels on the same socket together with the real envelope,
				// because the challenge belongs to this connection.
				response = post(body, authenticator.generateNTLMType3Message(challenge, password));
			} else {
				// An authenticated socket sends no Authorization header.
				response = post(body, null);
			}
			// A 401 after the handshake means the credentials were refused; the socket is closed
			// so that a retry, perhaps after revertLoginDomain, starts a fresh handshake.
			if (response.status == 401) {
				disconnect();
				throw new VmManagerException("CODVM0003E");
			}
			if (response.status != 200) {
				LT.info(CLASS_NAME, "sendAndRetrieve", "HTTP " + response.status + " from " + url);
				disconnect();
				throw new VmManagerException("CODVM0002E", new Object[] { url.toString() });
			}
			return new ByteArrayInputStream(response.body);
		} catch (VmManagerException e) {
			throw e;
		} catch (SocketTimeoutException e) {
			LT.error(CLASS_NAME, "sendAndRetrieve", e);
			disconnect();
			throw new VmManagerException("CODVM0006E", e);
		} catch (Exception e) {
			LT.error(CLASS_NAME, "sendAndRetrieve", e);
			disconnect();
			throw new VmManagerException("CODVM0002E", e);
		}
	}

	/**
	 * Closes the connection.
	 */
	public void disconnect() {
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				LT.debug(CLASS_NAME, "disconnect", e.toString());
			}
			socket = null;
		}
	}

	/**
	 * Without an explicit port the scheme's default is used: 443 for https, 80 for http. The same
	 * timeout limits the connect and every later read.
	 */
	private Socket open() throws Exception {
		boolean https = "https".equalsIgnoreCase(url.getProtocol());
		int port = url.getPort() != -1 ? url.getPort() : url.getDefaultPort();
		Socket plain = new Socket();
		plain.connect(new InetSocketAddress(url.getHost(), port), timeout);
		plain.setSoTimeout(timeout);
		if (!https) {
			return plain;
		}
		SSLSocketFactory factory;
		if (ignoreCert) {
			SSLContext context = SSLContext.getInstance("TLSv1.2");
			context.init(null, new TrustManager[] { new FakeManagerTrustAllCerts.FakeX509TrustManager() },
					new SecureRandom());
			factory = context.getSocketFactory();
		} else {
			// Uses the JVM's default trust settings.
			factory = (SSLSocketFactory) SSLSocketFactory.getDefault();
		}
		// TLS is layered over the already connected socket, so the connect timeout and read
		// timeout set above also govern it. With autoClose true, closing the TLS socket also
		// closes the plain one.
		return factory.createSocket(plain, url.getHost(), port, true);
	}

	/**
	 * Falls back to "localhost" when the local name cannot be resolved; the result is passed to
	 * the authenticator.
	 */
	private static String localHostName() {
		try {
			return InetAddress.getLocalHost().getHostName();
		} catch (IOException e) {
			return "localhost";
		}
	}

	/** One HTTP answer. */
	private static class Response {
		/**
		 * Header names are stored lower-case by read(); when a header repeats, only its last value
		 * is kept.
		 */
		int status;
		Map<String, String> headers = new HashMap<String, String>();
		byte[] body;
	}

	private Response post(byte[] body, String authorization) throws IOException {
		StringBuilder head = new StringBuilder();
		String path = url.getFile().isEmpty() ? "/" : url.getFile();
		head.append("POST ").append(path).append(" HTTP/1.1\r\n");
		head.append("Host: ").append(url.getHost()).append(url.getPort() != -1 ? ":" + url.getPort() : "")
				.append("\r\n");
		head.append("Content-Type: ").append(CONTENT_TYPE).append("\r\n");
		head.append("Content-Length: ").append(body.length).append("\r\n");
		head.append("Connection: Keep-Alive\r\n");
		if (authorization != null) {
			head.append("Authorization: ").append(authorization).append("\r\n");
		}
		head.append("\r\n");
		OutputStream out = socket.getOutputStream();
		out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
		out.write(body);
		out.flush();
		// The answer is read before returning, so only one request is ever in flight on the
		// socket.
		return read(socket.getInputStream());
	}

	/**
	 * For "HTTP/1.1 401 Unauthorized", parts[1] is "401". A non-numeric code throws
	 * NumberFormatException, which sendAndRetrieve reports as CODVM0002E.
	 */
	private static Response read(InputStream in) throws IOException {
		Response response = new Response();
		String statusLine = readLine(in);
		String[] parts = statusLine.split(" ");
		if (parts.length < 2 || !parts[0].startsWith("HTTP/")) {
			throw new IOException("Not an HTTP answer: " + statusLine);
		}
		response.status = Integer.parseInt(parts[1]);
		String line;
		// Header lines run up to the blank line; a line with no colon, or with a colon at index 0,
		// is skipped.
		while (!(line = readLine(in)).isEmpty()) {
			int colon = line.indexOf(':');
			if (colon > 0) {
				response.headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ENGLISH),
						line.substring(colon + 1).trim());
			}
		}
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		// Each size line is hex and may carry extensions after ";": "1a;x" means 26 bytes. The
		// readLine after each chunk consumes its trailing CRLF. A size of 0 ends the body, then
		// trailer lines are skipped up to the blank line.
		if ("chunked".equalsIgnoreCase(response.headers.get("transfer-encoding"))) {
			int size;
			while ((size = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) > 0) {
				body.write(readFully(in, size));
				readLine(in);
			}
			while (!readLine(in).isEmpty()) {
				// trailer lines
			}
		} else if (response.headers.containsKey("content-length")) {
			body.write(readFully(in, Integer.parseInt(response.headers.get("content-length"))));
		}
		response.body = body.toByteArray();
		return response;
	}

	/**
	 * readNBytes blocks until size bytes arrive or the stream ends; a short result means the peer
	 * closed mid-body.
	 */
	private static byte[] readFully(InputStream in, int size) throws IOException {
		byte[] bytes = in.readNBytes(size);
		if (bytes.length < size) {
			throw new IOException("The answer ends early");
		}
		return bytes;
	}

	/**
	 * A line ends at LF, and CR bytes are dropped wherever they appear. End of stream with nothing
	 * read throws, but a partial last line is returned. ISO-8859-1 maps each byte to one char.
	 */
	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int b;
		while ((b = in.read()) != -1 && b != '\n') {
			if (b != '\r') {
				line.write(b);
			}
		}
		if (b == -1 && line.size() == 0) {
			throw new IOException("The connection was closed");
		}
		return line.toString(StandardCharsets.ISO_8859_1);
	}
}
