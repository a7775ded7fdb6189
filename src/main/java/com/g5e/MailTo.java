package com.g5e;

public class MailTo {
	public static boolean isMailTo(String url) {
		return false;
	}
	public static MailTo parse(String url) {
		return new MailTo();
	}
	public String getTo() { return null; }
	public String getCc() { return null; }
	public String getSubject() { return null; }
	public String getBody() { return null; }
	public void putBody(String body) { }
}
