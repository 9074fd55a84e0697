/*
 * Runs one API call. A flat name, value, name, value array becomes form parameters, which are sent
 * as POST or GET through the shared HttpManager; the JSON body is then mapped with Gson onto
 * beanClass. When cacheEnabled is set, the raw JSON is saved under the URL and the comma-joined
 * parameters. If sending, reading or mapping fails, or Gson yields null, request returns a
 * BaseBean with the task key, status -3 and a localized message.
 */
package com.solverex.http;

import android.text.TextUtils;

import com.solverex.R;
import com.solverex.account.AccountSession;
import com.solverex.app.AngApplication;
import com.solverex.db.dao.JsonDataDao;
import com.solverex.exception.HttpRequestException;
import com.solverex.exception.HttpResponseException;
import com.solverex.exception.IllegalUrlException;
import com.solverex.exception.NetworkNotFoundException;
import com.solverex.task.bean.BaseBean;
import com.solverex.util.LogUtils;
import com.solverex.util.StringUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

public class HttpRequestTask implements HTTPConstant {

  /**
   * Handler的taskKey
   */
  private int taskKey;
  /**
   * 接口url.
   */
  private String url;
  /**
   * 请求方式(Get OR Post).
   */
  private String method;

  /**
   * bean类.
   */
  private Class<? extends BaseBean> beanClass;

  /**
   * 缓存标志位，为true则将Json数据缓存
   */
  private boolean cacheEnabled;

  /**
   * 请求参数列表.
   */
  private String[] params;

  /**
   * params must alternate names and values: ("id", "7", "page", "2") gives id=7 and page=2.
   */
  public HttpRequestTask(int taskKey, String url, String method,
      Class<? extends BaseBean> beanClass, boolean cacheEnabled, String... params) {
    this.taskKey = taskKey;
    this.url = url;
    this.method = method;
    this.beanClass = beanClass;
    this.cacheEnabled = cacheEnabled;
    this.params = params;
  }

  public BaseBean request() {

    BaseBean json = null;
    String errorMessage = null;
    // The common entries are merged into the shared cookie map before the debug log reads it.
    HttpManager httpClient = prepareHttpClient();

    // 调试日志：打印cookie
    if (LogUtils.debugLogEnabled) {
      try {
        StringBuilder sb = new StringBuilder();
        sb.append("Cookie[");
        HashMap<String, String> cookies = httpClient.getCookies();
        for (Map.Entry<String, String> entry : cookies.entrySet()) {
          sb.append(entry.getKey() + ", " + entry.getValue() + ", ");
        }
        sb.append("]");
        LogUtils.logVerbose("Request", sb.toString());
      } catch (Exception e) {
      }
    }

    // This runs before the try, so an exception while building the parameters reaches the caller
    // instead of the fallback bean.
    ArrayList<BasicNameValuePair> arr = buildParams(params);
    try {
      String jsonStr;
      // Only the exact string "POST" selects POST; any other value, including "post" or null,
      // sends a GET.
      if (HTTPConstant.METHOD_POST.equals(method)) {
        HttpResponseParser parser = httpClient.post(url, arr);
        jsonStr = parser.toJson().toString();
      } else {
        HttpResponseParser parser = httpClient.get(url, arr);
        jsonStr = parser.toJson().toString();
      }

      // Logs the body in 3000-character slices. A 7000-character body gives count 3 and slices
      // 0-3000, 3000-6000 and 6000-7000, while 3000 characters or fewer go out as one line.
      if (LogUtils.debugLogEnabled) {
        StringBuffer sb = new StringBuffer(jsonStr);
        int size = 3000;
        int count = sb.length() / size;
        int s = sb.length() % size;
        if (s > 0) {
          count = count + 1;
        }
        if (count > 1) {
          int start = 0;
          int end = 0;
          for (int i = 1; i <= count; i++) {
            end = i * size;
            if (end >= sb.length()) {
              end = sb.length();
            }
            LogUtils.logVerbose("Request", "LINE =" + i + ", url = " + url + ", json = "
                + sb.substring(start, end));
            start = i * size;
          }
        } else {
          LogUtils.logVerbose("Request", "url = " + url + ", json = " + sb.toString());
        }
      }
      // 使用GSON将Json数据转换成对应的BaseBean
      json = new Gson().fromJson(jsonStr, beanClass);

      // The cache key is the parameters joined by commas, e.g. "id,7". Saving happens before the
      // null check, so the JSON is stored even when Gson returned null.
      if (cacheEnabled) {
        StringBuilder paramStr = new StringBuilder();
        if (params != null) {
          int length = params.length;
          for (int i = 0; i < length; i++) {
            paramStr.append(params[i]);
            if (i != length - 1) {
              paramStr.append(",");
            }
          }
        }
        JsonDataDao.getInstance().saveJson(url, paramStr.toString(), jsonStr);
      }

      if (json == null) {
        LogUtils.logWarn("Request", "parse Json 2 BaseBean error: bean is NULL");
        errorMessage = StringUtils.getString(R.string.json_parse_exception);
      }
    } catch (Exception e) {
      // All four request and response exception types map to the same http_request_exception text;
      // anything else, such as a Gson parse error, gets the generic text.
      LogUtils.logError("Request", "http request error:", e);
      e.printStackTrace();
      // 获得提示信息
      if (e instanceof HttpResponseException) {
        errorMessage = StringUtils.getString(R.string.http_request_exception);
      } else if (e instanceof IllegalUrlException) {
        errorMessage = StringUtils.getString(R.string.http_request_exception);
      } else if (e instanceof HttpRequestException) {
        errorMessage = StringUtils.getString(R.string.http_request_exception);
      } else if (e instanceof NetworkNotFoundException) {
        errorMessage = StringUtils.getString(R.string.http_request_exception);
      } else {
        errorMessage = StringUtils.getString(R.string.exception);
      }
    } finally {
      // A null bean here means an exception or a null Gson result; the fallback uses the generic
      // message when none was set.
      if (json == null) {
        json = new BaseBean();
        json.setTaskKey(taskKey);
        json.setStatus(-3);
        if (!TextUtils.isEmpty(errorMessage)) {
          json.setMsg(errorMessage);
        } else {
          json.setMsg(StringUtils.getString(R.string.exception));
        }
      }
    }
    return json;
  }

  /**
   * Returns the application-wide manager after making sure its cookie map exists. The common
   * entries are put into that same map on every call, overwriting earlier values under the same
   * keys.
   */
  private HttpManager prepareHttpClient() {
    HttpManager httpClient = AngApplication.httpClient;
    HashMap<String, String> cookies = httpClient.getCookies();
    if (cookies == null) {
      cookies = new HashMap<String, String>();
      httpClient.setCookies(cookies);
    }

    // 添加公用cookie参数
    cookies.putAll(AngApplication.httpClient.getCommonParams());
    return httpClient;
  }

  /**
   * Reads the array two at a time, so an odd count makes the last read run past the end and throw.
   * A "token" pair is appended only when the array is non-null and the session token is not empty.
   */
  private ArrayList<BasicNameValuePair> buildParams(String[] params) {
    ArrayList<BasicNameValuePair> arr = new ArrayList<BasicNameValuePair>();
    if (params != null) {
      int length = params.length;
      if (LogUtils.debugLogEnabled) {
        LogUtils.logVerbose("Request", "params = " + Arrays.toString(params));
      }
      for (int i = 0; i < length;) {
        BasicNameValuePair bnvp = new BasicNameValuePair(params[i++], params[i++]);
        arr.add(bnvp);
      }
      if (!TextUtils.isEmpty(AccountSession.getInstance().getToken2())) {
        arr.add(new BasicNameValuePair("token", AccountSession.getInstance().getToken2()));
      }
    }
    return arr;
  }
}
