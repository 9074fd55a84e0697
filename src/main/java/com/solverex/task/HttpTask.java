/*
 * Runs one HTTP request off the main thread. doInBackground passes the execute arguments to fetch,
 * which builds an HttpRequestTask from the stored settings and returns its BaseBean. The arguments
 * must arrive as a String[] for the cast to succeed.
 */
package com.solverex.task;

import com.solverex.http.HTTPConstant;
import com.solverex.http.HttpRequestTask;
import com.solverex.task.bean.BaseBean;

public class HttpTask extends BaseTask implements HTTPConstant {
	private int requestType;
	private String url;
	private String apiPath;
	private Class<? extends BaseBean> beanClass;
	private boolean requiresLogin;

	@SuppressWarnings("unchecked")
	@Override
	protected Object doInBackground(Object[] params) {
		return fetch((String[]) params);
	}

	public HttpTask(int requestType, String url, String apiPath, TaskPostListener listener, Class<? extends BaseBean> beanClass, boolean requiresLogin) {
		// requestType also serves as the task key, so notifying that key cancels this task while
		// it runs.
		super(requestType, listener);
		this.requestType = requestType;
		this.url = url;
		this.apiPath = apiPath;
		this.beanClass = beanClass;
		this.requiresLogin = requiresLogin;
	}

	protected BaseBean fetch(String... apiString) {
		HttpRequestTask httpRequest = new HttpRequestTask(requestType, url, apiPath, beanClass, requiresLogin, apiString);
		return httpRequest.request();
	}
}
