/*
 * Builds the OkHttp client used to send requests to the hosts passed to the superclass, and wraps
 * each request in a call object. initClient must run before the client field is non-null. It
 * applies one timeout to connect, write and read, allows only HTTP/1.1 and enables retries. It
 * also installs an interceptor that gzips request bodies. That interceptor compresses into memory
 * so the final length is known and the bytes can be rewritten on a retry.
 */
package com.threatmetrix.TrustDefender.internal;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;
import okio.BufferedSink;
import okio.GzipSink;
import okio.Okio;

public class HttpTransport extends AbstractHttpClient {
  // Gzips request bodies and buffers the result so the compressed length is known.
  static final class GzipInterceptor implements Interceptor {
    @Override
    public final Response intercept(Interceptor.Chain chain) throws IOException {
      Request request = chain.request();
      // Requests with no body or an existing Content-Encoding pass through unchanged, so a body is
      // never compressed twice.
      if (request.body() == null || request.header("Content-Encoding") != null) {
        return chain.proceed(request);
      }
      Request.Builder builder = request.newBuilder().header("Content-Encoding", "gzip");
      String method = request.method();
      RequestBody gzipBody = new GzipRequestBody(request.body());
      Buffer buffer = new Buffer();
      // The whole compressed body is written into memory here so its exact size can be reported as
      // the Content-Length.
      gzipBody.writeTo(buffer);
      Request gzipRequest = builder.method(method, new BufferedRequestBody(gzipBody, buffer)).build();
      return chain.proceed(gzipRequest);
    }
    final class GzipRequestBody extends RequestBody {
      final RequestBody body;
      
      GzipRequestBody(RequestBody body) {
        this.body = body;
      }
      @Override
      public final MediaType contentType() {
        return this.body.contentType();
      }
      @Override
      public final long contentLength() {
        // -1 marks the length as unknown, because the compressed size only exists after writing.
        return -1;
      }
      @Override
      public final void writeTo(BufferedSink sink) throws IOException {
        BufferedSink buffer = Okio.buffer(new GzipSink(sink));
        this.body.writeTo(buffer);
        // Closing the gzip sink flushes the remaining data and writes the gzip trailer, and the
        // output is incomplete without it.
        buffer.close();
      } 
    }     
    final class BufferedRequestBody extends RequestBody {
      final RequestBody body;
      final Buffer buffer;
      
      BufferedRequestBody(RequestBody body, Buffer buffer) {
        this.body = body;
        this.buffer = buffer;
      }
      @Override
      public final MediaType contentType() {
        return this.body.contentType();
      }      
      @Override
      public final long contentLength() {
        return this.buffer.size();
      } 
      @Override
      public final void writeTo(BufferedSink sink) throws IOException {
        // snapshot copies the bytes without consuming the buffer, so the body can be written again
        // if the request is retried.
        sink.write(this.buffer.snapshot());
      } 
    }     
  }
  
  private static final GzipInterceptor gzipInterceptor = new GzipInterceptor();
  private static final String logTag = DebugLog.tagFor(HttpTransport.class);
  
  OkHttpClient client;
  
  public HttpTransport(List<String> hosts) {
    super(hosts);
  }
  
  @Override
  public final void initClient(int timeoutMs, boolean fast) {
    DebugLog.log(logTag, "Creating OkHttpClient instance");
    OkHttpClient.Builder builder = new OkHttpClient().newBuilder();
    builder.connectTimeout((long)timeoutMs, TimeUnit.MILLISECONDS)
      .writeTimeout((long)timeoutMs, TimeUnit.MILLISECONDS)
      .readTimeout((long)timeoutMs, TimeUnit.MILLISECONDS)
      .followRedirects(true)
      .followSslRedirects(true)
      .connectionPool(new ConnectionPool(3, 30L, TimeUnit.SECONDS));
    // The custom socket factory is used only when the config flag and the fast argument are both
    // true.
    if (InternalConfig.instance.customSslEnabled && fast) {
      builder.sslSocketFactory(new TlsSocketFactory());
    }
    // As an application interceptor, compression runs once per call, before OkHttp handles retries
    // and redirects.
    builder.interceptors().add(gzipInterceptor);
    // Listing only HTTP_1_1 keeps the client from negotiating HTTP/2.
    ArrayList<Protocol> protocols = new ArrayList<>();
    protocols.add(Protocol.HTTP_1_1);
    this.client = builder.protocols(protocols)
        .retryOnConnectionFailure(true)
        .build();
  }
  @Override
  public final HttpCall newCall(HttpRequest request) {
    // The call receives this transport and the callOptions inherited from the superclass, along
    // with the request.
    return new HttpCallImpl(this, request, this.callOptions);
  }
}
