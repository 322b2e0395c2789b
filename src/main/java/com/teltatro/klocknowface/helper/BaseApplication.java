/*
 * At start-up, reads the "data" asset as one string, decodes it with a key derived from the
 * package name, and stores the result split on semicolons in AppConfig.settings. The key comes
 * from getNounceCode, which hashes the package name with SHA-256 and returns null if the hashing
 * fails.
 */
package com.teltatro.klocknowface.helper;

import android.app.Application;
import android.content.Context;

import app.util.AppUtils;
import app.shared.core.util.CryptoUtils;
import config.runtime.store.common.settings.AppConfig;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class BaseApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();

		AppUtils.getInstance();
		Context context = getApplicationContext();
		String temp = readStringFromAssets(context, "data");
		String secretKey = getNounceCode(context.getPackageName());
		// If decoding throws, settings becomes the split of an empty string, which is a single
		// empty entry.
		try {
			temp = CryptoUtils.decode(temp, secretKey);
		} catch (Exception e) {
			temp = "";
			e.getMessage();
		}
		AppConfig.settings = temp.split(";");
	}

	private String readStringFromAssets(Context context, String fileName) {
		BufferedReader reader = null;
		StringBuilder builder = new StringBuilder();
		try {
			reader = new BufferedReader(
					new InputStreamReader(context.getAssets().open(fileName), "UTF-8"));

			String mLine;
			// readLine drops line terminators, so a multi-line asset is joined without any
			// separators.
			while ((mLine = reader.readLine()) != null) {
				builder.append(mLine);
			}
		} catch (IOException e) {
			e.getMessage();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.getMessage();
				}
			}
		}

		return builder.toString();
	}

	private String getNounceCode(String value) {
		String result = null;

		if (value != null) {
			MessageDigest digest = null;
			byte[] bytes = null;
			try {
				digest = MessageDigest.getInstance( "SHA-256" );
				digest.reset();
				bytes = digest.digest(value.getBytes("UTF-8"));
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			if (bytes != null) {
				// lowercase hex of the first 8 bytes of the digest
				StringBuffer hash = new StringBuffer();
				for (int i=0; i<8; i++ ) {
					int halfByte = (bytes[i] >>> 4) & 0x0F;
					int twoHalves = 0;

					// The loop runs exactly twice per byte, high nibble first and then low: for
					// 0xA7 it appends "a" and then "7".
					do {
						hash.append((0 <= halfByte && halfByte <= 9)
								? (char )('0' + halfByte)
								: (char )('a' + (halfByte - 10))
						);
						halfByte = bytes[i] & 0x0F;
					} while(twoHalves++ < 1);
				}

				result = hash.toString();
			}
		}

		return result;
	}
}
