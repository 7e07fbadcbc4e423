package com.velsarex.VelsaRexSDK;

import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Response;

import java.io.IOException;

/**
 * Network interceptor that ties VelsaRex request ids to connections
 */
public class TPNetworkInterceptor implements Interceptor {

	public TPNetworkInterceptor() {}
	
	/**
	 * Interceptor that modifies response to return matching TP connection id.
	 *
	 * The request id and the local port of its connection are also reported here
	 */
	@Override
	public Response intercept(Chain chain) throws IOException {
		 // The socket's local port serves as the connection id. It is both reported and echoed
		 // back to the caller.
		 int localPort = chain.connection().getSocket().getLocalPort();
		 String localPortString = String.valueOf(localPort);
		 //
		 // 1. Report request id and connection
		 //
		 String requestIdString = chain.request().header("X-VelsaRex-OID");
		 if (requestIdString != null) {
			 // The header must be a base-10 integer. Other text throws NumberFormatException out
			 // of intercept.
			 int requestId =  Integer.parseInt(requestIdString, 10);
			 VelsaRexSDKPvt.reportConnection(localPort, requestId, true);
		 }		
		 // The connection is reported before the request proceeds, so it is recorded even if the
		 // exchange fails.
		 Response response =  chain.proceed(chain.request());
		 //
		 // 2. Modify response to return TP connection id
		 //
		 if (requestIdString != null) {
			 //Add TP related headers
			 response =  response.newBuilder().
			 header("X-VelsaRex-OID", requestIdString).
			 header("X-VelsaRex-ConnID", localPortString).
			 build();
		 }
		 return response;
	}
}
