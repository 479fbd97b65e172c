/*
 * Adapts a TLS SSLContext to the Apache HTTP client's socket-factory interfaces, with a
 * PubKeyManager as the context's only trust manager. The context is built on the first call that
 * needs it and then reused for every socket this instance creates. createSocket() gives an
 * unconnected SSL socket. connectSocket then optionally binds that socket, connects it with the
 * params' connect timeout and sets its read timeout. The layered createSocket wraps an already
 * open plain socket in TLS instead.
 */
package com.fendevel.smartcity311.network;

import com.fendevel.smartcity311.utils.LogTag;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class ECSSLSocketFactory implements LayeredSocketFactory, SocketFactory {
	/**
	 * Stays null until getSSLContext first runs, then is shared by every socket this factory
	 * makes.
	 */
	private SSLContext sslcontext = null;

	/**
	 * Null key managers and a null random source leave those choices to the provider's defaults.
	 * Any exception is logged and printed, and null is returned instead of being thrown.
	 */
	static SSLContext createECSSLContext() {
		try {
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(null, new TrustManager[] { new PubKeyManager() },
					null);
			return context;
		} catch (Exception e) {
			LogTag.v("Failed " + e.getMessage());
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Layers TLS over an existing connected socket to host:port; when autoClose is true, closing
	 * the returned socket also closes the one passed in.
	 */
	@Override
	public Socket createSocket(Socket socket, String host, int port,
			boolean autoClose) throws IOException, UnknownHostException {
		return getSSLContext().getSocketFactory().createSocket(socket, host, port, autoClose);
	}

	/**
	 * connectSocket casts its socket to SSLSocket, so the socket it receives has to come from this
	 * method or another SSL socket source.
	 */
	@Override
	public Socket createSocket() throws IOException {
		return getSSLContext().getSocketFactory().createSocket();
	}

	@Override
	public Socket connectSocket(Socket socket, String host, int port,
			InetAddress localAddress, int localPort, HttpParams params)
			throws IOException, UnknownHostException, ConnectTimeoutException {

		int connTimeout = HttpConnectionParams.getConnectionTimeout(params);
		int soTimeout = HttpConnectionParams.getSoTimeout(params);

		// This constructor resolves the host name at once; an unresolved name makes the later
		// connect fail with an exception.
		InetSocketAddress remoteAddress = new InetSocketAddress(host, port);
		SSLSocket sslsock = (SSLSocket) socket;

		if ((localAddress != null) || (localPort > 0)) {

			// we need to bind explicitly
			if (localPort < 0)
				localPort = 0; // indicates "any"

			InetSocketAddress isa = new InetSocketAddress(localAddress,
					localPort);
			sslsock.bind(isa);
		}

		// The connect timeout covers only establishing the connection; the socket timeout set next
		// governs later blocking reads.
		sslsock.connect(remoteAddress, connTimeout);
		sslsock.setSoTimeout(soTimeout);
		
		return sslsock;
	}

	/**
	 * If creation failed and returned null, the field stays null, so the next call tries to build
	 * the context again.
	 */
	SSLContext getSSLContext() {
		if (this.sslcontext == null) {
			this.sslcontext = ECSSLSocketFactory.createECSSLContext();
		}
		return this.sslcontext;
	}
	
	/**
	* Checks whether a socket connection is secure.
	* This factory creates TLS/SSL socket connections
	* which, by definition, are secure.
	*
	* @param socket the connected socket to check
	* @return always <code>true</code>
	*/
	@Override
	public boolean isSecure(Socket socket) throws IllegalArgumentException {
		return true;
	}
	
	
	
}
