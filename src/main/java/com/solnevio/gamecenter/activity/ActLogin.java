/*
 * Provides the sign-in screen. It checks the two form fields, posts the name and password with an
 * asynchronous HTTP client, and on an accepted answer stores the user's data through Info and
 * closes. While a request runs, the progress spinner shows and every control under the decor view
 * is disabled; both the success and the failure callback undo this. The screen also opens
 * registration for a result and closes when registration reports success, and it can open the
 * lost-password screen.
 */
package com.solnevio.gamecenter.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Window;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.andreabaccega.widget.FormEditText;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.solnevio.gamecenter.R;
import com.solnevio.gamecenter.activity.base.BaseActivity;
import com.solnevio.gamecenter.controller.sharePrefrence.Info;
import com.solnevio.gamecenter.item.LoginUser;
import com.solnevio.gamecenter.utils.ViewUtils;
import com.umeng.analytics.MobclickAgent;

public class ActLogin extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra read in onCreate; any value other than the default -1 makes a successful login
     * open ActCollection.
     */
    public static final String FROM_WHTA = "from_what";
    /**
     * Request code for the registration screen, matched in onActivityResult.
     */
    public static final int RequestCode = 1001;

    private FormEditText act_login_uname, act_login_upwd;
    private Button act_login_login, act_login_register;
    private TextView act_login_lost_pwd;
    private ImageView act_login_qq, act_login_sina, act_login_renren, act_login_douban;
    /**
     * Created in onCreate and shut down in onDestroy.
     */
    public AsyncHttpClient client;

    private int from_what;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // 不确定进度条
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);
        this.setTitle(R.string.login_login);

        client = new AsyncHttpClient();

        // The spinner starts hidden; onClick shows it when a login request is sent.
        setSupportProgressBarIndeterminateVisibility(false);// 隐藏
        setContentView(R.layout.act_login);
        from_what = getIntent().getIntExtra(FROM_WHTA, -1);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void setListener() {
        act_login_login.setOnClickListener(this);
        act_login_register.setOnClickListener(this);
        act_login_lost_pwd.setOnClickListener(this);
        act_login_qq.setOnClickListener(this);
        act_login_sina.setOnClickListener(this);
        act_login_renren.setOnClickListener(this);
        act_login_douban.setOnClickListener(this);
    }

    @Override
    protected void findView() {
        act_login_uname = (FormEditText) findViewById(R.id.act_login_uname);
        act_login_upwd = (FormEditText) findViewById(R.id.act_login_upwd);
        act_login_login = (Button) findViewById(R.id.act_login_login);
        act_login_register = (Button) findViewById(R.id.act_login_register);
        act_login_lost_pwd = (TextView) findViewById(R.id.act_login_lost_pwd);
        act_login_qq = (ImageView) findViewById(R.id.act_login_qq);
        act_login_sina = (ImageView) findViewById(R.id.act_login_sina);
        act_login_renren = (ImageView) findViewById(R.id.act_login_renren);
        act_login_douban = (ImageView) findViewById(R.id.act_login_douban);
    }

    private void login(final String uname, final String upwd) {
        RequestParams params = new RequestParams();
        params.put("username", uname);
        params.put("password", upwd);
        // The response handler is built on the UI thread, so its callbacks run there and may
        // update views.
        client.post("https://gamecenter.example/gamecenter/login.do", params, new AsyncHttpResponseHandler() {
            @Override
            protected void handleFailureMessage(Throwable error, String content) {
                super.handleFailureMessage(error, content);
                // The failure path restores the spinner and controls, then reports a network
                // error.
                setSupportProgressBarIndeterminateVisibility(false);// 隐藏
                ViewUtils.enableSubControls(getContentView());
                Toast.makeText(ActLogin.this, R.string.net_work_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            protected void handleSuccessMessage(int statusCode, String content) {
                super.handleSuccessMessage(statusCode, content);
                setSupportProgressBarIndeterminateVisibility(false);// 隐藏
                ViewUtils.enableSubControls(getContentView());
                System.out.println("result=" + content);
                LoginUser user = null;
                try {// 空的或不是 JSON 的回答按解析失败提示
                    System.out.println(JSON.parse(content));
                    // A JSONException from either call leaves user null, and the next check turns
                    // that into the decode-error toast.
                    user = JSON.parseObject(content, LoginUser.class);
                } catch (JSONException e) {
                }
                if (user == null) {
                    Toast.makeText(ActLogin.this, R.string.decode_error, Toast.LENGTH_SHORT).show();
                } else {// 已经得到解析对象
                    if (!user.isOperate()) {// 操作不通过
                        // Shows the server's own message when it rejects the login.
                        Toast.makeText(ActLogin.this, user.getMsg(), Toast.LENGTH_SHORT).show();

                    } else {// 成功操作
                        // An accepted answer without a non-empty uid is treated like a network
                        // error, and nothing is stored.
                        if (user.getUid() != null && !user.getUid().equals("")) {
                            // Five values are saved, under the keys username, password, uid,
                            // pjuuid and icon; the password is the text the user typed.
                            Info.putObject(ActLogin.this, "username", uname);
                            Info.putObject(ActLogin.this, "password", upwd);
                            Info.putObject(ActLogin.this, "uid", user.getUid());
                            Info.putObject(ActLogin.this, "pjuuid", user.getPjuid());
                            Info.putObject(ActLogin.this, "icon", user.getIcon());
                            System.out.println("PJUID=" + user.getPjuid());
                            System.out.println("UID=" + user.getUid());
                            Toast.makeText(ActLogin.this, R.string.login_succeed, Toast.LENGTH_SHORT).show();
                            if (from_what != -1) {// 说明是从收藏夹过来的
                                Intent intent = new Intent(ActLogin.this, ActCollection.class);
                                startActivity(intent);
                                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                            }
                            // Login closes on every stored login, whether or not the collection
                            // screen was opened.
                            ActLogin.this.finish();
                        } else {
                            Toast.makeText(ActLogin.this, R.string.net_work_error, Toast.LENGTH_SHORT).show();
                        }
                    }

                }
            }
        });
        // The analytics event is sent when the request is posted, before any answer, so it counts
        // attempts rather than successes.
        MobclickAgent.onEvent(this, "login");
    }

    public void login() {

        // Sends no request; after a ten-second background sleep it hides the spinner and enables
        // the controls again.
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                setSupportProgressBarIndeterminateVisibility(false);
                ViewUtils.enableSubControls(getContentView());
            }

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    Thread.sleep(10 * 1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return null;
            }

        }.execute();
    }

    @Override
    public void onClick(View v) {
        String uname;
        String upwd;
        switch (v.getId()) {
            case R.id.act_login_register:
                Intent intentRegister = new Intent(this, ActRegister.class);
                // Started for a result so that a successful registration can close this screen
                // too.
                startActivityForResult(intentRegister, RequestCode);
                break;
            case R.id.act_login_login:
                uname = act_login_uname.getText().toString();
                upwd = act_login_upwd.getText().toString();
                // && short-circuits, so when the name fails validation the password field is not
                // checked and shows no error of its own.
                if (act_login_uname.testValidity() && act_login_upwd.testValidity()) {
                    setSupportProgressBarIndeterminateVisibility(true);
                    // Controls stay disabled until one of the response callbacks enables them
                    // again.
                    ViewUtils.disableSubControls(getContentView());
                    login(uname, upwd);
                }
                break;
            case R.id.act_login_lost_pwd:
                Intent intentGetPwd = new Intent(this, ActGetPwd.class);
                startActivity(intentGetPwd);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK answer to RequestCode finishes login; leaving registration any other
        // way keeps this screen open.
        if (requestCode == RequestCode && resultCode == RESULT_OK) {
            this.finish();
        }
    }

    private ViewGroup getContentView() {
        // The decor view is the window's root, so disabling its children covers every control on
        // screen.
        return (ViewGroup) getWindow().getDecorView();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Each touch is also fed to the base class's gestureDetector before normal dispatch, and
        // its return value is ignored.
        gestureDetector.onTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (client != null) {
                // Shutting down the connection manager closes the client's connections when the
                // screen is destroyed; any error is only printed.
                client.getHttpClient().getConnectionManager().shutdown();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
