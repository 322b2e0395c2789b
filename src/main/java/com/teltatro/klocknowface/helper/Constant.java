/*
 * HTTP status codes that both login callbacks compare with response.code().
 */
package com.teltatro.klocknowface.helper;

public class Constant {
	public enum ApiCode {
		SUCCESS (200),INVALID_TOKEN (401);

		public final int codeNumber;

		ApiCode(int codeNumber) {
			this.codeNumber = codeNumber;
		}
	}
}
