/*
 * Event payload posted on EventBus when push registration yields a token.
 */
package com.quarelor.app.hybridapp.model;

public class PushModel {
	public String token;//推送的token值
	public String logintype;
	public int type;// 1==推送成功
	public String userid;
}
