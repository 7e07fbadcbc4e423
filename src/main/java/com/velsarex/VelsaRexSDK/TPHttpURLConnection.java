/*
 * Presents an HttpURLConnection to callers while passing nearly all work to a second connection
 * held in delegate. The constructor only records the URL with the superclass, so setDelegate must
 * be called before any other method; the overrides call straight through to delegate and would
 * throw NullPointerException while it is null. Settings, connecting and response reads all act on
 * the delegate's state, not on this object's inherited fields. setRequestMethod is the one
 * override that also updates an inherited field.
 */
package com.velsarex.VelsaRexSDK;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.security.Permission;
import java.util.List;
import java.util.Map;

/**
 * Wrapper for HttpURLConnection
 */
class TPHttpURLConnection extends HttpURLConnection {
	/**
	 * The real connection, which is package-private so code in this package can also reach it, and
	 * is replaced whenever setDelegate is called again.
	 */
	HttpURLConnection delegate;

	/**
	 * The URL given here fills only the inherited url field, while getURL returns the delegate's
	 * URL instead.
	 */
	TPHttpURLConnection(URL u) {
		super(u);
	}

	void setDelegate(HttpURLConnection delegate) {
		this.delegate = delegate;
	}

	public void disconnect() {
		delegate.disconnect();
	}

	public InputStream getErrorStream() {
		return delegate.getErrorStream();
	}

	public Permission getPermission() throws IOException {
		return delegate.getPermission();
	}

	public String getRequestMethod() {
		return delegate.getRequestMethod();
	}

	/**
	 * Like the other response getters, this lets the delegate connect and send the request if it
	 * has not yet done so, so it can block on the network.
	 */
	public int getResponseCode() throws IOException {
		return delegate.getResponseCode();
	}

	public String getResponseMessage() throws IOException {
		return delegate.getResponseMessage();
	}

	/**
	 * The inherited method field is set first and then the delegate is told, so if the delegate
	 * rejects the method with ProtocolException, the inherited field keeps the new value anyway.
	 */
	public void setRequestMethod(String method) throws ProtocolException {
		super.method = method;
		delegate.setRequestMethod(method);
	}

	public boolean usingProxy() {
		return delegate.usingProxy();
	}

	public String getContentEncoding() {
		return delegate.getContentEncoding();
	}

	public boolean getInstanceFollowRedirects() {
		return delegate.getInstanceFollowRedirects();
	}

	public void setInstanceFollowRedirects(boolean followRedirects) {
		delegate.setInstanceFollowRedirects(followRedirects);
	}

	public long getHeaderFieldDate(String field, long defaultValue) {
		return delegate.getHeaderFieldDate(field, defaultValue);
	}

	/**
	 * Streaming modes must be set on the delegate before it connects, because once connected it
	 * rejects the call with IllegalStateException.
	 */
	public void setFixedLengthStreamingMode(int contentLength) {
		delegate.setFixedLengthStreamingMode(contentLength);
	}

	public void setChunkedStreamingMode(int chunkLength) {
		delegate.setChunkedStreamingMode(chunkLength);
	}

	public void connect() throws IOException {
		delegate.connect();
	}

	public boolean getAllowUserInteraction() {
		return delegate.getAllowUserInteraction();
	}

	public Object getContent() throws IOException {
		return delegate.getContent();
	}

	public Object getContent(Class[] types) throws IOException {
		return delegate.getContent(types);
	}

	public int getContentLength() {
		return delegate.getContentLength();
	}

	public String getContentType() {
		return delegate.getContentType();
	}

	public long getDate() {
		return delegate.getDate();
	}

	public boolean getDefaultUseCaches() {
		return delegate.getDefaultUseCaches();
	}

	public boolean getDoInput() {
		return delegate.getDoInput();
	}

	public boolean getDoOutput() {
		return delegate.getDoOutput();
	}

	public long getExpiration() {
		return delegate.getExpiration();
	}

	public String getHeaderField(int pos) {
		return delegate.getHeaderField(pos);
	}

	public Map<String, List<String>> getHeaderFields() {
		return delegate.getHeaderFields();
	}

	public Map<String, List<String>> getRequestProperties() {
		return delegate.getRequestProperties();
	}

	public void addRequestProperty(String field, String newValue) {
		delegate.addRequestProperty(field, newValue);
	}

	public String getHeaderField(String key) {
		return delegate.getHeaderField(key);
	}

	public int getHeaderFieldInt(String field, int defaultValue) {
		return delegate.getHeaderFieldInt(field, defaultValue);
	}

	public String getHeaderFieldKey(int posn) {
		return delegate.getHeaderFieldKey(posn);
	}

	public long getIfModifiedSince() {
		return delegate.getIfModifiedSince();
	}

	/**
	 * Returns the delegate's stream as is, so this class does not count reads made through it.
	 */
	public InputStream getInputStream() throws IOException {
		return delegate.getInputStream();
	}

	public long getLastModified() {
		return delegate.getLastModified();
	}

	public OutputStream getOutputStream() throws IOException {
		return delegate.getOutputStream();
	}

	public String getRequestProperty(String field) {
		return delegate.getRequestProperty(field);
	}

	public URL getURL() {
		return delegate.getURL();
	}

	public boolean getUseCaches() {
		return delegate.getUseCaches();
	}

	public void setAllowUserInteraction(boolean newValue) {
		delegate.setAllowUserInteraction(newValue);
	}

	public void setDefaultUseCaches(boolean newValue) {
		delegate.setDefaultUseCaches(newValue);
	}

	public void setDoInput(boolean newValue) {
		delegate.setDoInput(newValue);
	}

	public void setDoOutput(boolean newValue) {
		delegate.setDoOutput(newValue);
	}

	public void setIfModifiedSince(long newValue) {
		delegate.setIfModifiedSince(newValue);
	}

	public void setRequestProperty(String field, String newValue) {
		delegate.setRequestProperty(field, newValue);
	}

	public void setUseCaches(boolean newValue) {
		delegate.setUseCaches(newValue);
	}

	/**
	 * Zero means wait without limit, following HttpURLConnection's timeout rules.
	 */
	public void setConnectTimeout(int timeoutMillis) {
		delegate.setConnectTimeout(timeoutMillis);
	}

	public int getConnectTimeout() {
		return delegate.getConnectTimeout();
	}

	public void setReadTimeout(int timeoutMillis) {
		delegate.setReadTimeout(timeoutMillis);
	}

	public int getReadTimeout() {
		return delegate.getReadTimeout();
	}

	/**
	 * Prints as the delegate, so log output shows the underlying connection.
	 */
	public String toString() {
		return delegate.toString();
	}

}
