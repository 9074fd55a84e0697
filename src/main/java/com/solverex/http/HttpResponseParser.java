package com.solverex.http;

import com.solverex.exception.HttpResponseException;
import com.solverex.util.LogUtils;
import com.solverex.util.StreamUtils;
import com.solverex.util.StringUtils;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps one HttpResponse. Each readBody call reads the entity stream to the end and then closes
 * it.
 */
public class HttpResponseParser {
  /** HttpResponse */
  private HttpResponse response = null;

  /**
   * constructor.
   */
  public HttpResponseParser(HttpResponse response) {
    this.response = response;
  }

  /**
   * read string data from HttpResponse object. 
   * 
   * @return data 
   * @throws HttpResponseException the HttpResponseException
   */
  public String readBody() throws HttpResponseException {
    InputStream instream = null;
    String responseBody = null;
    try {
      instream = response.getEntity().getContent();
      responseBody = StreamUtils.readString(instream);
      // A blank body (empty, whitespace or "null") counts as no response and raises
      // HttpResponseException, so callers never receive an empty string.
      if (instream == null || StringUtils.isBlank(responseBody)) {
        throw new HttpResponseException("服务器无响应");
      }
    } catch (IllegalStateException e) {
      throw new HttpResponseException(e.getMessage());
    } catch (IOException e) {
      throw new HttpResponseException(e.getMessage());
    } finally {
      StreamUtils.closeInputStream(instream);
    }
    return responseBody;
  }

  /**
   * read json object from {@link HttpResponseParser#readBody()}.
   * 
   * @return the json.
   * @throws HttpResponseException the exception
   */
  public JSONObject toJson() throws HttpResponseException {
    // The body must be a JSON object. A top-level array or malformed text is logged in full and
    // raises HttpResponseException.
    String str = readBody();
    JSONObject result = null;
    try {
      result = new JSONObject(str);
    } catch (JSONException e) {
      LogUtils.logError("Response", "JSON格式有误: " + str, e);
      throw new HttpResponseException(e.getMessage());
    }
    return result;
  }

}
