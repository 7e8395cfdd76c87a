/*
 * onSuccess carries the UserBean; onFailure and onCancel carry nothing.
 */
package com.solnevio.sdk.listener;

import com.solnevio.sdk.bean.UserBean;

/** 游戏接收登录结果 */
public interface LoginListener {
	void onSuccess(UserBean user);

	void onFailure();

	void onCancel();
}
