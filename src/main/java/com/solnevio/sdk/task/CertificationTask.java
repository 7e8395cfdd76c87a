/*
 * Sends a real-name verification request for the current user and reports the result to a
 * CertificationListener. start sends the certificate type, real name and id number given to the
 * constructor, together with Consts.CUR_UID, so that uid must already be set when start runs.
 * While the request is running, a loading dialog is attached to the host dialog and removed in
 * onFinish.
 */
package com.solnevio.sdk.task;

import com.solnevio.sdk.Consts;
import com.solnevio.sdk.dialog.BaseDialog;
import com.solnevio.sdk.dialog.LoadingDialog;
import com.solnevio.sdk.http.HttpListener;
import com.solnevio.sdk.http.HttpUtils;
import com.solnevio.sdk.listener.CertificationListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CertificationTask implements BaseTask {
    private String mType;
    private String mName;
    private String mId;
    private CertificationListener mListener;
    /**
     * Hosts the progress dialog; onStart calls it without a null check, so a non-null dialog must
     * be passed in.
     */
    private BaseDialog mDialog;

    public CertificationTask(String type, String name, String id, CertificationListener listener, BaseDialog dialog) {
        mType = type;
        mName = name;
        mId = id;
        mListener = listener;
        mDialog = dialog;
    }

    @Override
    public void start() {
        Map<String, String> params = new HashMap<>();
        params.put("certType", mType);
        params.put("realName", mName);
        params.put("idcard", mId);
        params.put("uid", Consts.CUR_UID);
        HttpUtils.post("https://ng.sdk.vendor.example/api/wap/sdk4/realname.do", params, new HttpListener() {
            @Override
            public void onStart() {
                super.onStart();
                mDialog.buildProgressDialog(new LoadingDialog(mDialog.getContext(), "实名信息验证中...")).show();
            }

            @Override
            public void onSuccess(JSONObject json, String msg) {
                // The listener is optional; with a null listener the result is dropped.
                if (mListener != null) {
                    mListener.onSuccess();
                }
            }

            @Override
            public void onFailure(String code, String errorMsg) {
                if (mListener != null) {
                    // Only the message is passed on; the error code is not.
                    mListener.onFail(errorMsg);
                }
            }

            @Override
            public void onFinish() {
                // The spinner is removed here rather than in onSuccess or onFailure, so one place
                // clears it for both outcomes.
                if (mDialog != null) {
                    mDialog.dismissProgressDialog();
                }
            }
        });
    }
}
