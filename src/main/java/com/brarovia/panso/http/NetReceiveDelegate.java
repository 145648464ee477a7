/*
 * Callback pair through which NetUtil reports each request's outcome.
 */
package com.brarovia.panso.http;

public interface NetReceiveDelegate {
	public void receiveSuccess(NetReceiveDelegate delegate,String result);
	public void receiveFail(NetReceiveDelegate delegate, String message);
}
