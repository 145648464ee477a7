/*
 * Runs HTTP requests off the UI thread with AsyncTask and reports results to a NetReceiveDelegate.
 * Public request methods pick a fixed endpoint and a GET or POST mode, and connect sends the call
 * through HttpUtil in the background. An empty body or exception becomes a network failure, while
 * a delegate exception during success delivery becomes a parse failure.
 */
package com.brarovia.panso.http;

import android.content.Context;
import android.os.AsyncTask;

import java.util.Map;

import org.apache.http.entity.mime.MultipartEntity;
import org.json.JSONObject;

public class NetUtil implements NetReceiveDelegate {

	/**
	 * A label callers can attach with setTag and read back to tell requests apart.
	 */
	public static enum Net_Tag{
	    Tag_1,
	    Tag_2,
	    Tag_3,
	    Tag_4,
	    Tag_5,
	    Tag_6
	}

	/**
	 * Read when the response arrives, so it must be set before then or the result is dropped.
	 */
	public NetReceiveDelegate delegate;
	private Context context;
	private int position;
	public Net_Tag tag;

	/**
	 * Select doGet or doPost inside connect.
	 */
	private static final int GET = 1;
	private static final int POST = 2;

	public NetUtil(Context context) {
		this.context = context;
	}

	private void appendParams(Map<String, String> params) {

	}

	//获取搜索数据
	public void getGWebSearch(Map<String, String> params) {
		appendParams(params);
		// Search parameters are sent as a POST to a fixed endpoint.
		String url = "http://panso.example/";
		connect(url,params,POST);
	}

	public void searchSuggestKeyword(Map<String, String> params) {
		appendParams(params);
		// Suggestion lookups are sent as a GET to a public suggestion service.
		String url = "http://suggestion.baidu.com/su?&action=opensearch&ie=utf-8";
		connect(url,params,GET);
	}

	private void connect(final String url,final Map<String, String> params) {
		connect(url,params,GET);
	}

	/**
	 * Fires a new AsyncTask on each call; the HTTP call runs in doInBackground and the delegate is
	 * called in onPostExecute on the UI thread.
	 */
	private void connect(final String url,final Map<String, String> params,final int type) {
		new AsyncTask<String,Void,String>(){


			protected void onPreExecute() {
				super.onPreExecute();
			};

			@Override
			protected String doInBackground(String... param) {
				try {
					String json;
					if (type == GET) {
						json = HttpUtil.doGet(url, params);
					} else {
						json = HttpUtil.doPost(url, params);
					}
					// An empty body counts as failure and falls through to null, like an
					// exception.
					if (!"".equals(json)) {
						return json;
					}
				} catch (Exception e) {
					e.printStackTrace();

				}
				return null;
			}

			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if (result != null) {
					try {
						System.out.println("result---->" + result);
						// If receiveSuccess throws, the same delegate also gets receiveFail with a
						// parse-error message.
						if(delegate!=null) delegate.receiveSuccess(NetUtil.this, result);
					} catch (Exception e) {
						e.printStackTrace();
						if(delegate!=null) delegate.receiveFail(NetUtil.this, "服务端数据解析失败");
					}
				} else {
					// A null result means an exception, empty body or no response, reported as a
					// network error.
					if(delegate!=null) delegate.receiveFail(NetUtil.this,"网络链接失败，请稍后重试" );
				}
			};

		}.execute();
	}

	/**
	 * Sends a multipart body and, unlike connect, only reports success when the reply parses as a
	 * JSON object.
	 */
	private void connectWithMultiPart(final String url,final MultipartEntity multipartEntity) {
		new AsyncTask<MultipartEntity,Void,String>(){


			protected void onPreExecute() {
				super.onPreExecute();
			};

			@Override
			protected String doInBackground(MultipartEntity... param) {
				try {
					
					String json = HttpUtil.doPostWithFiles(url, multipartEntity);
					System.out.println("++++++++++"+json);
					if (!"".equals(json)) {
						return json;
					}
				} catch (Exception e) {
					e.printStackTrace();

				}
				return null;
			}

			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if (result != null) {
					try {
						System.out.println("result---->" + result);
						// throws if the response is not a JSON object
						new JSONObject(result);
						if(delegate!=null) delegate.receiveSuccess(NetUtil.this, result);
					} catch (Exception e) {
						e.printStackTrace();
						if(delegate!=null) delegate.receiveFail(NetUtil.this, "服务端数据解析失败");
					}
				} else {
					if(delegate!=null) delegate.receiveFail(NetUtil.this,"网络链接失败，请稍后重试" );
				}
			};

		}.execute();
	}

	public NetReceiveDelegate getDelegate() {
		return delegate;
	}

	public void setDelegate(NetReceiveDelegate delegate) {
		this.delegate = delegate;
	}

	public Net_Tag getTag() {
		return tag;
	}

	public void setTag(Net_Tag tag) {
		this.tag = tag;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	@Override
	public void receiveSuccess(NetReceiveDelegate delegate, String result) {

	}

	@Override
	public void receiveFail(NetReceiveDelegate delegate, String message) {

	}
}
