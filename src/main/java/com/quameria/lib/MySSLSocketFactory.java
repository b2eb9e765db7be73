/*
 * Passes a KeyStore straight to Apache HttpClient's SSLSocketFactory constructor, so the sockets
 * it makes accept server certificates that chain to that store's entries, and it adds no behaviour
 * of its own.
 */
package com.quameria.lib;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * HTTPS socket factory that trusts the certificates of the given KeyStore.
 */
public class MySSLSocketFactory extends SSLSocketFactory {

	public MySSLSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException,
			KeyManagementException, KeyStoreException, UnrecoverableKeyException {
		super(truststore);
	}
}
