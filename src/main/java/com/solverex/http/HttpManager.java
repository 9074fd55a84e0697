/*
 * Sends GET, POST and multipart upload requests and wraps each successful response in an
 * HttpResponseParser. One pooled, thread-safe DefaultHttpClient is built in the constructor, and
 * its interceptors ask for gzip and decompress gzip-encoded bodies. For GET and POST, a relative
 * path is resolved against a server address chosen from app resources. Headers, timeouts, the
 * retry handler and a Cookie header built from the shared cookie map are then applied. Any status
 * other than 200 aborts the request and raises HttpRequestException.
 */
package com.solverex.http;

import android.content.Context;

import com.solverex.R;
import com.solverex.app.AngApplication;
import com.solverex.exception.HttpRequestException;
import com.solverex.exception.IllegalUrlException;
import com.solverex.exception.NetworkNotFoundException;
import com.solverex.util.LogUtils;
import com.solverex.util.StringUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.SSLHandshakeException;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;

public class HttpManager {

  // 基地址
  private String baseUrl;
  // HttpClient对象
  private DefaultHttpClient httpClient = null;

  /**
   * buildUri reads the environment and server address strings through this context on every
   * request.
   */
  private Context context = null;

  /**
   * Cookie pairs sent as one Cookie header; when this is null or empty, any Cookie header is
   * removed instead. It is held by reference, so changes the caller makes to the map show up in
   * later requests.
   */
  private HashMap<String, String> cookies;

  private String apiVersion = "2.0.0";

  // ================================gzip相关===========================================//
  private static class GzipResponseEntity extends HttpEntityWrapper {

    public GzipResponseEntity(final HttpEntity entity) {
      super(entity);
    }

    /**
     * Each call wraps a new GZIPInputStream around the underlying stream, so the body is
     * decompressed as it is read.
     */
    @Override
    public InputStream getContent() throws IOException, IllegalStateException {
      InputStream instream = wrappedEntity.getContent();
      return new GZIPInputStream(instream);
    }

    /**
     * Reports -1 (unknown) because the compressed Content-Length says nothing about the
     * decompressed size.
     */
    @Override
    public long getContentLength() {
      return -1;
    }
  }

  /**
   * Adds the header only when the request has none; setRequestHeaders already adds it, so requests
   * sent through execute pass unchanged.
   */
  private static HttpRequestInterceptor requestInterceptor = new HttpRequestInterceptor() {
    @Override
    public void process(final HttpRequest request, final HttpContext context)
        throws HttpException, IOException {
      if (!request.containsHeader("Accept-Encoding")) {
        request.addHeader("Accept-Encoding", "gzip");
      }
    }
  };

  /**
   * Wraps the entity when any Content-Encoding element's name contains "gzip", and returns at the
   * first match so the body is wrapped only once. Responses with no entity or no Content-Encoding
   * pass through untouched.
   */
  private static HttpResponseInterceptor responseInterceptor = new HttpResponseInterceptor() {
    @Override
    public void process(final HttpResponse response, final HttpContext context)
        throws HttpException, IOException {

        HttpEntity entity = response.getEntity();
        Header ceheader = entity == null ? null : entity.getContentEncoding();
        if (ceheader != null) {
            HeaderElement[] codecs = ceheader.getElements();
            for (int i = 0; i < codecs.length; i++) {
                if (codecs[i].getName().indexOf("gzip") >= 0) {
                    response.setEntity(new GzipResponseEntity(response.getEntity()));
                    return;
                }
            }
        }
    }
  };

  // =================================================================================//

  /**
   * Create http client instance.
   */
  public HttpManager() {
    super();
    // The application context must already exist when the manager is built, because every request
    // resolves its URI through it.
    context = AngApplication.getContext();
    initHttpClient();
  }

  public void setCookies(HashMap<String, String> mCookies) {
    this.cookies = mCookies;
  }

  /**
   * Returns the live map, not a copy; HttpRequestTask adds entries to it directly.
   */
  public HashMap<String, String> getCookies() {
    return this.cookies;
  }

  /**
   * Builds a fresh map holding only "ua"; HttpRequestTask merges it into the cookie map before
   * each request.
   */
  public HashMap<String, String> getCommonParams() {
    HashMap<String, String> params = new HashMap<String, String>();
    params.put("ua", AngApplication.ua);
    return params;
  }

  /**
   * The GET method.
   */
  public HttpResponseParser get(String url, ArrayList<BasicNameValuePair> params)
      throws IllegalUrlException, HttpRequestException, NetworkNotFoundException {
    if (params == null) {
      params = new ArrayList<BasicNameValuePair>();
    }
    // Parameters go in the query string, joined with "?" or "&" depending on whether the URL
    // already has a query. For example, get("/a", [x=1]) sends "/a?x=1" and get("/a?b=2", [x=1])
    // sends "/a?b=2&x=1". With no parameters the URL ends in a bare "?". createRequest ignores the
    // list for GET.
    return execute(
        url.indexOf("?") < 0 ? url + "?" + buildQueryString(params) : url + "&"
            + buildQueryString(params), params, HTTPConstant.METHOD_GET);
  }

  /**
   * The POST method.
   */
  public HttpResponseParser post(String url, ArrayList<BasicNameValuePair> params)
      throws IllegalUrlException, HttpRequestException, NetworkNotFoundException {
    return postWithFile(url, params, (File) null);
  }

  /**
   * 上传文件.
   */
  public HttpResponseParser upload(String url, File[] files, ArrayList<BasicNameValuePair> params)
      throws IllegalUrlException, HttpRequestException, NetworkNotFoundException,
      FileNotFoundException, UnsupportedEncodingException {
    LogUtils.logInfo("HttpClient", "uploading photo to [" + url + "]...");
    HttpResponse response = null;
    // A new client is used here, so the pool, gzip interceptors, retry handler and timeouts of the
    // shared client do not apply to uploads.
    DefaultHttpClient client = new DefaultHttpClient();
    HttpPost httpPost = new HttpPost(buildUri(url));

    httpPost.addHeader("Accept-Charset", HTTP.UTF_8);
    httpPost.addHeader("Cache-Control", "no-cache");

    if (params != null) {
      httpPost.setEntity(new UrlEncodedFormEntity(params));
    }

    // Every file is added under the same part name "photo", followed by each parameter as a UTF-8
    // text part. setEntity below replaces the form entity set above, so this multipart body is
    // what gets sent.
    MultipartEntity mEntity = new MultipartEntity();
    // 图片文件
    if (files != null && files.length > 0) {
      for (int i = 0; i < files.length; i++) {
        mEntity.addPart("photo", new FileBody(files[i]));
      }
    }
    // 其他参数
    if (params != null && !params.isEmpty()) {
      for (BasicNameValuePair nvp : params) {
        mEntity.addPart(nvp.getName(), new StringBody(nvp.getValue(), Charset.forName(HTTP.UTF_8)));
      }
    }
    httpPost.setEntity(mEntity);
    addCookieHeader(httpPost);
    HttpResponseParser responseParser = null;
    // Any failure while executing is logged and rethrown as HttpRequestException with the cause
    // attached.
    try {
      response = client.execute(httpPost);
      responseParser = new HttpResponseParser(response);
    } catch (Exception e) {
      LogUtils.logError("HttpClient", e.getMessage(), e);
      throw new HttpRequestException(e.getMessage(), e);
    }
    // Only status 200 counts as success; the body is not read here but later, through the returned
    // parser.
    if (response == null || response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
      LogUtils.logError("HttpClient", "http response from [" + url
          + "] is null..."
          + ((response != null && response.getStatusLine() != null) ? "[statusCode="
              + response.getStatusLine().getStatusCode() + "]" : ""), null);
      throw new HttpRequestException("getting HttpResponse error: " + url);
    } else {
      return responseParser;
    }
  }

  public HttpResponseParser postWithFile(String url, ArrayList<BasicNameValuePair> params, File file)
      throws IllegalUrlException, HttpRequestException, NetworkNotFoundException {
    if (params == null) {
      params = new ArrayList<BasicNameValuePair>();
    }
    return execute(url, params, HTTPConstant.METHOD_POST);
  }

  private HttpResponseParser execute(String url, ArrayList<BasicNameValuePair> params, String method)
      throws IllegalUrlException, HttpRequestException, NetworkNotFoundException {
    LogUtils.logInfo("HttpClient", "sending " + method + " request to [" + url + "]...");
    // buildUri can throw HttpRequestException before anything is sent.
    HttpUriRequest httpRequest = createRequest(method, buildUri(url), params);
    setRequestHeaders(httpRequest);


    HttpResponse response = null;
    HttpResponseParser responseParser = null;
    try {
      // The parser only keeps the response, so errors from reading the body surface later, from
      // the parser rather than here.
      response = httpClient.execute(httpRequest);
      responseParser = new HttpResponseParser(response);
    } catch (Exception e) {
      LogUtils.logError("HttpClient", e.getMessage(), e);
      throw new HttpRequestException(e.getMessage(), e);
    }
    // Any other status, e.g. 404 or 500, is logged with its code and reason phrase and treated as
    // a failure.
    if (response == null || response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
      String code = "";
      String reasonPhrase = "";
      if (response != null && response.getStatusLine() != null) {
        code = "[statusCode=" + response.getStatusLine().getStatusCode() + "]";
        reasonPhrase = response.getStatusLine().getReasonPhrase();
      }
      LogUtils.logError("HttpClient", "http response from [" + url
          + "] is null..."
          + code + " ReasonPhrase = " + reasonPhrase, null);
      // Aborting drops the connection rather than leaving the unread body holding it.
      httpRequest.abort();
      throw new HttpRequestException("getting HttpResponse error: " + url);
    } else {
      return responseParser;
    }
  }

  /**
   * 进行一些HttpClient设置
   */
  private void initHttpClient() {
    // Allows at most 10 pooled connections and speaks HTTP/1.1 on ports 80 and 443. The
    // thread-safe connection manager lets this one client serve several threads at once.
    HttpParams httpParams = new BasicHttpParams();
    // 为新建的连接设置最大池大小。对于路由的限制继承于此属性除非他们自身显式的设置了。
    ConnManagerParams.setMaxTotalConnections(httpParams, 10);
    HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);

    SchemeRegistry schemeRegistry = new SchemeRegistry();
    schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
    schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
    ClientConnectionManager clientConnManager =
        new ThreadSafeClientConnManager(httpParams, schemeRegistry);
    httpClient = new DefaultHttpClient(clientConnManager, httpParams);
    // Index 0 puts the gzip request interceptor ahead of any other request interceptor.
    httpClient.addRequestInterceptor(requestInterceptor, 0);
    httpClient.addResponseInterceptor(responseInterceptor);
  }

  /**
   * Create HTTP request
   * 
   * @param method desired HTTP method (POST, GET)
   * @param uri target url for the request
   * @param params the request GET parameters or POST values.
   * @throws HttpRequestException
   */
  private HttpUriRequest createRequest(String method, URI uri, ArrayList<BasicNameValuePair> params)
      throws HttpRequestException {
    HttpUriRequest req = null;
    // The method is compared ignoring case; anything other than POST becomes a GET with no body.
    if (HTTPConstant.METHOD_POST.equalsIgnoreCase(method)) {
      // Expect: 100-continue is turned off for the new POST, so the body goes out with the headers
      // without waiting for a server go-ahead.
      req = new HttpPost(uri);
      ((HttpPost) req).getParams().setBooleanParameter("http.protocol.expect-continue", false);

      // Form values are encoded as UTF-8; any failure while building the entity becomes
      // HttpRequestException carrying only the message.
      try {
        UrlEncodedFormEntity urlEncodedFormEntity =
            params == null ? null : new UrlEncodedFormEntity(params, HTTP.UTF_8);
        ((HttpPost) req).setEntity(urlEncodedFormEntity);
      } catch (Exception e) {
        throw new HttpRequestException(e.getMessage());
      }
    } else {
      req = new HttpGet(uri);
    }
    return req;
  }

  /**
   * Create full URI for the request based on the configured server address
   * 
   * @throws HttpRequestException
   */
  private URI buildUri(String url) throws HttpRequestException {
    // The environment string is read again on every call. "formal" and "personal" each select
    // their own server address; any other value leaves baseUrl as an earlier call set it.
    String env = context.getResources().getString(R.string.publish_environment);
    if ("formal".equals(env)) {
      baseUrl = context.getResources().getString(R.string.server_address_formal);
    } else if ("personal".equals(env)) {
      baseUrl = context.getResources().getString(R.string.server_address_personal);
    }
    URI myURI = null;
    try {
      String strURI =
          (url.startsWith("http://") || url.startsWith("https://")) ? url : (baseUrl + url);
      myURI = new URI(strURI);
    } catch (URISyntaxException e) {
      // A malformed URI becomes HttpRequestException with a localized message from resources, and
      // the original cause is dropped.
      throw new HttpRequestException(context.getResources().getString(
          R.string.server_request_exception));
    }
    LogUtils.logVerbose("createURI", myURI.toString());
    return myURI;
  }

  /**
   * Headers that should be sent with all request types (regardless of whether user is logged in or
   * not)
   */
  private void setRequestHeaders(HttpUriRequest req) {
    // 连接和读取超时均为15秒
    HttpConnectionParams.setConnectionTimeout(req.getParams(), 15 * 1000);
    HttpConnectionParams.setSoTimeout(req.getParams(), 15 * 1000);
    // This sets the retry handler on the shared client itself, so every request uses the same
    // retry policy.
    httpClient.setHttpRequestRetryHandler(retryHandler);
    req.addHeader("Accept-Encoding", "gzip");
    req.addHeader("Accept-Charset", "UTF-8,*;q=0.5");
    req.addHeader("Cache-Control", "no-cache");
    addCookieHeader(req);
  }

  /**
   * Turns {a=1, b=2} into the header "a=1;b=2;", with each pair followed by ";" and pairs in
   * HashMap iteration order. With no cookies, any existing Cookie header is removed instead.
   */
  private void addCookieHeader(final HttpUriRequest req) {
    if (cookies != null && !cookies.isEmpty()) {
      StringBuilder sb = new StringBuilder();
      for (Map.Entry<String, String> entry : cookies.entrySet()) {
        sb.append(entry.getKey()).append("=").append(entry.getValue()).append(";");
      }
      if (!StringUtils.isBlank(sb.toString())) {
        req.addHeader("Cookie", sb.toString());
      }
    } else {
      req.removeHeaders("Cookie");
    }
  }

  /**
   * executionCount counts the attempts made so far. NoHttpResponseException on attempts 1 and 2 is
   * retried, giving at most three attempts; every other IOException fails at once.
   */
  private static HttpRequestRetryHandler retryHandler = new HttpRequestRetryHandler() {
    @Override
    public boolean retryRequest(IOException exception, int executionCount, HttpContext context) {
      // Do not retry if over max retry count,如果重试次数超过了3次,就放弃
      if (executionCount >= 3) {
        return false;
      }
      // 如果服务器丢掉了连接,那么就重试
      if (exception instanceof NoHttpResponseException) {
        return true;
      }
      // 不要重试SSL握手异常
      if (exception instanceof SSLHandshakeException) {
        return false;
      }
      return false;
    }
  };

  /**
   * Creates a query string to be appended to the API URI.
   * 
   * @param params GET parameters that will be sent with the request
   * @throws HttpRequestException
   */
  private String buildQueryString(ArrayList<BasicNameValuePair> params) throws HttpRequestException {
    if (params == null) {
      return "";
    }
    StringBuilder sb = new StringBuilder();
    // Names and values are URL-encoded as UTF-8 and joined with "&": [a="x y", b="1"] becomes
    // "a=x+y&b=1".
    for (int i = 0; i < params.size(); i++) {
      if (i != 0) {
        sb.append("&");
      }
      try {
        sb.append(URLEncoder.encode(params.get(i).getName(), HTTP.UTF_8)).append("=")
            .append(URLEncoder.encode(params.get(i).getValue(), HTTP.UTF_8));
      } catch (UnsupportedEncodingException e) {
        throw new HttpRequestException(e.getMessage(), e);
      }
    }
    return sb.toString();
  }
}
