/*
 * Wink client handler that adds an Authorization header to each outgoing request, then rejects a
 * 401 reply by throwing ClientAuthenticationException. The header is the OAuth2 token when one is
 * set, otherwise a value encoded from the inherited username and password. An optional Version
 * header is added the same way. Both setters should be called before requests are sent through the
 * chain.
 */
package com.ibm.license.mgmt.vmmanager.kvm.rhevm;

import com.ibm.license.mgmt.util.logging.LT;

import org.apache.wink.client.ClientAuthenticationException;
import org.apache.wink.client.ClientRequest;
import org.apache.wink.client.ClientResponse;
import org.apache.wink.client.handlers.AbstractAuthSecurityHandler;
import org.apache.wink.client.handlers.ClientHandler;
import org.apache.wink.client.handlers.HandlerContext;
import org.apache.wink.common.http.HttpStatus;
import org.apache.wink.common.internal.i18n.Messages;

public class BasicAuthSecurityNoOpHandler extends AbstractAuthSecurityHandler implements ClientHandler {

	private static final String CLASS_NAME = BasicAuthSecurityNoOpHandler.class.getName();

	private static final int UNAUTHORIZED = HttpStatus.UNAUTHORIZED.getCode();

	private String headerVersion = null;

	private String oAuth2Token = null;

	public void setOAuth2Token(String oAuth2Token) {
		this.oAuth2Token = oAuth2Token;
	}

	/**
	 * A non-null token always wins, even an empty one; only when it is null are the username and
	 * password encoded.
	 */
	private String getAuthorizationToken() throws ClientAuthenticationException {
		if (oAuth2Token == null) {
			if ((handlerUsername != null && !handlerUsername.equals("")) && (handlerPassword != null && !handlerPassword.equals(""))) {
				return getEncodedString(handlerUsername, handlerPassword);
			} else {
				LT.debug(CLASS_NAME, "handle", "user and/or passw not set so throwing exception");
				throw new ClientAuthenticationException(
						Messages.getMessage("missingClientAuthenticationCredentialForUser", new Object[] { handlerUsername }));
			}
		} else {
			return oAuth2Token;
		}
	}

	public ClientResponse handle(ClientRequest request, HandlerContext context) throws Exception {
		LT.entry(CLASS_NAME, "handle");
		// Both credentials must be non-empty even when an OAuth2 token is set, so a token alone
		// still ends in the exception below.
		if ((handlerUsername != null && !handlerUsername.equals("")) && (handlerPassword != null && !handlerPassword.equals(""))) {
			// putSingle replaces any Authorization value already on the request.
			request.getHeaders().putSingle("Authorization", getAuthorizationToken());

			if (headerVersion != null) {
				request.getHeaders().putSingle("Version", headerVersion);
			}
			LT.debug(CLASS_NAME, "handle", "Sending request with Authorization header");

			ClientResponse response = context.doChain(request);
			// Only 401 is turned into an exception; every other status, including other errors, is
			// returned to the caller unchanged.
			if (response.getStatusCode() == UNAUTHORIZED) {
				LT.debug(CLASS_NAME, "handle", "Failed to authenticate user: " + handlerUsername);
				throw new ClientAuthenticationException(Messages.getMessage("serviceFailedToAuthenticateUser", new Object[] { handlerUsername }));
			} else {
				LT.debug(CLASS_NAME, "handle", "Non-" + UNAUTHORIZED + " response, response returned");
				LT.exit(CLASS_NAME, "handle");
				return response;
			}

		} else {
			LT.debug(CLASS_NAME, "handle", "user and/or passw not set so throwing exception");
			throw new ClientAuthenticationException(
					Messages.getMessage("missingClientAuthenticationCredentialForUser", new Object[] { handlerUsername }));
		}
	}

	public String getHeaderVersion() {
		return headerVersion;
	}

	public void setHeaderVersion(String headerVersion) {
		this.headerVersion = headerVersion;
	}

}
