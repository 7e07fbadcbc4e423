/*
 * Wraps a platform HttpURLConnection (httpCon) behind the HttpsURLConnection API and records each
 * flow in tpCFHttp.eventLog. When tpCFHttp.mode is 1, the connection goes through a proxy. Most
 * getters first call ensureConnected, which, once per instance, applies request settings and runs
 * fetchResponse. fetchResponse drives connectWithRetries, which follows redirects and falls back
 * after a proxy 502 or a TLS handshake failure; on each hop it finishes the old log and builds a
 * new TPCFHttp and httpCon. The body is then exposed through a TPFilterInputStream. A timer chain
 * (scheduleAckTimer, TPOobAckTimerTask, checkOobAck) sends out-of-band acks until
 * recordResponseInfo cancels it.
 */
package com.velsarex.VelsaRexSDK;

import android.os.SystemClock;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.Proxy;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.security.Permission;
import java.security.cert.Certificate;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.TimerTask;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLPeerUnverifiedException;

class TPHttpsURLConnection extends HttpsURLConnection {
	/**
	 * setupConnection replaces this on each redirect or fallback hop, so every delegating method
	 * reaches whichever connection is current.
	 */
	private HttpURLConnection httpCon;
	/**
	 * Protocol, flow id and start sequence come from parseFlowHeader and are passed unchanged with
	 * every ack in sendAck. While serverFlowId stays 0, checkOobAck sends nothing.
	 */
	int serverProtocol;
	long serverFlowId;
	long serverStartSeq;
	
	// OOB ack state: after a response is received, a timer periodically
	// looks at the latest packet sequence number and sends an OOB ack.
	long mLastSeq;
	/**
	 * Counts consecutive timer firings that saw the same sequence as mLastSeq. From the second
	 * such repeat, acks are suppressed; a changed sequence resets it to 0.
	 */
	int mRepeatCount;
	/**
	 * The most recently scheduled task. Each checkOobAck firing replaces it, so cancelling this
	 * pending link is enough to stop the chain, because each link schedules the next.
	 */
	TimerTask mAckTimerTask;
	/**
	 * Only incremented here: the number of acks actually sent, and the firings whose ack was
	 * suppressed because the sequence repeated.
	 */
	int sentAckCount;
	int duplicateSeqCount;

	/**
	 * Captured in fetchResponse and served for the Content-Length header. It stays 0 if fetching
	 * failed before the length was read.
	 */
	int responseContentLength = 0;
	/**
	 * Resolved target of the last redirect or proxy fallback. It is served for the Location header
	 * even when the redirect was not followed.
	 */
	String redirectLocation = null;
	/**
	 * Null means the response has not been fetched yet or fetching failed; getInputStream reports
	 * either case as FileNotFoundException.
	 */
	TPFilterInputStream filteredStream = null;
	/**
	 * Error body buffered in memory by readErrorStream and cached for getErrorStream.
	 */
	TPInputStream errorInputStream = null;
	/**
	 * Snapshot taken on every add or set of a request property. It is replayed onto each
	 * replacement connection after a redirect or handshake fallback.
	 */
	Map<String, List<String>> savedRequestProperties;
	/**
	 * Number of consecutive ack firings with an unchanged sequence. checkOobAck uses it to stretch
	 * the delay and finally stop the chain.
	 */
	int backoffLevel = 0;
	/**
	 * Copied into the event log's flowStatus whenever connectWithRetries finishes a hop.
	 */
	int flowStatus = 0;
	int retriesLeft = 5; // remaining connection attempts (redirects and handshake retries).
	TPCFHttp tpCFHttp;
	/**
	 * True when the event log's accelerationState was 1 at setup. It drives the X-VelsaRex-Info
	 * header and the log message, and decides whether the filter stream receives tpCFHttp.
	 */
	boolean acceleratedConnection;
	Proxy tpHttpProxy;
	/**
	 * Keeps getErrorStream and fetchResponse from re-entering connectWithRetries while the loop is
	 * running.
	 */
	boolean inConnectLoop = false;
	/**
	 * The application's redirect preference, kept here because the underlying connection always
	 * has redirects switched off.
	 */
	boolean followRedirectsEnabled = true;
	
	// init flag to avoid calling connect multiple times.
	boolean httpConInited = false;
	
	/**
	 * Recorded as the event log's connectionApi the first time settings are applied, then copied
	 * to each redirected log.
	 */
	String connectionType = "HttpURLConnection";
	
	/**
	 * Opens the underlying connection at once through setupConnection, but nothing is fetched
	 * until a getter triggers ensureConnected.
	 */
	protected TPHttpsURLConnection(TPCFHttp tpcfhttp)
			throws IOException {
		super(tpcfhttp.connectionUrl);

		tpCFHttp = tpcfhttp;
		
		setupConnection();
	}
	
	/**
	 * Called from the constructor and again on every hop after tpCFHttp has been replaced. In mode
	 * 1 it asks for a proxy first; if none is available it drops to mode 0, so the same call opens
	 * a direct connection with cookie preparation.
	 */
	private void setupConnection() throws IOException {
		if (tpCFHttp.mode == 1) { 
			
			tpHttpProxy = VelsaRexSDKPvt.getProxy();
			if (tpHttpProxy == null) {
				// if we are unable to get a proxy, we should not try to accelerate,
				// as we have essentially tried to accelerate and failed.
				if (tpCFHttp.eventLog != null) {
					tpCFHttp.eventLog.statusDetail = "acceleration-failed";
				}
				tpCFHttp.mode = 0;
			}						
		}		

		URLConnection con = null;
				
		if (tpCFHttp.mode == 1) {
			con = tpCFHttp.connectionUrl
				.openConnection(tpHttpProxy);
		} else {
			TPCookieManager.prepareRequest();
			con = tpCFHttp.connectionUrl.openConnection();
		}
				
		httpCon = (HttpURLConnection) con;
		
		acceleratedConnection = (tpCFHttp.eventLog.accelerationState == 1) ? true : false;

		if (acceleratedConnection) {
			// set the x-velsarex-info for http requests going through the proxy.
			
			String xtpi = "acc=true"; // acceleration on, obviously.
			httpCon.setRequestProperty("X-VelsaRex-Info", xtpi);
		}
			
		
		if (tpCFHttp.mode == 1) {
			// add client addresses for the proxy
			TPControlChannelStateMachine machine = TPControlChannelStateMachine.getInstance();
			// Client address followed by proxy address, both taken from the control channel state
			// machine.
			String acc_client_addr = machine.clientAddress + ", " + machine.proxyAddress;
			httpCon.setRequestProperty("X-Forwarded-For", acc_client_addr);
		}
	}
	
	/**
	 * Must run on every new httpCon, because it switches off platform redirects and records the
	 * hop's method in the event log.
	 */
	void applyRequestSettings() {
		if ( tpCFHttp.eventLog.connectionApi == null) {
			tpCFHttp.eventLog.connectionApi = connectionType;
		}
		// We do our own redirect handling.
		httpCon.setInstanceFollowRedirects(false);
		
		if (TPLog.LOG10.isEnabled(TAG)) {
			TPLog.LOG10.info(TAG, "Connection to " + tpCFHttp.urlString +
					(acceleratedConnection ? " accelerated [" : " NOT accelerated [")
					+ url.getHost() + "]");
		}		
		// Tell the event log what we just did.
		tpCFHttp.eventLog.setMethod(httpCon.getRequestMethod());	

	}
	
	/*
	 * Read and discard all data from the current streams before the
	 * connection is replaced.
	 */	
	void drainStreams(){
		// Reads in 1000-byte chunks until end of stream. When getInputStream throws, as it does
		// for error statuses, the error stream is drained instead.
		byte[] dummyBuff = new byte[1000];
		InputStream stream = null;
		try {
			try {
				stream = httpCon.getInputStream();
				while ((stream.read(dummyBuff) != -1)) {
					// Drain stream...
				}
				stream.close();
			}
			catch (Exception ex) {
				stream = httpCon.getErrorStream();
				while ((stream.read(dummyBuff) != -1)) { 
					// Drain stream..
				}
				stream.close();
				if (TPLog.LOG10.isEnabled(TAG)) {
					Log.e(TAG, "exception with TPHttpURLConnection: " + tpCFHttp.urlString );
					ex.printStackTrace();
				}
			}
			// Cleared so that fetchResponse and getErrorStream build fresh streams from the
			// replacement connection.
			filteredStream  = null;
			errorInputStream = null;
		}
		catch (Exception ex) {
			if (TPLog.LOG10.isEnabled(TAG)) {
				ex.printStackTrace();
			}
		}
	}

	@Override
	public Object getContent() throws IOException {
		// Like most getters, this forces the one-time fetch first, so the value comes from the
		// final hop after any redirects.
		this.ensureConnected();
		return httpCon.getContent();
	}

	@Override
	public Object getContent(Class[] types) throws IOException {
		this.ensureConnected();
		return httpCon.getContent(types);
	}

	@Override
	public int getContentLength() {
		this.ensureConnected();
		return httpCon.getContentLength();
	}

	@Override
	public String getContentType() {
		this.ensureConnected();
		return httpCon.getContentType();
	}

	@Override
	public long getDate() {
		this.ensureConnected();
		return httpCon.getDate();
	}

	@Override
	public long getExpiration() {
		this.ensureConnected();
		return httpCon.getExpiration();
	}

	@Override
	public String getHeaderField(String field) {
		this.ensureConnected();
	
		// Answered from cached fields rather than the live header. An unknown length gives "-1"
		// from getContentLength. Location returns the redirect target, or null when there was
		// none.
		if ("Content-Length".equalsIgnoreCase(field)) {
			return String.valueOf(responseContentLength);
		}
		else if ("Location".equalsIgnoreCase(field)) {
			return redirectLocation;
		}
		
		return httpCon.getHeaderField(field);
	}

	@Override
	public String getHeaderField(int pos) {
		this.ensureConnected();
		return httpCon.getHeaderField(pos);
	}

	@Override
	public int getHeaderFieldInt(String field, int defaultValue) {
		this.ensureConnected();
		return httpCon.getHeaderFieldInt(field, defaultValue);
	}

	@Override
	public String getHeaderFieldKey(int pos) {
		this.ensureConnected();
		return httpCon.getHeaderFieldKey(pos);
	}

	@Override
	public Map<String, List<String>> getHeaderFields() {
		this.ensureConnected();
		return httpCon.getHeaderFields();
	}

	@Override
	public InputStream getInputStream() throws FileNotFoundException {
		this.ensureConnected();
		
		// Throws when no body stream was built, for example after an IOException on a 404
		// response. If the URL string is null, null is returned instead.
		if (filteredStream == null && tpCFHttp != null && tpCFHttp.urlString != null) {
			throw new FileNotFoundException(tpCFHttp.urlString);
		}
		return filteredStream;
	}

	@Override
	public long getLastModified() {
		this.ensureConnected();
		return httpCon.getLastModified();
	}


	@Override
	public String getContentEncoding() {
		this.ensureConnected();
		return httpCon.getContentEncoding();
	}

	@Override
	public InputStream getErrorStream() {
		// Unlike the other getters, this bypasses ensureConnected and reruns the connect loop on
		// each call unless already inside it. The error body is read only once and cached.
		if (!inConnectLoop) {
			connectWithRetries();
		}
		
		if (errorInputStream == null) {
			errorInputStream = readErrorStream();
		}

		return errorInputStream;
	}

	@Override
	public long getHeaderFieldDate(String field, long defaultValue) {
		this.ensureConnected();
		return httpCon.getHeaderFieldDate(field, defaultValue);
	}



	@Override
	public int getResponseCode() throws IOException {
		this.ensureConnected();
		// Also stored in the inherited responseCode field, which recordResponseInfo and
		// recordFailure log.
		this.responseCode = this.httpCon.getResponseCode();
		return responseCode;
	}

	@Override
	public String getResponseMessage() throws IOException {
		this.ensureConnected();
		return httpCon.getResponseMessage();
	}

	@Override
	public boolean usingProxy() {
		return httpCon.usingProxy();
	}

	@Override
	public String getCipherSuite() {
		// Requires httpCon to be an HttpsURLConnection; for a plain HTTP connection the cast
		// throws ClassCastException.
		return ((HttpsURLConnection) httpCon).getCipherSuite();
	}

	@Override
	public Certificate[] getLocalCertificates() {
		return ((HttpsURLConnection) httpCon).getLocalCertificates();
	}

	@Override
	public Certificate[] getServerCertificates() throws SSLPeerUnverifiedException {
		return ((HttpsURLConnection) httpCon).getServerCertificates();
	}


	@Override
	public void setInstanceFollowRedirects(boolean followRedirects) {
		// Only stored here; connectWithRetries consults it before following a redirect.
		this.followRedirectsEnabled = followRedirects;
	}

	@Override
	public boolean getInstanceFollowRedirects() {
		return this.followRedirectsEnabled;
	}
	
	@Override
	public void disconnect() {
		// Marks the end of the flow on the same monotonic clock that fetchResponse subtracts
		// startTime from.
		httpCon.disconnect();
		if (tpCFHttp.eventLog != null) {
			tpCFHttp.eventLog.endTime = SystemClock.elapsedRealtime(); // end of flow
		}
	}
	
	@Override
	public void connect() throws IOException {
		// The fetch has already opened the connection, and URLConnection ignores a connect call on
		// an open connection.
		this.ensureConnected();
		httpCon.connect();
	}

	private void ensureConnected() {
		// The flag is set even when fetchResponse failed, so later getters never retry a failed
		// fetch.
		if (!httpConInited) {
			applyRequestSettings();
			
			fetchResponse();
			
			httpConInited = true;
		}
	}
	
	@Override
	public void addRequestProperty(String field, String value) {
		// Snapshot taken after each change so connectWithRetries can replay the headers onto a
		// replacement connection.
		httpCon.addRequestProperty(field, value);
		savedRequestProperties = httpCon.getRequestProperties();		
	}
	
	/*
	 * Retrieve the local port (socket) used for this connection.
	 * Only called for accelerated connections.
	 * We will return -1 if unable to retrieve the socket info.
	 */
	private int getLocalSocketPort() {
		// Walks private fields by name through reflection. For HTTPS it reads a delegate holding
		// httpEngine, otherwise httpEngine directly, then its connection and that connection's
		// socket. A missing or inaccessible field, or a null connection, leaves -1.
		int port = -1;
		
		try {
			Object httpEngine = null;
			
			if (tpCFHttp.isHttps) {
				Field delegateField;
				delegateField = httpCon.getClass().getDeclaredField("delegate");
				delegateField.setAccessible(true);
				Object delegate = delegateField.get(httpCon);
				
				Field httpEngineField = delegate.getClass().getDeclaredField("httpEngine");
				httpEngineField.setAccessible(true);
				httpEngine = httpEngineField.get(delegate);
			} else {
				// Non-HttpsURLConnection handling.
				Field httpEngineField = httpCon.getClass().getDeclaredField("httpEngine");
				httpEngineField.setAccessible(true);
				httpEngine = httpEngineField.get(httpCon);
			}
			
			Field connectionField = httpEngine.getClass().getDeclaredField("connection");
			connectionField.setAccessible(true);
			Object connection = connectionField.get(httpEngine);
			
			if (connection != null) {
				Field socketField = connection.getClass().getDeclaredField("socket");
				socketField.setAccessible(true);
				Socket socket = (Socket) socketField.get(connection);
				
				port = socket.getLocalPort();
			} else {
				port = -1;
			}
			
		} catch (NoSuchFieldException e) {
			if (TPLog.LOG10.isEnabled(TAG)) {
				e.printStackTrace();
			}
		} catch (IllegalAccessException e) {
			if (TPLog.LOG10.isEnabled(TAG)) {
				e.printStackTrace();
			}
		}
		
		return port;
	}
	
	/**
	 * Process-wide switches. Once the engine reflection, its responseSource field or the
	 * response-source header fails or is absent, every later connection skips that lookup.
	 */
	private static boolean canReadHttpEngine = true;
	private static boolean canReadResponseSource = true;
	private static boolean canReadResponseSourceHeader = true;
	protected static final String TAG = "TPHttpsURLConnection";
	/**
	 * Each pass connects and logs the response source, then either stops or prepares the next hop:
	 * it finishes the current log, creates a new TPCFHttp with a child log, and builds a new
	 * httpCon carrying the saved headers. Starting from retriesLeft 5, the do-while runs at most
	 * five passes. A hop set up on the fifth pass stays unconnected until fetchResponse's
	 * getResponseCode opens it.
	 */
	private void connectWithRetries() {

		inConnectLoop = true;
		
		/*
		 * Try to establish a connection. We may be redirected. If so, repeat till we
		 * reach the endpoint
		 */
		do {
			try {
				httpCon.connect();
				
				if (tpCFHttp.mode == 1) {
					// get socket info for this connection for logging
					int port = getLocalSocketPort();
					// Only a port actually found by reflection is logged.
					if (port != -1) { tpCFHttp.setLocalPort(port); }
				}
				
				responseCode = httpCon.getResponseCode();
				
				if (canReadHttpEngine) {
					Object httpEngine = null;
					
					try {
						if (tpCFHttp.isHttps) {
							Field delegateField;							
							delegateField = httpCon.getClass().getDeclaredField("delegate");
							delegateField.setAccessible(true);
							Object delegate = delegateField.get(httpCon);
							
							Field httpEngineField = delegate.getClass().getDeclaredField("httpEngine");
							httpEngineField.setAccessible(true);
							httpEngine = httpEngineField.get(delegate);
						} else {
							// Non-HttpsURLConnection handling.
							Field httpEngineField = httpCon.getClass().getDeclaredField("httpEngine");
							httpEngineField.setAccessible(true);
							httpEngine = httpEngineField.get(httpCon);
						}
					} catch (Exception ex) {
						if (TPLog.LOG10.isEnabled(TAG)) {
							ex.printStackTrace();
						}
						canReadHttpEngine = false;
						httpEngine = null;
					}
					
					if (canReadResponseSource) {
						try {
							Field responseSourceField = httpEngine.getClass().getDeclaredField("responseSource");
							responseSourceField.setAccessible(true);
							String responseSourceString = responseSourceField.get(httpEngine).toString();
														
							if (responseSourceString != null) {
								// Maps the engine's source name to the log code: NETWORK 1, CACHE
								// 2, CONDITIONAL_CACHE 3. Other names leave the value unchanged.
								if ("NETWORK".equalsIgnoreCase(responseSourceString)) {
									tpCFHttp.eventLog.responseSource = 1;
								}
								else if ("CACHE".equalsIgnoreCase(responseSourceString)) {
									tpCFHttp.eventLog.responseSource =2;
								}
								else if ("CONDITIONAL_CACHE".equalsIgnoreCase(responseSourceString)) {
									tpCFHttp.eventLog.responseSource = 3;
								}
							}
						} catch (Exception ex) {
							if (TPLog.LOG10.isEnabled(TAG)) {
								ex.printStackTrace();
							}
							
							canReadResponseSource = false;
						}
					}
				}
				
				// Runs after the reflection lookup and overwrites its result whenever the header
				// is present.
				if (canReadResponseSourceHeader) {
					try {
						String responseSourceHeader = httpCon.getHeaderField("X-Android-Response-Source");
						if (responseSourceHeader != null) {
							if (responseSourceHeader.startsWith("CONDITIONAL_CACHE")) {
								// The second space-separated token is the status:
								// "CONDITIONAL_CACHE 304" gives 3, and "CONDITIONAL_CACHE 200"
								// gives 4.
								int code = Integer.parseInt(responseSourceHeader.split(" ")[1]);
								if (code == HttpURLConnection.HTTP_NOT_MODIFIED)
									tpCFHttp.eventLog.responseSource = 3;
								else
									tpCFHttp.eventLog.responseSource = 4;
							} else if (responseSourceHeader.startsWith("CACHE")) {
								tpCFHttp.eventLog.responseSource = 2;
							} else {
								tpCFHttp.eventLog.responseSource = 1;
							}
						} else {
							canReadResponseSourceHeader = false;
						}	
					} catch (Exception ex) {
						if (TPLog.LOG10.isEnabled(TAG)) {
							ex.printStackTrace();
						}
						canReadResponseSourceHeader = false;
					}
				}

				URL destUrl = null;
				Boolean accelerate = null;
				boolean brokenProxy = false;
				
				String locationHeader = httpCon.getHeaderField("Location");
				if (locationHeader != null) {
					// Relative locations resolve against the original URL, so a Location of "c"
					// replaces the last path segment of that URL.
					destUrl = new URL(tpCFHttp.originalUrl, locationHeader);
					accelerate = tpCFHttp.accelerate; // the redirected resource keeps the current acceleration setting.
				}
				// handle the broken proxy case (502 on an accelerated http connection)
				else if (responseCode == HttpURLConnection.HTTP_BAD_GATEWAY && !tpCFHttp.isHttps  && tpCFHttp != null
						 && tpCFHttp.accelerate != null && tpCFHttp.accelerate) {
					// act as if we have been redirected to the 
					// non-accelerated endpoint.
					destUrl = tpCFHttp.originalUrl;
					// A 502 from an accelerated plain-HTTP flow is treated like a redirect back to
					// the original URL with acceleration off. HTTPS flows never take this path.
					accelerate = false;
					brokenProxy = true; // we have a broken proxy...
				} else {						
					// With neither a Location nor a proxy failure, the current response is final.
					// Zeroing retriesLeft also limits any later rerun of the loop to one pass.
					this.retriesLeft = 0;
					break;
				}

				// Recorded before the follow decision, so the Location getter reports the target
				// even when it is not followed.
				this.redirectLocation = destUrl.toString();
				
				// Does the application want redirects followed, and is the protocol for the
				// redirected URL the same as for the original?
				if (!followRedirectsEnabled || !(destUrl.getProtocol().equalsIgnoreCase(tpCFHttp.connectionUrl.getProtocol()))) { // HTTPS may not redirect to HTTP
					this.retriesLeft = 0;
					break;
				}
				else if (responseCode != HttpURLConnection.HTTP_MOVED_TEMP && responseCode != HttpURLConnection.HTTP_MOVED_PERM
						 && responseCode != HttpURLConnection.HTTP_SEE_OTHER && responseCode != 307 && responseCode != HttpURLConnection.HTTP_MULT_CHOICE
						 && !(responseCode == HttpURLConnection.HTTP_BAD_GATEWAY && !tpCFHttp.isHttps)) {
					// Only 300, 301, 302, 303 and 307, plus the plain-HTTP 502 fallback, are
					// followed. A Location on a 201 or 200 ends the loop and keeps that response.
					this.retriesLeft = 0;
					break;
			 
				} 

				/*
				 * Drain any open streams before we move on to the redirected URL.
				 */
				drainStreams();

				// The old hop is finished and logged before tpCFHttp is replaced, which also
				// cancels its ack timer. Its log becomes the parent of the next hop's log.
				TPEventLog parentLog = tpCFHttp.eventLog;
					
				tpCFHttp.eventLog.flowStatus = flowStatus;
				tpCFHttp.eventLog.status = "Success";
				tpCFHttp.finish();
				recordResponseInfo();
			 				
		        // From here on tpCFHttp is the new hop, so setupConnection and all later logging
		        // use its URL and mode.
		        tpCFHttp = new TPCFHttp(destUrl, 0, accelerate);
		        
		        if (brokenProxy) {
		        	tpCFHttp.eventLog.statusDetail = "acceleration-failed";
		        }
		        
		        // set the event log we just created as the parent object for the new
		        // subordinate log(s) generated by this connection.
		        tpCFHttp.eventLog.parent = parentLog;
		        tpCFHttp.eventLog.connectionApi = parentLog.connectionApi; // pass on the approach we used to get this object (e.g., httpurlconnection)
			
				// open a connection to the redirected url.
				setupConnection();
				
				// Replays every value of every saved header with add, so multi-valued headers keep
				// all their values.
				if (savedRequestProperties != null) {
					// make sure we copy in the request properties.
					for (String key : savedRequestProperties.keySet()) {
					    for (int i = 0; i < savedRequestProperties.get(key).size(); i++) // iterate over
					    	                                                             // the individual members
					    	                                                             // of each property list.
					    {
					    	httpCon.addRequestProperty(key, savedRequestProperties.get(key).get(i));
					    }
					}
				}

				// Applied after the replay, switching platform redirects off again on the new
				// connection.
				applyRequestSettings();
			} catch (SSLHandshakeException ex) {
				// A failed TLS handshake finishes the current hop and retries the original URL
				// with acceleration off, marking the new log acceleration-failed. The loop
				// condition still counts this attempt against retriesLeft.
				try {
					drainStreams(); // read all data from existing streams.
					
					tpCFHttp.eventLog.flowStatus = flowStatus;
					tpCFHttp.eventLog.status = "Success";
					tpCFHttp.finish();
					recordResponseInfo();
					
					TPCFHttp newTpCFHttp = new TPCFHttp(tpCFHttp.originalUrl, 0, false);
					newTpCFHttp.eventLog.statusDetail = "acceleration-failed";
					newTpCFHttp.eventLog.parent = tpCFHttp.eventLog;
					tpCFHttp = newTpCFHttp;
					
					// open a direct connection to the original URL.
					setupConnection();
					applyRequestSettings();
					
					if (savedRequestProperties != null) {
						// make sure we copy in the request properties.
						for (String key : savedRequestProperties.keySet()) {
						    for (int i = 0; i < savedRequestProperties.get(key).size(); i++) // iterate over
						    	                                                             // the individual members
						    	                                                             // of each property list.
						    {
						    	httpCon.addRequestProperty(key, savedRequestProperties.get(key).get(i));
						    }
						}
					}
					
				} catch (IOException ex1) {
					if (TPLog.LOG10.isEnabled(TAG)) {
						ex1.printStackTrace();
					}					
				}	
			} catch (IOException ex) {
				if (TPLog.LOG10.isEnabled(TAG)) {
					ex.printStackTrace();
				}
				// Any other I/O failure ends the loop. fetchResponse then asks for the response
				// code again and records the failure if that also throws.
				this.retriesLeft = 0;
				break;
			}
			
		} while ((--retriesLeft > 0));
		
		inConnectLoop = false;
	}

	/**
	 * Copies the whole error body into memory in 5000-byte reads (starting from a 25600-byte
	 * buffer) and returns it as a TPInputStream. Returns null when there is no error stream. The
	 * response is logged in the finally block even if reading fails.
	 */
	private TPInputStream readErrorStream() {
		TPInputStream errorStream = null;
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(25600);
		InputStream streamToCopy = null;
		int read = 0;
		byte[] dummyBuffer = new byte[5000];

		streamToCopy = httpCon.getErrorStream();
		
		if (streamToCopy != null) {
			try {
				while ((read = streamToCopy.read(dummyBuffer)) != -1) {
					byteArrayOutputStream.write(dummyBuffer, 0, read);
				}
	        } catch (IOException e) {
	        	if (TPLog.LOG10.isEnabled(TAG)) {
	        		e.printStackTrace();
	        	}

	        } finally {
	        	try {
	        		streamToCopy.close();
	        	} catch (IOException e) {
	        		if (TPLog.LOG10.isEnabled(TAG)) {
	        			e.printStackTrace();
	        		}
	        	}
	        	recordResponseInfo();
	        }
			if (acceleratedConnection) {
				tpCFHttp.finish();
			}
			byte[] byteArray = byteArrayOutputStream.toByteArray();
			ByteArrayInputStream bais = new ByteArrayInputStream(byteArray);				
			errorStream =  new TPInputStream(bais, tpCFHttp.eventLog);
		}	

		return errorStream;
	}


	// method for record response-specific info in the log.
	//
	protected void recordResponseInfo() {
		// Cancelling first means no OOB ack fires for a flow whose log is being finished.
		cancelAckTimer();
		
		String contentEncoding = httpCon.getHeaderField("Content-Encoding");
		// Set to 1 when Content-Encoding contains gzip anywhere, such as "gzip" or "x-gzip";
		// otherwise, or when the header is absent, 0.
		tpCFHttp.eventLog.gzipped = (short) (contentEncoding != null && contentEncoding.contains("gzip") ? 1 : 0); 
		
		// log the flow status using our own special header.
		String flowHeader = httpCon.getHeaderField("X-Velsarex-Flow-ID");
		if (flowHeader != null) {
			tpCFHttp.eventLog.flowId = flowHeader; 
		}
		
		// record HTTP error code in the event log
		tpCFHttp.eventLog.responseCode = responseCode;
		
		String osHeader = httpCon.getHeaderField("X-Android-Response-Source");
		if (osHeader != null) {
			// Any value containing CACHE, including CONDITIONAL_CACHE, marks the log as
			// cached-response.
			if (osHeader.contains("CACHE")) {
				tpCFHttp.eventLog.statusDetail = "cached-response";
			}
		}
		
		tpCFHttp.eventLog.accelerationState = (acceleratedConnection ? 1 : 0);

		tpCFHttp.eventLog.finish();
	}

	/*
	 * Parse the flow header sent by the proxy into protocol, flow id
	 * and start sequence.
	 */
	void parseFlowHeader(String flowHeader) {
		
		if (flowHeader != null) {
			// Expects protocol:flowId:startSeq, so "1:42:1000" gives protocol 1, flow id 42 and
			// start sequence 1000. Extra fields are ignored; fewer than three leave the fields and
			// the log untouched.
			StringTokenizer st = new StringTokenizer(flowHeader, ":");
			
			if (st.countTokens() >= 3) {
				try {
					serverProtocol = Integer.parseInt(st.nextToken());
					serverFlowId = Long.parseLong(st.nextToken());
					serverStartSeq = Long.parseLong(st.nextToken());
				} catch (NoSuchElementException e) {
					if (TPLog.LOG10.isEnabled(TAG)) {
						e.printStackTrace();
					}
				}
				
				tpCFHttp.eventLog.flowId = flowHeader; 
			}
		}
	}
	

	/**
	 * Records seq as mLastSeq, which the next checkOobAck compares against to detect a stalled
	 * sequence.
	 */
	void sendAck(long seq) {
		TPControlChannelStateMachine machine = TPControlChannelStateMachine.getInstance();
		machine.ackSender.sendAck(serverProtocol, serverFlowId, serverStartSeq, seq);
		mLastSeq = seq;
		sentAckCount++;
	}

	/**
	 * An ackInterval of 0 disables the whole chain: no task is created, so checkOobAck never runs
	 * again.
	 */
	void scheduleAckTimer(long offset) {
		
		// only schedule when an ack interval is configured.
		if (TPControlChannelStateMachine.getInstance().config.ackInterval != 0) {
			mAckTimerTask = new TPHttpsURLConnection$TPOobAckTimerTask(this);
			TPGlobals.getTimer().schedule(mAckTimerTask, offset);
		}
	}

	void cancelAckTimer() {
		if (mAckTimerTask != null) {
			mAckTimerTask.cancel(); 
			// purge removes the cancelled task from the shared timer's queue. mAckTimerTask is not
			// cleared, and cancelling an already cancelled task has no effect.
			TPGlobals.getTimer().purge();
		}
	}
	
	/*
	 * Determine the current packet sequence number and send it as our
	 * ACK for the session, backing off while the sequence does not change.
	 */
	void checkOobAck() {
		// The base delay is ackInterval, never below 20. Trace with ackInterval 50 and a stalled
		// sequence: levels 0 to 2 reschedule after 50, level 3 after 500, level 4 after 5000 and
		// level 5 after 50000; level 6 ends the chain. The first repeat still acks, and later
		// repeats do not.
		long offset = Math.max(TPControlChannelStateMachine.getInstance().config.ackInterval, 20L);
		
		boolean sendAck = true;
		
		// With no parsed flow id, nothing is sent and nothing is rescheduled, so the chain ends
		// here.
		if (serverFlowId == 0) {
			// No flow id received from the server yet.
			if (TPLog.LOG13.isEnabled(TAG)) {
				TPLog.LOG13.d(TAG, "serverFlowId == 0");
			}	
		} else {
			// Read from the body stream built in fetchResponse; a value equal to the last acked
			// one counts as a repeat.
			long currentSeq = filteredStream.lastSequence;
			
			if (currentSeq == mLastSeq) {
				if (TPLog.LOG13.isEnabled(TAG)) {					
					TPLog.LOG13.d(TAG, "seq == lastSeq");
				}
								
				if (++mRepeatCount >= 2) {
					sendAck = false;
					duplicateSeqCount++;
				}
								
				if (backoffLevel >= 3 && backoffLevel < 6) {
					offset = offset * Math.round(Math.pow(10, backoffLevel - 2));
				} else if (backoffLevel >= 6) {
					offset = -1;
					sendAck = false;
				}

				backoffLevel++;				
			} else {
				mRepeatCount = 0;
				backoffLevel = 0;
			}

			// Rescheduling comes before sending, so the next firing is queued even if sendAck
			// throws. TPOobAckTimerTask catches any throwable.
			if (offset > 0) {
				scheduleAckTimer(offset);
			}
			
			if (sendAck)
				sendAck(currentSeq);
		}
	}
	
	/*
	 * Retrieve whatever we need to retrieve to provide a response to client
	 * requests (response code, headers, etc.). Handle redirects if we come across them. 
	 */
	private void fetchResponse() {
		// Runs once per instance through ensureConnected. After the connect loop, it logs the
		// final hop's status and headers, parses the flow header, builds the body stream and
		// starts the ack timer. Any IOException, including one from getInputStream for an error
		// status, goes to recordFailure.
		InputStream inputStream = null;

		if (filteredStream == null && !inConnectLoop) {
			connectWithRetries();
		}

		if (filteredStream == null) {
			try {
				// Read first so that responseCodeTime covers the wait for the status line.
				// headersTime is taken only after the flow header is parsed.
				this.responseCode = httpCon.getResponseCode();

				// record time elapsed between reading code and getting headers
				tpCFHttp.eventLog.responseCodeTime = (int) (SystemClock.elapsedRealtime() - tpCFHttp.eventLog.startTime);
				
				String flowHeader = httpCon.getHeaderField("X-Velsarex-Flow-ID");
				if (flowHeader != null) {
					tpCFHttp.eventLog.flowId = flowHeader; // log the flow status if the proxy sends it.
				}
					
				parseFlowHeader(flowHeader);
					
				// record time taken from connect attempt for header retrieval
				tpCFHttp.eventLog.headersTime = (int) (SystemClock.elapsedRealtime() - tpCFHttp.eventLog.startTime);

				// Pairs with prepareRequest in setupConnection; both are skipped for proxied mode
				// 1 flows.
				if (tpCFHttp.mode != 1) {
					TPCookieManager.processResponse();
				}
				
				int statusCode = httpCon.getResponseCode();
				tpCFHttp.eventLog.responseCode = statusCode;
				tpCFHttp.eventLog.contentType = httpCon.getContentType();
				
				// Only 3xx statuses leave retries available: 200 gives 2 and zeroes retriesLeft,
				// while 304 gives 3 and leaves it.
				if (statusCode / 100 != 3) {
					retriesLeft = 0;
				}
				
				String contentEncoding = httpCon.getHeaderField("Content-Encoding");
				tpCFHttp.eventLog.gzipped = (short) (contentEncoding != null && contentEncoding.contains("gzip") ? 1 : 0);

				responseContentLength = httpCon.getContentLength();
				
				inputStream = httpCon.getInputStream();
				// The filter gets tpCFHttp only for accelerated connections. The first ack check
				// follows at delay 100 if acks are enabled.
				this.filteredStream = new TPFilterInputStream(inputStream, tpCFHttp.eventLog,
						(acceleratedConnection ? tpCFHttp : null));

				// schedule first Oob ACK expiry
				scheduleAckTimer(100);
					
			} catch (IOException ex) {
				recordFailure(ex);
			}
		}
	}

	/**
	 * The status text starts with the inherited response code, for example "404 - File not found:
	 * " followed by the exception message. readErrorStream then buffers the error body and
	 * finishes the log through recordResponseInfo.
	 */
	protected void recordFailure(IOException ex) {
		if (ex instanceof FileNotFoundException) {
			tpCFHttp.eventLog.status = (responseCode + " - File not found: " + ex.getMessage());
		}
		else if (ex instanceof EOFException) {
			tpCFHttp.eventLog.status = (responseCode + " - End of file reached: " + ex.getMessage());
		}
		else {
			tpCFHttp.eventLog.status = (responseCode + " - General I/O exception: " + ex.getMessage());
		}
					
		// ensure error stream is populated.
		errorInputStream = readErrorStream();
	}
		
	@Override
	public String toString() {
	    // Class name and current hop URL, formatted with Locale.US so the result does not vary
	    // with the device locale.
	    return String.format(Locale.US, "%s:%s", getClass().getName(), tpCFHttp.urlString);
	  }
	
	@Override
	public Permission getPermission() throws IOException {
		return httpCon.getPermission();
	}

	@Override
	public String getRequestMethod() {
		return httpCon.getRequestMethod();
	}

	@Override
	public void setRequestMethod(String method) throws ProtocolException {
		// Also stored in the inherited method field, so superclass code sees the same method as
		// the delegate.
		this.method = method;
		httpCon.setRequestMethod(method);
	}

	@Override
	public void setFixedLengthStreamingMode(int contentLength) {
		httpCon.setFixedLengthStreamingMode(contentLength);
	}

	@Override
	public void setChunkedStreamingMode(int chunkLength) {
		httpCon.setChunkedStreamingMode(chunkLength);
	}

	@Override
	public boolean getAllowUserInteraction() {
		return httpCon.getAllowUserInteraction();
	}

	@Override
	public boolean getDefaultUseCaches() {
		return httpCon.getDefaultUseCaches();
	}

	@Override
	public boolean getDoInput() {
		return httpCon.getDoInput();
	}

	@Override
	public boolean getDoOutput() {
		return httpCon.getDoOutput();
	}

	@Override
	public Map<String, List<String>> getRequestProperties() {
		return httpCon.getRequestProperties();
	}

	@Override
	public long getIfModifiedSince() {
		return httpCon.getIfModifiedSince();
	}

	@Override
	public OutputStream getOutputStream() throws IOException {
		return httpCon.getOutputStream();
	}

	@Override
	public String getRequestProperty(String field) {
		return httpCon.getRequestProperty(field);
	}

	@Override
	public URL getURL() {
		return httpCon.getURL();
	}

	@Override
	public boolean getUseCaches() {
		return httpCon.getUseCaches();
	}

	@Override
	public void setAllowUserInteraction(boolean allowUserInteraction) {
		httpCon.setAllowUserInteraction(allowUserInteraction);		
	}

	@Override
	public void setDefaultUseCaches(boolean defaultUseCaches) {
		httpCon.setDefaultUseCaches(defaultUseCaches);
	}

	@Override
	public void setDoInput(boolean doInput) {
		httpCon.setDoInput(doInput);	
	}

	@Override
	public void setDoOutput(boolean doOutput) {
		httpCon.setDoOutput(doOutput);
	}

	@Override
	public void setIfModifiedSince(long ifModifiedSince) {
		httpCon.setIfModifiedSince(ifModifiedSince);
	}

	@Override
	public void setRequestProperty(String field, String newValue) {
		httpCon.setRequestProperty(field, newValue);
		savedRequestProperties = httpCon.getRequestProperties(); // save a copy.
	}

	@Override
	public void setUseCaches(boolean useCaches) {
		httpCon.setUseCaches(useCaches);		
	}

	@Override
	public void setConnectTimeout(int timeoutMillis) {
		httpCon.setConnectTimeout(timeoutMillis);
	}

	@Override
	public int getConnectTimeout() {
		return httpCon.getConnectTimeout();
	}

	@Override
	public void setReadTimeout(int timeoutMillis) {
		httpCon.setReadTimeout(timeoutMillis);		
	}

	@Override
	public int getReadTimeout() {
		return httpCon.getReadTimeout();
	}
	
	

}
