/*
 * Callback for a certification result: onSuccess with no data, or onFail with a message.
 */
package com.solnevio.sdk.listener;

public interface CertificationListener {
	void onSuccess();

	void onFail(String msg);
}
