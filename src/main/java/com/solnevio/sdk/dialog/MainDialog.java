/*
 * Runs the SDK's account dialog, which has three panes: login, registration and a recommendation
 * web page. Tab radio buttons choose which pane is visible. The login and register panes check
 * their input, then pass a parameter map, the caller's LoginListener and this dialog to a
 * LoginTask. Saved user names and per-name tokens from Utils pre-fill the login form, and a
 * placeholder password marks a name whose saved token should be verified instead of sending a
 * password. Cached configuration JSON sets the title and builds third-party login icons, and a
 * local broadcast receiver, registered in show(boolean) and removed in dismiss, routes third-party
 * results into token verification.
 */
package com.solnevio.sdk.dialog;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.solnevio.sdk.Consts;
import com.solnevio.sdk.H5WebViewActivity;
import com.solnevio.sdk.bean.ConfigurationBean;
import com.solnevio.sdk.http.Api;
import com.solnevio.sdk.http.response.ConfigurationResponse;
import com.solnevio.sdk.listener.LoginListener;
import com.solnevio.sdk.listener.PJWebViewDownLoadListener;
import com.solnevio.sdk.task.LoginTask;
import com.solnevio.sdk.utils.AppCacheUtils;
import com.solnevio.sdk.utils.FormVerifyUtils;
import com.solnevio.sdk.utils.ImageLoaderFactory;
import com.solnevio.sdk.utils.ResourceUtils;
import com.solnevio.sdk.utils.StringUtils;
import com.solnevio.sdk.utils.Utils;
import com.solnevio.sdk.widget.MyListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Every view and drawable is looked up by its resource name through ResourceUtils, so a renamed id
 * in the layout only shows up as a failure at runtime. Use show(boolean) instead of the inherited
 * show(), because only show(boolean) registers the third-party login receiver.
 */
public class MainDialog extends BaseDialog implements Serializable {

    private ImageView mTitleIcon;
    private TextView mTitleText;
    private ImageButton mTitleClose;
    /**
     * Each tab button has a matching pane layout on the next line, in the same order.
     */
    private RadioButton mLoginButton, mRegistButton, mRecommendButton;
    private RelativeLayout mLoginLayout, mRegistLayout, mRecommendLayout;

    private EditText mLoginUserName, mLoginPassword;
    private ImageView mLoginExpand;

    private Button mLoginEntry, mQuickRegister;
    private TextView mLoginForget;
    private CheckBox mLoginRemeber;

    private EditText mRegistUserName, mRegistPassword, mRegistRePassword;
    private Button mRegistOnkey, mRegistEntry;
    private CheckBox mRegistAgreenment;
    private TextView mRegistProtect;

    /**
     * The adapter wraps the same list object that the login button checks with contains, so the
     * dropdown and the token rule always work from one set of names.
     */
    private ArrayAdapter<String> mHistoryUserNameAdapter;
    private List<String> mHistoryUserNameList;
    private MyListView mLoginHistory;

    private WebView mRecommendWebView;
    private ProgressBar mRecommendProgressBar;

    private LinearLayout mThirdPartLogin;
    private TextView mThirdPartTips;

    /**
     * Stays true until the recommend tab is first clicked, so the recommend page is requested once
     * and later tab switches keep the page already loaded.
     */
    private boolean isFirstShowRecommend = true;

    /**
     * May be null; the close and back handlers check it, but it is passed to LoginTask unchanged.
     */
    private LoginListener mLoginListener;

    private ImageLoader mImageLoader;

    /**
     * Each tab listener shows one of the three panes and hides the other two, so exactly one pane
     * is visible after any tab click.
     */
    private View.OnClickListener mLoginButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mLoginLayout.setVisibility(View.VISIBLE);
            mRegistLayout.setVisibility(View.GONE);
            mRecommendLayout.setVisibility(View.GONE);
        }
    };

    private View.OnClickListener mRegistButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mLoginLayout.setVisibility(View.GONE);
            mRegistLayout.setVisibility(View.VISIBLE);
            mRecommendLayout.setVisibility(View.GONE);
        }
    };

    private View.OnClickListener mRecommendButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mLoginLayout.setVisibility(View.GONE);
            mRegistLayout.setVisibility(View.GONE);
            mRecommendLayout.setVisibility(View.VISIBLE);

            // The signature is computed over the whole URL, query included, and then appended as
            // the last parameter, so no parameter may be added after signing.
            if (isFirstShowRecommend) {
                String url = "http://sdk.example/wap/sdk4/recomand.do?" + Utils.getPublicParams();
                url = url + "sign=" + Utils.getSignByParams(url);
                mRecommendWebView.loadUrl(url);
            }
            // Cleared on every click, not only after a successful load, so a later tap never
            // requests the page again.
            isFirstShowRecommend = false;
        }
    };

    private View.OnClickListener mLoginEntryListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String username = mLoginUserName.getText().toString();
            String password = mLoginPassword.getText().toString();

            // Checks run in order and stop at the first failure: empty name, then empty password;
            // only when both are filled does a request start.
            if (TextUtils.isEmpty(username)) {
                Utils.showToast("请输入用户名");
            } else if (TextUtils.isEmpty(password)) {
                Utils.showToast("请输入密码");
            } else {

                // 默认密码判断
                String token = Utils.getTokenByUserName(username);

                // The remember-password choice is stored globally before either request starts, so
                // it applies to token and password logins alike.
                Consts.IS_REMEMBER_PASSWORD = mLoginRemeber.isChecked();

                // 如果默认密码判断成功，走token登录验证
                if (mHistoryUserNameList.contains(username) && TextUtils.equals(password, "PJSDKPWD") && !StringUtils.isEmpty(token)) {
                    // Set here because the token request carries only the token, while doLogin
                    // sets this value itself.
                    Consts.LOGIN_USERNAME = username;
                    doTokenVerify(token);
                } else {
                    doLogin(false, username, password);
                }
            }
        }
    };

    private View.OnClickListener mLoginForgetListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(mContext, H5WebViewActivity.class);
            intent.putExtra("url_type", 4);
            intent.putExtra("url", "http://uc.example/wap/user/findPassword.do");
            intent.putExtra("title", "忘记密码");
            intent.putExtra("params", "?");
            mContext.startActivity(intent);
        }
    };

    private View.OnClickListener mLoginExpandListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Toggles the history list and swaps the arrow: the expand icon shows while the list
            // is hidden and the collapse icon while it is shown.
            if (mLoginHistory.getVisibility() == View.VISIBLE) {
                mLoginHistory.setVisibility(View.GONE);
                mLoginExpand.setImageResource(ResourceUtils.getDrawableId(mContext, "pj_expand_large_holo_light"));
            } else {
                mLoginExpand.setImageResource(ResourceUtils.getDrawableId(mContext, "pj_collapse_large_holo_light"));
                mLoginHistory.setVisibility(View.VISIBLE);
            }
        }
    };

    // 历史账号选择
    private AdapterView.OnItemClickListener mLoginItemListener = new AdapterView.OnItemClickListener() {

        // Choosing a saved name fills in the name, then puts in the placeholder if a token exists
        // or clears the password so the user must type one. It then collapses the list and resets
        // the arrow so icon and list stay in step.
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            String userName = (String) parent.getItemAtPosition(position);
            mLoginUserName.setText(userName);

            // 默认密码判断
            String token = Utils.getTokenByUserName(userName);
            if (TextUtils.isEmpty(token)) {
                mLoginPassword.setText("");
            } else {
                mLoginPassword.setText("PJSDKPWD");
            }

            mLoginHistory.setVisibility(View.GONE);

            mLoginExpand.setImageResource(ResourceUtils.getDrawableId(mContext, "pj_expand_large_holo_light"));
        }
    };

    private View.OnClickListener mMotifyEntryListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };

    private View.OnClickListener mRegistOnkeyListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Shared by the quick-register button and the one-key register button; only the
            // agreement box is checked, because a quick login sends no user input.
            if (!mRegistAgreenment.isChecked()) {
                Utils.showToast("必须接受用户协议");
            } else {
                doLogin(true, null, null);
            }
        }
    };

    private View.OnClickListener mRegistEntryListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // All three fields are trimmed, so surrounding spaces are ignored both in the checks
            // and in what doReg sends.
            String username = mRegistUserName.getText().toString().trim();
            String password = mRegistPassword.getText().toString().trim();
            String cfmPwd = mRegistRePassword.getText().toString().trim();

            // The length rule lives in FormVerifyUtils; the toast only repeats the range it is
            // meant to enforce.
            if (!FormVerifyUtils.checkUserName(username)) {
                Utils.showToast("请输入6-15位用户名");
            } else {
                // The whole name must consist of letters, digits, comma, underscore, at sign, dot
                // or hyphen. For example "user.name@x" passes and "user name" fails on the inner
                // space.
                Pattern p = Pattern.compile("[A-Za-z0-9,_@\\.-]+");
                Matcher m = p.matcher(username);
                if (!m.matches()) {
                    Utils.showToast("账号包含不合法字符");
                } else if (!FormVerifyUtils.checkPassword(password)) {
                    Utils.showToast("请输入6-30位密码");
                } else {
                    // The password must be letters and digits only: "abc123" passes and "abc_123"
                    // fails.
                    Pattern p2 = Pattern.compile("[A-Za-z0-9]+");
                    Matcher m2 = p2.matcher(password);
                    if (!m2.matches()) {
                        Utils.showToast("密码不能包含特殊字符");
                    } else if (!TextUtils.equals(cfmPwd, password)) {
                        Utils.showToast("两次输入的密码不一致");
                    } else if (!mRegistAgreenment.isChecked()) {
                        Utils.showToast("必须接受用户协议");
                    } else {
                        doReg(username, password);
                    }

                }
            }
        }
    };

    // 用户协议
    private View.OnClickListener mRegistProtectListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens the agreement page in H5WebViewActivity as url_type 5; NEW_TASK lets the start
            // succeed from a non-activity context.
            Intent intent = new Intent(mContext, H5WebViewActivity.class);
            intent.putExtra("url", "http://sdk.example/pages/agreement.htm");
            intent.putExtra("params", "?");
            intent.putExtra("url_type", 5);
            intent.putExtra("title", "用户协议");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        }
    };

    private View.OnClickListener mTitleCloseListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Cancel is reported before the dialog is dismissed; the back key does the same two
            // steps in the opposite order.
            if (mLoginListener != null) {
                mLoginListener.onCancel();
            }

            MainDialog.this.dismiss();
        }
    };

    public MainDialog(Context context, LoginListener loginListener) {
        super(context);
        // The content view must be set before initView, because every findViewById there needs the
        // inflated layout; mContext is used right after super, so BaseDialog's constructor must
        // have set it.
        this.setContentView(ResourceUtils.getLayoutId(mContext, "pj_dialog_main"));

        this.mLoginListener = loginListener;

        this.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only the back key is consumed; returning false for other keys keeps their
                // default handling.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    MainDialog.this.dismiss();

                    if (MainDialog.this.mLoginListener != null)
                        MainDialog.this.mLoginListener.onCancel();

                    return true;
                } else {
                    return false;
                }
            }
        });

        mImageLoader = ImageLoaderFactory.getImageLoader(this.getContext());

        initView();
    }

    /**
     * Finds and wires the title, login and register views, schedules the switch to the login tab,
     * then finds the recommend views. configurationView, configWebview and initData run last
     * because they need the title, recommend and login views already assigned.
     */
    private void initView() {
        mTitleIcon = (ImageView) findViewById(ResourceUtils.getId(mContext, "pj_main_title_icon"));
        mTitleText = (TextView) findViewById(ResourceUtils.getId(mContext, "pj_main_title_text"));
        mTitleClose = (ImageButton) findViewById(ResourceUtils.getId(mContext, "pj_main_title_close"));
        mLoginButton = (RadioButton) findViewById(ResourceUtils.getId(mContext, "pj_main_title_login"));
        mRegistButton = (RadioButton) findViewById(ResourceUtils.getId(mContext, "pj_main_title_regist"));
        mRecommendButton = (RadioButton) findViewById(ResourceUtils.getId(mContext, "pj_main_title_recommend"));

        mTitleClose.setOnClickListener(mTitleCloseListener);
        mLoginButton.setOnClickListener(mLoginButtonListener);
        mRegistButton.setOnClickListener(mRegistButtonListener);
        mRecommendButton.setOnClickListener(mRecommendButtonListener);

        mLoginLayout = (RelativeLayout) findViewById(ResourceUtils.getId(mContext, "pj_main_login_layout"));
        mLoginUserName = (EditText) findViewById(ResourceUtils.getId(mContext, "pj_main_login_username"));
        mLoginExpand = (ImageView) findViewById(ResourceUtils.getId(mContext, "pj_main_login_expand"));
        mLoginPassword = (EditText) findViewById(ResourceUtils.getId(mContext, "pj_main_login_password"));

        mLoginEntry = (Button) findViewById(ResourceUtils.getId(mContext, "pj_main_login_entry"));
        mQuickRegister = (Button) findViewById(ResourceUtils.getId(mContext, "pj_main_login_quick_register"));
        mLoginForget = (TextView) findViewById(ResourceUtils.getId(mContext, "pj_main_login_forget"));
        mLoginRemeber = (CheckBox) findViewById(ResourceUtils.getId(mContext, "pj_main_login_remember"));
        mLoginHistory = (MyListView) findViewById(ResourceUtils.getId(mContext, "pj_main_login_userlist"));

        mThirdPartLogin = (LinearLayout) findViewById(ResourceUtils.getId(mContext, "pj_main_login_third"));
        mThirdPartTips = (TextView) findViewById(ResourceUtils.getId(mContext, "pj_main_login_third_tips"));

        mLoginEntry.setOnClickListener(mLoginEntryListener);
        mQuickRegister.setOnClickListener(mRegistOnkeyListener);
        mLoginForget.setOnClickListener(mLoginForgetListener);
        mLoginExpand.setOnClickListener(mLoginExpandListener);
        mLoginHistory.setOnItemClickListener(mLoginItemListener);

        mRegistLayout = (RelativeLayout) findViewById(ResourceUtils.getId(mContext, "pj_main_regist_layout"));
        mRegistUserName = (EditText) findViewById(ResourceUtils.getId(mContext, "pj_main_regist_username"));
        mRegistPassword = (EditText) findViewById(ResourceUtils.getId(mContext, "pj_main_regist_password"));
        mRegistRePassword = (EditText) findViewById(ResourceUtils.getId(mContext, "pj_main_regist_repassword"));
        mRegistAgreenment = (CheckBox) findViewById(ResourceUtils.getId(mContext, "pj_main_regist_agreement"));
        mRegistProtect = (TextView) findViewById(ResourceUtils.getId(mContext, "pj_main_regist_protect"));

        mRegistOnkey = (Button) findViewById(ResourceUtils.getId(mContext, "pj_main_regist_onekey"));
        mRegistEntry = (Button) findViewById(ResourceUtils.getId(mContext, "pj_main_regist_entry"));

        mRegistOnkey.setOnClickListener(mRegistOnkeyListener);
        mRegistEntry.setOnClickListener(mRegistEntryListener);
        mRegistProtect.setOnClickListener(mRegistProtectListener);

        // 延迟切换到登录页
        mLoginButton.postDelayed(new Runnable() {
            public void run() {
                mLoginButton.performClick();
            }
        }, 50);

        mRecommendLayout = (RelativeLayout) findViewById(ResourceUtils.getId(mContext, "pj_main_recommend_layout"));
        mRecommendWebView = (WebView) findViewById(ResourceUtils.getId(mContext, "pj_main_recommend_webview"));
        mRecommendProgressBar = (ProgressBar) findViewById(ResourceUtils.getId(mContext, "pj_main_recommend_load"));

        configurationView();

        configWebview();

        initData();
    }

    /**
     * Does nothing when no configuration is cached or parsing returns null. A title image takes
     * precedence over title text; with neither, the title views keep their layout defaults.
     */
    private void configurationView() {
        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                .showImageOnFail(ResourceUtils.getDrawableId(mContext, "pj_icon_default")).build();

        // The cached value is parsed as a full ConfigurationResponse, and title and
        // thirdPartyLogin are read from its data.
        String configText = AppCacheUtils.get(mContext).getString("configuration");

        if (!TextUtils.isEmpty(configText)) {
            Gson gson = new Gson();
            final ConfigurationResponse configResp = gson.fromJson(configText,
                    new TypeToken<ConfigurationResponse>() {
                    }.getType());

            if (configResp != null) {
                if (configResp.getData().title != null) {
                    String img = configResp.getData().title.img;
                    String text = configResp.getData().title.text;

                    if (!TextUtils.isEmpty(img)) {
                        mTitleIcon.setVisibility(View.VISIBLE);
                        mTitleText.setVisibility(View.GONE);

                        mImageLoader.displayImage(img, mTitleIcon, options);
                    } else if (!TextUtils.isEmpty(text)) {
                        mTitleText.setVisibility(View.VISIBLE);
                        mTitleIcon.setVisibility(View.GONE);

                        mTitleText.setText(text);
                    }
                }

                ArrayList<ConfigurationBean.ThridPartInfo> thridPartInfos = configResp.getData().thirdPartyLogin;

                // One LayoutParams instance with 20 dp side margins is shared by every icon
                // created below.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                params.rightMargin = Utils.dip2px(mContext, 20);
                params.leftMargin = Utils.dip2px(mContext, 20);

                // A null or empty list hides both the icon row and its tips text.
                if (thridPartInfos != null && thridPartInfos.size() > 0) {
                    mThirdPartLogin.setVisibility(View.VISIBLE);
                    mThirdPartTips.setVisibility(View.VISIBLE);

                    int count = thridPartInfos.size();
                    for (int i = 0; i < count; i++) {
                        // Declared final so each icon's click handler captures its own entry's url
                        // and name.
                        final ConfigurationBean.ThridPartInfo info = thridPartInfos.get(i);
                        ImageView v = new ImageView(mContext);
                        v.setLayoutParams(params);

                        // Loaded without the options used for the title, so these icons get no
                        // failure placeholder.
                        mImageLoader.displayImage(info.logo, v);

                        v.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(mContext, H5WebViewActivity.class);
                                intent.putExtra("url", info.url);
                                intent.putExtra("params", "?");
                                intent.putExtra("url_type", H5WebViewActivity.URL_TYPE_THIRD_LOGIN);
                                intent.putExtra("title", info.name);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                mContext.startActivity(intent);
                            }
                        });

                        mThirdPartLogin.addView(v);
                    }
                } else {
                    mThirdPartLogin.setVisibility(View.GONE);
                    mThirdPartTips.setVisibility(View.GONE);
                }

            }
        }
    }

    /**
     * Expects Utils to return a non-null list, since size() is called on it; the entry at index 0
     * is treated as the last login and pre-filled.
     */
    private void initData() {
        mHistoryUserNameList = Utils.getUserNameList();

        if (mHistoryUserNameList.size() > 0) {
            // 取账号最后一个用户名登录
            String lastLoginUsername = mHistoryUserNameList.get(0);

            mLoginExpand.setVisibility(View.VISIBLE);

            // 填入上次登录的用户名
            mLoginUserName.setText(lastLoginUsername);

            // 默认密码判断
            String token = Utils.getTokenByUserName(lastLoginUsername);
            // The placeholder is written only when a token exists for that name, which is what
            // later sends the login button down the token path.
            if (!TextUtils.isEmpty(token)) {
                mLoginPassword.setText("PJSDKPWD");
            }

            mLoginExpand.setVisibility(View.VISIBLE);
        } else {
            // 下拉展开按钮
            mLoginExpand.setVisibility(View.GONE);
        }

        mHistoryUserNameAdapter = new ArrayAdapter<String>(mContext,
                ResourceUtils.getLayoutId(mContext, "pj_adapter_account_choose_item"), mHistoryUserNameList);

        // Clears the password only when the name field becomes fully empty; a partly edited name
        // keeps whatever password is present.
        mLoginUserName.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (StringUtils.isEmpty(editable.toString())) {
                    mLoginPassword.setText("");
                }
            }
        });

        mLoginHistory.setAdapter(mHistoryUserNameAdapter);
    }

    /**
     * Non-null only between show(boolean) and dismiss, which lets dismiss unregister it once.
     */
    private DoThirdLoginReceiver mReceiver;

    /**
     * Registers for Consts.DO_THIRD_LOGIN local broadcasts before the dialog appears, so a
     * third-party result that arrives while the dialog is open reaches DoThirdLoginReceiver.
     */
    public void show(boolean autoLogin) {
        mReceiver = new DoThirdLoginReceiver();
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mReceiver, new IntentFilter(Consts.DO_THIRD_LOGIN));

        super.show();
    }

    @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
    private void configWebview() {
        // JavaScript is needed for the page to call the bridge added below; LOAD_NO_CACHE fetches
        // the recommend page fresh on each load.
        mRecommendWebView.getSettings().setJavaScriptEnabled(true);
        mRecommendWebView.getSettings().setUseWideViewPort(true);
        mRecommendWebView.getSettings().setLoadWithOverviewMode(true);
        mRecommendWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        mRecommendWebView.setVerticalScrollBarEnabled(false);

        mRecommendWebView.setWebViewClient(new WebViewClient() {

            // Every link the page follows is loaded in this same WebView, and returning true stops
            // the system from handling it elsewhere.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Hidden here as well as at 100 percent progress, so whichever callback comes
                // last, the bar ends up gone.
                mRecommendProgressBar.setVisibility(View.GONE);
            }

        });

        mRecommendWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // The bar shows for any progress below 100, so a new navigation shows it again.
                if (newProgress == 100) {
                    mRecommendProgressBar.setVisibility(View.GONE);
                } else {
                    mRecommendProgressBar.setVisibility(View.VISIBLE);
                }
            }
        });

        // Exposes MyJavascriptInterface to page scripts as the object "pjsdk", whose openDetail
        // method the page can call.
        mRecommendWebView.addJavascriptInterface(new MyJavascriptInterface(), "pjsdk");
        mRecommendWebView.setDownloadListener(new PJWebViewDownLoadListener(mContext));
    }

    /**
     * Sends Api.REG with userName and password, using the same LoginTask, listener and dialog
     * hand-off as a login.
     */
    private void doReg(String username, String password) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("userName", username);
        params.put("password", password);

        LoginTask loginTask = new LoginTask(mContext, Api.REG, params, mLoginListener, this);

        loginTask.start();
    }

    /**
     * A quick login posts to Api.QUICK_LOGIN with an empty parameter map and a fixed guest label
     * as the current user name. A normal login posts the name and password to Api.LOGIN. Only this
     * path uses the LoginTask constructor that takes the isQuickLogin flag.
     */
    private void doLogin(boolean isQuickLogin, String username, String password) {
        String apiUrl = Api.LOGIN;
        Map<String, String> params = new HashMap<String, String>();
        if (isQuickLogin) {
            apiUrl = Api.QUICK_LOGIN;
            Consts.LOGIN_USERNAME = "游客";
        } else {
            Consts.LOGIN_USERNAME = username;
            params.put("userName", username);
            params.put("password", password);
        }

        LoginTask loginTask = new LoginTask(mContext, isQuickLogin, apiUrl, params, mLoginListener, this);
        loginTask.start();
    }

    /**
     * Sends only the token; each caller sets Consts.LOGIN_USERNAME first, since nothing here
     * records whose token it is.
     */
    private void doTokenVerify(String token) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", token);

        LoginTask loginTask = new LoginTask(mContext, Api.TOKEN_VERIFY, params, mLoginListener, this);
        loginTask.start();
    }

    public void cleanPassword() {
        // Guards against the password view being missing; otherwise it empties the field, which
        // also discards any placeholder.
        if (mLoginPassword != null)
            mLoginPassword.setText("");
    }

    /**
     * Instances are reached from page JavaScript through the "pjsdk" name.
     */
    public class MyJavascriptInterface {

        /**
         * Each call opens the given URL in H5WebViewActivity as url_type 5 with a fixed title,
         * adding NEW_TASK so it can start from a non-activity context.
         */
        @JavascriptInterface
        public void openDetail(String url) {
            Intent intent = new Intent(mContext, H5WebViewActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("params", "?");
            intent.putExtra("url_type", 5);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("title", "推荐详情");
            mContext.startActivity(intent);
        }
    }

    /**
     * Delivered through LocalBroadcastManager, so only broadcasts sent inside this app reach it.
     */
    public class DoThirdLoginReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The username and token extras come from the broadcast; the third-party flag is set
            // before verification starts so the shared login flow sees it.
            Consts.LOGIN_USERNAME = intent.getStringExtra("username");
            Consts.IS_THIRD_PART = true;
            doTokenVerify(intent.getStringExtra("token"));
        }
    }

    @Override
    public void dismiss() {
        // Unregisters only once and clears the field, so calling dismiss again, or dismissing a
        // dialog shown without show(boolean), skips the unregister step.
        if (mReceiver != null) {
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mReceiver);
            mReceiver = null;
        }
        super.dismiss();
    }
}
