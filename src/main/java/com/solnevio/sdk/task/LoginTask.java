/*
 * Runs a login request and applies its result to the SDK's global session state. doLogin posts the
 * caller's params to url. When the response holds a data object, it builds a UserBean, shows
 * quick-register credentials if asked to, sets the current user in Consts and saves tokens. It
 * then either completes the login or first requires real-name certification through
 * CertificationDialog. loginSuccess marks the SDK logged in, notifies the listener, stores new
 * notices and ads, may show one random ad and shows the floating view. Failures and exceptions
 * notify the listener and clear the saved token, and onFinish always resets IS_THIRD_PART and
 * hides the spinner.
 */
package com.solnevio.sdk.task;

import android.content.Context;
import android.text.TextUtils;

import com.solnevio.sdk.Consts;
import com.solnevio.sdk.PJSDK;
import com.solnevio.sdk.bean.AdPopBean;
import com.solnevio.sdk.bean.CardType;
import com.solnevio.sdk.bean.NoticeBean;
import com.solnevio.sdk.bean.UserBean;
import com.solnevio.sdk.dialog.ADPopwindowDialog;
import com.solnevio.sdk.dialog.BaseDialog;
import com.solnevio.sdk.dialog.CertificationDialog;
import com.solnevio.sdk.dialog.LoadingDialog;
import com.solnevio.sdk.dialog.MainDialog;
import com.solnevio.sdk.dialog.QuickRegisterSuccessDialog;
import com.solnevio.sdk.http.HttpListener;
import com.solnevio.sdk.http.HttpUtils;
import com.solnevio.sdk.listener.CertificationListener;
import com.solnevio.sdk.listener.LoginListener;
import com.solnevio.sdk.utils.AdDao;
import com.solnevio.sdk.utils.NoticeDao;
import com.solnevio.sdk.utils.Utils;

import java.util.ArrayList;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginTask implements BaseTask {
	private Context mContext;
	private String url;
	private LoginListener loginListener;
	private Map<String, String> params;
	private BaseDialog mDialog;
    private NoticeDao mNoticeDao;
    private AdDao mAdDao;
    /**
     * When true, the returned credentials are shown in a QuickRegisterSuccessDialog after the
     * response arrives; the second constructor leaves it false.
     */
    private boolean isQuickLogin;
    private boolean isChangeAccount;

    public LoginTask(Context context, boolean isQuickLogin, String url, Map<String, String> params, LoginListener listener, BaseDialog dialog) {
        this.isQuickLogin = isQuickLogin;
        mContext = context;
        this.url = url;
        this.params = params;
        this.loginListener = listener;
        mDialog = dialog;
        mNoticeDao = new NoticeDao(mContext);
        mAdDao = new AdDao(mContext);
    }

    /**
     * Same as the first constructor with isQuickLogin left false.
     */
    public LoginTask(Context context, String url, Map<String, String> params, LoginListener listener, BaseDialog dialog) {
        mContext = context;
        this.url = url;
        this.params = params;
        this.loginListener = listener;
        mDialog = dialog;
        mNoticeDao = new NoticeDao(mContext);
        mAdDao = new AdDao(mContext);
    }


    private void doLogin() {
        HttpUtils.post(url, params, new HttpListener() {

            @Override
            public void onStart() {
                super.onStart();
                // mDialog is dereferenced here without a check, so every caller must supply a host
                // dialog.
                mDialog.buildProgressDialog(new LoadingDialog(mDialog.getContext(), "正在登录中...")).show();
            }

            @Override
            public void onSuccess(JSONObject json, String msg) {
                super.onSuccess(json, msg);
                // A response without a data object goes to onFailure with code "-1", so it gets
                // the same listener call and token cleanup as a server error.
                final JSONObject data = json.optJSONObject("data");
                if (data != null) {
                    // The host dialog closes as soon as data is present, before certification or
                    // any success handling.
                    mDialog.dismiss();
                    final UserBean userBean = new UserBean();
                    userBean.setUserName(data.optString("userName"));
                    userBean.setToken(data.optString("token"));
                    userBean.setUid(data.optString("uid"));
                    userBean.setNickname(data.optString("niceName"));
                    userBean.setEmail(data.optString("email"));
                    userBean.setCreatedTime(data.optString("createdTime"));
                    userBean.setActiveTime(data.optString("activeTime"));
                    userBean.setMobile(data.optString("mobile"));
                    userBean.setPassword(data.optString("password"));
                    // Uses the SDK's stored context rather than mContext and is skipped when that
                    // context is null. It must run before the password is blanked below, because
                    // it displays the plaintext password.
                    if (isQuickLogin && PJSDK.getContext() != null) {
                        QuickRegisterSuccessDialog quickRegisterSuccessDialog = new QuickRegisterSuccessDialog(PJSDK.getContext(), userBean.getUserName(), userBean.getPassword());
                        quickRegisterSuccessDialog.show();
                    }
                    // The bean's password is cleared before it is handed to the listener, so
                    // callers always receive an empty password.
                    userBean.setPassword("");
                    // These globals are set before certification and before loginSuccess, because
                    // saveNotice keys notices by CUR_USERNAME and cleanUserInfo blanks the token
                    // stored under it.
                    Consts.CUR_USERNAME = userBean.getUserName();
                    Consts.CUR_UID = userBean.getUid();

                    // With password remembering on, each non-null entry in accounts has its token
                    // saved and its name added to the list. The current user's token is then
                    // written last. Otherwise only an empty token is saved for the current user.
                    // In both branches the name list is updated only when the login is not
                    // third-party.
                    if (Consts.IS_REMEMBER_PASSWORD) {
                        JSONArray accounts = data.optJSONArray("accounts");
                        if (accounts != null) {
                            for (int x = 0; x < accounts.length(); x++) {
                                JSONObject account = accounts.optJSONObject(x);
                                if (account != null) {
                                    String username = account.optString("userName");
                                    String token = account.optString("token");
                                    Utils.saveUserToken(username, token);
                                    Utils.updateUserNameList(username);
                                }
                            }
                        }
                        Utils.saveUserToken(userBean.getUserName(), userBean.getToken());
                        if (!Consts.IS_THIRD_PART) {
                            Utils.updateUserNameList(userBean.getUserName());
                        }
                    } else {
                        Utils.saveUserToken(userBean.getUserName(), "");
                        if (!Consts.IS_THIRD_PART) {
                            Utils.updateUserNameList(userBean.getUserName());
                        }
                    }
                    // optInt gives 0 for a missing key, so a response without these fields skips
                    // certification. Certification is required only when realNameAuthentication is
                    // non-zero and isRealName is 0. A value of 1 makes the dialog cancelable,
                    // while 2 or any other non-zero value leaves it non-cancelable; for example
                    // realNameAuthentication=3 with isRealName=0 gives a dialog that cannot be
                    // cancelled.
                    int realNameAuthentication = data.optInt("realNameAuthentication");
                    int isRealName = data.optInt("isRealName");
                    if (0 != realNameAuthentication && 0 == isRealName) {
                        boolean isCancelable = false;
                        if (1 == realNameAuthentication) {
                            isCancelable = true;
                        } else if (2 == realNameAuthentication) {
                            isCancelable = false;
                        }

                        ArrayList<CardType> cardTypes = new ArrayList<>();
                        //组装证件类型
                        JSONArray types = data.optJSONArray("cardType");
                        if (types != null) {
                            for (int x = 0; x < types.length(); x++) {
                                JSONObject type = types.optJSONObject(x);
                                // Null entries are skipped, and a missing cardType array leaves
                                // the list empty.
                                if (type != null) {
                                    CardType bean = new CardType();
                                    bean.bcId = type.optString("bcId");
                                    bean.name = type.optString("name");
                                    bean.state = type.optString("state");
                                    bean.pid = type.optString("pid");
                                    cardTypes.add(bean);
                                }
                            }
                        }
                        // Completing the login waits until certification succeeds. On failure the
                        // message is shown if it is non-empty and the listener gets onFailure, but
                        // cleanUserInfo is not called on this path.
                        CertificationDialog certificationDialog = new CertificationDialog(mContext, isCancelable, cardTypes, new CertificationListener() {
                            @Override
                            public void onSuccess() {
                                loginSuccess(userBean, data);
                            }

                            @Override
                            public void onFail(String msg) {
                                // Both the toast and the failure callback depend on a listener
                                // being set.
                                if (loginListener != null) {
                                    if (!TextUtils.isEmpty(msg)) {
                                        Utils.showToast(msg);
                                    }
                                    loginListener.onFailure();
                                }
                            }
                        });
                        certificationDialog.show();
                    } else {
                        loginSuccess(userBean, data);
                    }
                } else {
                    onFailure("-1", "服务器异常");
                }
            }

            // Runs only after a login is accepted, either directly or after certification. The
            // logged-in flag is set before the listener is called, so the listener already sees
            // the SDK as logged in.
            private void loginSuccess(UserBean userBean, JSONObject data) {
                PJSDK.setLogined(true);
                if (loginListener != null) {
                    loginListener.onSuccess(userBean);
                }

                JSONArray notices = data.optJSONArray("notices");
                if (notices != null) {
                    ArrayList<NoticeBean> noticeBeans = new ArrayList<>(notices.length());
                    for (int x = 0; x < notices.length(); x++) {
                        JSONObject notice = notices.optJSONObject(x);
                        if (notice != null) {
                            NoticeBean bean = new NoticeBean();
                            bean.id = notice.optString("id");
                            bean.time = notice.optString("startTime");
                            bean.navId = notice.optString("sdkNavId");
                            noticeBeans.add(bean);
                        }
                    }
                    // saveNotice is called only when at least one notice object was parsed.
                    if (noticeBeans.size() != 0) {
                        saveNotice(noticeBeans);
                    }
                }

                // save all ad info
                JSONArray pops = data.optJSONArray("popWindow");
                // isNull(0) is true both for an empty array and for a first element that is JSON
                // null, so in either case the whole ad block is skipped, including delOutData.
                if (pops != null && !(pops.isNull(0))) {
                    int count = pops.length();
                    for (int x = 0; x < count; x++) {
                        JSONObject src = pops.optJSONObject(x);
                        if (src != null) {
                            AdPopBean bean = new AdPopBean();
                            bean.setId(src.optString("id"));
                            bean.setTitle(src.optString("title"));
                            bean.setUrl(src.optString("url"));
                            bean.setTitleIcon(src.optString("titleIcon"));
                            // An ad is inserted only when queryExist returns 0 or less for its id,
                            // so ids already stored are not added again.
                            if (mAdDao.queryExist(bean.id) <= 0) {
                                mAdDao.add(bean);
                            }
                        }
                    }
                    // Runs after the inserts and before query, so the query below reads the table
                    // as this call leaves it.
                    mAdDao.delOutData();
                    //get ad data to show
                    ArrayList<AdPopBean> ads = mAdDao.query();
                    if (ads != null && ads.size() > 0) {
                        // nextInt gives an index in 0 to size-1; with 3 stored ads, any of indices
                        // 0, 1 or 2 may be picked.
                        int index = new Random().nextInt(ads.size());
                        ADPopwindowDialog dialog = new ADPopwindowDialog(PJSDK.getContext(), ads.get(index));
                        // The ad dialog is built with the SDK context, but whether it is shown is
                        // decided by canShow on mContext.
                        if (ADPopwindowDialog.canShow(mContext)) {
                            dialog.show();
                        }
                    }
                }

                // The floating view is shown after every successful login, whether or not there
                // were notices or ads.
                PJSDK.showFloatingView();
            }

            @Override
            public void onFailure(String code, String errorMsg) {
                // Also reached from onSuccess when data is missing.
                super.onFailure(code, errorMsg);
                if (loginListener != null) {
                    loginListener.onFailure();
                }
                cleanUserInfo();
            }

            @Override
            public void onExcetion(String errorMsg) {
                super.onExcetion(errorMsg);
                if (loginListener != null) {
                    loginListener.onFailure();
                }
                cleanUserInfo();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // The third-party flag read in onSuccess is reset here, so it applies to one login
                // request only.
                Consts.IS_THIRD_PART = false;
                mDialog.dismissProgressDialog();
            }
        });
    }

    /**
     * A notice is inserted only when query finds no existing row for the current user with the
     * same navId, id and time.
     */
    private void saveNotice(ArrayList<NoticeBean> noticeBeans) {
        for (NoticeBean bean : noticeBeans) {
            if (mNoticeDao.query(Consts.CUR_USERNAME, bean.navId, bean.id, bean.time) <= 0) {
                mNoticeDao.add(Consts.CUR_USERNAME, bean.id, bean.navId, bean.time);
            }
        }
    }

    @Override
    public void start() {
        doLogin();
    }

    /**
     * Blanks the token stored for whatever CUR_USERNAME holds at this point and marks the SDK
     * logged out. The password field is cleared only when the host dialog is a MainDialog.
     */
    private void cleanUserInfo() {
        Utils.saveUserToken(Consts.CUR_USERNAME, "");
        PJSDK.setLogined(false);
        if (mDialog != null && mDialog instanceof MainDialog) {
            ((MainDialog) mDialog).cleanPassword();
        }
    }
}
