/*
 * Callbacks through which NetUtil delivers a reply body or a failure message.
 */
package com.brarovia.panso.http;

public interface NetReceiveDelegate {
	public void receiveSuccess(NetReceiveDelegate delegate,String jsonObject);
	public void receiveFail(NetReceiveDelegate delegate, String message);
}
