/*
 * Shows the account name and password of a newly quick-registered account and lets the user have
 * them texted to a phone number. The constructor inflates the layout, finds each view by resource
 * name, fills in the two credentials and wires the close and send buttons. The send button trims
 * and checks the phone input and calls sendUserInfo only for a valid number. sendUserInfo posts
 * the stored name, password and phone, then dismisses the dialog.
 */
package com.solnevio.sdk.dialog;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.solnevio.sdk.http.HttpListener;
import com.solnevio.sdk.http.HttpUtils;
import com.solnevio.sdk.utils.FormVerifyUtils;
import com.solnevio.sdk.utils.ResourceUtils;
import com.solnevio.sdk.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class QuickRegisterSuccessDialog extends BaseDialog {

    private TextView mUserNameTv;
    private TextView mPasswordTv;
    private EditText mPhoneEt;
    private TextView mSendTv;
    private ImageButton mClose;
    /**
     * userName and password come from the constructor; mobile is filled only when the send button
     * is clicked.
     */
    private String userName;
    private String mobile;
    private String password;

    public QuickRegisterSuccessDialog(Context context, String username, String password) {
        super(context);
        setContentView(ResourceUtils.getLayoutId(context, "pj_dialog_quick_register_success"));
        userName = username;
        this.password = password;
        mUserNameTv = (TextView) findViewById(ResourceUtils.getId(mContext, "pj_quick_regist_username"));
        mPasswordTv = (TextView) findViewById(ResourceUtils.getId(mContext, "pj_quick_regist_password"));
        mPhoneEt = (EditText) findViewById(ResourceUtils.getId(mContext, "pj_quick_regist_phone"));
        mSendTv = (TextView) findViewById(ResourceUtils.getId(mContext, "pj_quick_regist_send"));
        mClose = (ImageButton) findViewById(ResourceUtils.getId(mContext, "pj_quick_regist_close"));

        mUserNameTv.setText(username);
        mPasswordTv.setText(password);

        mClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        mSendTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number is kept in a field because sendUserInfo takes no arguments and reads
                // it from there.
                mobile = mPhoneEt.getText().toString().trim();
                // An invalid number only shows a toast asking for a correct phone number, and the
                // dialog stays open so the user can try again.
                if (!FormVerifyUtils.checkMobile(mobile)) {
                    Utils.showToast("请输入正确的手机号");
                } else {
                    sendUserInfo();
                }
            }
        });
    }

    @Override
    public void show() {
        super.show();
    }

    private void sendUserInfo() {
        Map<String, String> params = new HashMap<>();
        params.put("userName", userName);
        params.put("password", password);
        params.put("mobile", mobile);
        // Only onSuccess is overridden, so on success a toast says the account details were sent
        // to the phone; other outcomes fall to HttpListener's own handling.
        HttpUtils.post("https://uc.vendor.example/sms/sendUserInfo.do", params, new HttpListener() {
            @Override
            public void onSuccess(JSONObject json, String msg) {
                Utils.showToast("账号信息已发送您的手机，请注意查收！");
            }
        });
        // dismiss runs as soon as the request is issued rather than inside the callback, so the
        // dialog closes before the server answers, whatever the answer is.
        dismiss();
    }
}
