/*
 * Uploads files to a server endpoint and reports the outcome to an OnUploadListener through
 * resultHandler. createUploadTask builds a Runnable with fixed image parameters, and running it
 * calls upload. upload adds the session token to the parameters, posts the files and parses the
 * JSON reply into the given bean class. The bean, the listener and the request id are wrapped in a
 * ResultHolder and sent as message 1 (success), 2 (failure) or 3 (no files), and handleMessage
 * unpacks it into the matching listener call.
 */
package com.solverex.activity.photo;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.solverex.R;
import com.solverex.account.AccountSession;
import com.solverex.app.AngApplication;
import com.solverex.task.bean.BaseBean;
import com.solverex.task.bean.UploadPicBean;
import com.solverex.util.LogUtils;
import com.solverex.util.StringUtils;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

/**
 * 上传文件工具类
 */
public class UploadUtils {
	public interface OnUploadListener {
		/**
		 * 上传成功
		 * 
		 * @param bean
		 *            任务数据
		 * @param extra
		 *            上传id，用于标识上传任务。
		 */
		void uploadSuccessful(BaseBean bean, Object extra);

		/**
		 * 上传失败，
		 * 
		 * @param bean
		 *            返回具体数据。发生异常时为新建的bean，错误信息填充在bean.setMsg();
		 *            当请求失败，为返回的bean。
		 * @param extra
		 *            上传id，用于标识上传任务。
		 */
		void uploadFailure(BaseBean bean, Object extra);

		/**
		 * Called through message 3 when upload gets a null or empty file array; str is the String
		 * payload and extra is the request id.
		 */
		void uploadFileNotExist(String str, Object extra);
	}

	/**
	 * Carries one result to resultHandler: payload is a BaseBean for messages 1 and 2 and a String
	 * for message 3, and extra is the boxed request id.
	 */
	private static class ResultHolder {
		Object payload;
		OnUploadListener listener;
		Object extra;
	}

	/**
	 * The no-argument Handler constructor binds to the Looper of the thread that initializes
	 * UploadUtils, so listener callbacks run there, not on the uploading thread. A payload of the
	 * wrong type reaches the listener as null, and unknown what values are ignored.
	 */
	private static Handler resultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			BaseBean bean = null;
			String strError = null;
			switch (msg.what) {
			case 1:
				ResultHolder success = (ResultHolder) msg.obj;
				if (success.payload != null
						&& success.payload instanceof BaseBean) {
					bean = (BaseBean) success.payload;
				}
				if (success.listener != null) {
					success.listener.uploadSuccessful(bean, success.extra);
				}
				break;
			case 2:
				ResultHolder failed = (ResultHolder) msg.obj;
				if (failed.payload != null
						&& failed.payload instanceof BaseBean) {
					bean = (BaseBean) failed.payload;
				}
				if (failed.listener != null) {
					failed.listener.uploadFailure(bean, failed.extra);
				}
				break;
			case 3:
				ResultHolder notexist = (ResultHolder) msg.obj;
				if (notexist.payload != null
						&& notexist.payload instanceof String) {
					strError = (String) notexist.payload;
				}
				if (notexist.listener != null) {
					notexist.listener.uploadFileNotExist(strError,
							notexist.extra);
				}
				break;
			}
		}
	};

	/**
	 * Holds every argument of upload so the blocking call can run on whatever thread executes this
	 * Runnable.
	 */
	public static class UploadRunnable implements Runnable {

		private File[] files;
		private String token;
		private Class<? extends BaseBean> beanClass;
		private OnUploadListener listener;
		private ArrayList<BasicNameValuePair> params;
		private String apiPath;
		private int requestId;

		/**
		 * 上传文件
		 * 
		 * @param apiPath
		 *            接口api路径
		 * @param files
		 *            上传文件
		 * @param beanClass
		 *            bean类
		 * @param params
		 *            请求参数
		 * @param token
		 *            令牌
		 * @param requestId
		 *            请求id，用于返回识别
		 * @param listener
		 *            监听
		 */
		public UploadRunnable(String apiPath, File[] files,
				Class<? extends BaseBean> beanClass,
				ArrayList<BasicNameValuePair> params, String token,
				int requestId, OnUploadListener listener) {
			this.files = files;
			this.apiPath = apiPath;
			this.beanClass = beanClass;
			this.listener = listener;
			this.params = params;
			this.token = token;
			this.requestId = requestId;
		}

		@Override
		public void run() {
			upload(apiPath, files, beanClass, params, token, requestId,
					listener);
		}

	}

	/**
	 * 上传文件
	 * 
	 * @param apiPath
	 *            接口路径
	 * @param files
	 *            上传文件
	 * @param beanClass
	 *            bean对象
	 * @param params
	 *            请求参数
	 * @param token
	 *            令牌
	 * @param requestId
	 *            请求id，用于返回识别
	 * @param listener
	 *            监听
	 */
	public static synchronized void upload(String apiPath, File[] files,
			Class<? extends BaseBean> beanClass,
			ArrayList<BasicNameValuePair> params, String token, int requestId,
			OnUploadListener listener) {
		// Without a listener nothing is sent and the files are kept. Being static synchronized,
		// only one upload runs at a time across all threads.
		if (listener == null) {
			return;
		}
		// The caller's list is rebuilt in place, so after this call it also holds the token pair.
		ArrayList<BasicNameValuePair> paramsToken = addTokenParam(params, token);
		// This path returns before the deletion loop.
		if (files == null || files.length == 0) {
			ResultHolder failed = new ResultHolder();
			failed.payload = "文件不存在";
			failed.listener = listener;
			failed.extra = requestId;
			resultHandler
					.obtainMessage(3, failed)
					.sendToTarget();
			return;
		} else {
			try {
				String json = AngApplication.httpClient.upload(apiPath, files,
						paramsToken).readBody().toString();
				Gson gson = new Gson();
				// Any exception from the request, from parsing or from calling isStatusSuccess on
				// a null bean lands in the catch block as a failure.
				BaseBean bean = gson.fromJson(json, beanClass);
				LogUtils.logInfo("--wee json = " + json);
				if (bean.isStatusSuccess()) {
					ResultHolder success = new ResultHolder();
					success.payload = bean;
					success.listener = listener;
					success.extra = requestId;
					resultHandler.obtainMessage(1,
							success).sendToTarget();
				} else {
					ResultHolder failed = new ResultHolder();
					failed.payload = bean;
					failed.listener = listener;
					failed.extra = requestId;
					resultHandler.obtainMessage(2,
							failed).sendToTarget();
				}
			} catch (Exception e) {
				e.printStackTrace();
				ResultHolder failed = new ResultHolder();
				BaseBean bean = new BaseBean();
				bean.setMsg(StringUtils.getString(R.string.upload_failed));
				failed.payload = bean;
				failed.listener = listener;
				failed.extra = requestId;
				resultHandler.obtainMessage(2,
						failed).sendToTarget();
			}
			// Runs after success, server failure and exceptions alike; the listener may run before
			// or after the deletion because the message is only queued.
			for (File file : files) {
				if (file.exists()) {
					file.delete();
				}
			}
		}
	}

	/**
	 * Builds but does not start an upload to Common/UploadImage whose reply parses as
	 * UploadPicBean; requestid returns as extra.
	 */
	public static Runnable createUploadTask(File[] files, String type,
			UploadUtils.OnUploadListener onUploadListener, int requestid) {
		ArrayList<BasicNameValuePair> params = buildBaseParams(type);
		Runnable uploadRun = new UploadUtils.UploadRunnable(
				"Common/UploadImage", files, UploadPicBean.class, params, null,
				requestid, onUploadListener);
		return uploadRun;
	}

	private static ArrayList<BasicNameValuePair> buildBaseParams(String type) {
		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		// 上传类型
		BasicNameValuePair typePair = new BasicNameValuePair("type", type);
		BasicNameValuePair extensionPair = new BasicNameValuePair("extension",
				"png");
		BasicNameValuePair uaPair = new BasicNameValuePair("ua",
				AngApplication.ua);
		params.add(typePair);
		params.add(extensionPair);
		params.add(uaPair);
		return params;
	}

	/**
	 * 重建参数列表并添加登录token
	 */
	private static ArrayList<BasicNameValuePair> addTokenParam(
			ArrayList<BasicNameValuePair> params, String token) {
		String[] aryList = new String[2 * params.size()];
		for (int i = 0; i < params.size(); i++) {
			aryList[2 * i] = params.get(i).getName();
			aryList[2 * i + 1] = params.get(i).getValue();
		}
		params.clear();
		// The guard stops once 2i+1 exceeds the length: with 3 pairs (6 slots), i = 3 gives 7 > 6,
		// so exactly the 3 original pairs are rebuilt.
		for (int i = 0; i < aryList.length; i++) {
			if (i * 2 + 1 > aryList.length) {
				break;
			}
			params.add(new BasicNameValuePair(aryList[2 * i], aryList[2 * i + 1]));
		}
		// The token comes from AccountSession and is added only when non-empty.
		if (!TextUtils.isEmpty(AccountSession.getInstance().getToken2())) {
			params.add(new BasicNameValuePair("token", AccountSession
					.getInstance().getToken2()));
		}
		return params;
	}
}
