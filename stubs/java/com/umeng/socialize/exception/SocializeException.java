// Stand-in for Umeng's social SDK (com.umeng.socialize): an error of the social service.
package com.umeng.socialize.exception;

public class SocializeException extends RuntimeException {
	public SocializeException(String message) {
		super(message);
	}
}
