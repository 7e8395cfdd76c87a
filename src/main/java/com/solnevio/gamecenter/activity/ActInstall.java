/*
 * Runs a dialog-style screen that installs a .zpk package, or passes a plain .apk straight to the
 * system installer. initData checks the file path from the intent and starts a background
 * InstallThread to read the package. The thread reports back through mHandler, whose messages
 * drive the status view and buttons and hand the parsed ZPK to bindView. The check boxes write the
 * user's choice into that ZPK, and doInstall turns the two flags into an install type and starts a
 * new thread run. beginTime is set when install starts, which lets a later error tell an install
 * failure from a load failure.
 */
package com.solnevio.gamecenter.activity;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solnevio.gamecenter.R;
import com.solnevio.gamecenter.activity.base.SimpleActivity;
import com.solnevio.gamecenter.installer.item.ZPK;
import com.solnevio.gamecenter.installer.thread.InstallThread;
import com.solnevio.gamecenter.utils.APKUtils;
import com.solnevio.gamecenter.utils.MyStringUtils;
import com.solnevio.gamecenter.view.StatusView;

import java.io.File;

/**
 * 安装zpk程序包的界面
 */
public class ActInstall extends SimpleActivity {

    // 安装的线程
    private InstallThread installThread;
    // 要安装的文件的路径
    private String path;

    private ImageView iconImageView;
    private TextView nameTextView;
    private TextView infoTextView;
    private TextView apkSizeTextView;
    private TextView versionTextView;
    private TextView updateTextView;
    private TextView dataSizeTextView;
    private TextView modeTextView;
    private CheckBox apkCheckBox;
    private CheckBox dataCheckBox;
    private Button installButton;
    private Button cancelButton;
    private StatusView statusView;

    /**
     * Parsed package info, null until the load-finished message arrives, which is why the check
     * box listeners test it before writing.
     */
    private ZPK app;

    /**
     * Stays zero until doInstall runs; the error branch of mHandler reads it to tell which phase
     * failed.
     */
    private long beginTime;
    private long endTime;

    /**
     * Created on the UI thread with no explicit looper, so messages posted by InstallThread are
     * handled on the UI thread, where touching the views is allowed.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case InstallThread.MSG_WHAT_INIT_APK_PRE:
                    // Install stays disabled while the package is read; bindView enables it again.
                    statusView.showLoading();
                    installButton.setEnabled(false);
                    break;
                case InstallThread.MSG_WHAT_INIT_APK_FINISHED:
                    statusView.hide();
                    app = installThread.getApp();
                    bindView(app);
                    break;
                case InstallThread.MSG_WHAT_INSTALL_PRE:
                    installButton.setEnabled(false);
                    statusView.showProgress(R.string.install_pre, 0, "N/A", true);
                    break;
                case InstallThread.MSG_WHAT_INSTALL_UNZIP_ING:
                    statusView.showProgress(R.string.unzip_ing, 0, "N/A", false);
                    break;
                case InstallThread.MSG_WHAT_INSTALL_UNZIP_APK:
                    statusView.showProgress(R.string.unzip_ing, 0, "N/A", false);
                    break;
                case InstallThread.MSG_WHAT_INSTALL_INSTALL_APK:
                    statusView.showProgress(R.string.install_apk_ing, 0, "N/A", true);
                    break;
                case InstallThread.MSG_WHAT_INSTALL_UNZIP_PROGRESS:
                    int pr = msg.arg1;
                    // Progress messages carry the percentage in arg1 and the size text in obj,
                    // turned into a string here.
                    String size = msg.obj.toString();
                    statusView.showProgress(R.string.unzip_ing, pr, size, false);
                    break;
                case InstallThread.MSG_WHAT_INSTALL_UNZIP_FINISHED:
                    statusView.showProgress(R.string.unzip_finished, 100, "", false);
                    // Once unzipping ends, cancel is disabled until the finished message enables
                    // it again as an OK button.
                    cancelButton.setEnabled(false);
                    break;
                case InstallThread.MSG_WHAT_INSTALL_FINISHED:
                    statusView.showSucceed(R.string.install_succeed, R.drawable.tips_succeed);
                    installButton.setVisibility(View.GONE);
                    cancelButton.setEnabled(true);
                    cancelButton.setText(R.string.ok);
                    endTime = System.currentTimeMillis();
                    break;
                case InstallThread.MSG_WHAT_INSTALL_CANCELED:
                    endTime = System.currentTimeMillis();
                    break;
                case InstallThread.MSG_WHAT_NO_SPACE:
                    statusView.showSucceed(R.string.no_space, R.drawable.tips_failed);
                    installButton.setVisibility(View.GONE);
                    cancelButton.setEnabled(true);
                    cancelButton.setText(R.string.ok);
                    break;
                case InstallThread.MSG_WHAT_INIT_APK_ERROR:
                    // beginTime is only set by doInstall. An error before any install click
                    // (beginTime 0) shows the load-failed text, and an error after it shows
                    // install failed.
                    statusView.showSucceed(beginTime > 0 ? R.string.install_failed : R.string.zpk_init_failed, R.drawable.tips_failed);
                    installButton.setVisibility(View.GONE);
                    cancelButton.setEnabled(true);
                    cancelButton.setText(R.string.ok);
                    break;
            }
        }
    };

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_install);
    }

    /**
     * 内容显示
     *
     * @param app
     */
    protected void bindView(ZPK app) {
        // Reached from the load-finished message; enabling install here ends the lock set when
        // loading began.
        installButton.setEnabled(true);
        nameTextView.setText(app.name);
        // The icon falls back from the drawable, to the bitmap, to the launcher icon.
        if (app.AppIcon != null) {
            iconImageView.setImageDrawable(app.AppIcon);
        } else if (app.bitmap != null) {
            iconImageView.setImageBitmap(app.bitmap);
        } else {
            iconImageView.setImageResource(R.drawable.ic_launcher);
        }

        infoTextView.setText(app.getStatusDesc(this));
        infoTextView.setTextColor(app.getStatusColor());

        // Setting the boxes may fire their listeners, which copy the same values back into app.
        apkCheckBox.setChecked(app.isChecked);
        dataCheckBox.setChecked(app.isDataChecked);

        apkSizeTextView.setText(getResources().getString(R.string.lable_for_size)
                + MyStringUtils.readableFileSize(app.apkSize));
        dataSizeTextView.setText(MyStringUtils.readableFileSize(app.dataSize));
        versionTextView.setText(getResources().getString(R.string.lable_for_version_name)
                + app.versionName);
        updateTextView.setText(app.update);
        // Lets long mode text scroll inside the view.
        modeTextView.setMovementMethod(ScrollingMovementMethod.getInstance());
        // The value "all" is shown as a localized label, and any other mode string is shown as
        // given.
        if (app.mode.equals("all")) {
            modeTextView.setText(R.string.all_mode);
        } else {
            modeTextView.setText(app.mode);
        }

    }

    @Override
    protected void initData() {
        // With isOpen true, the screen only launches the named installed package and closes,
        // without reading any file.
        if (getIntent().hasExtra("isOpen")) {
            if (getIntent().getBooleanExtra("isOpen", false)) {
                String pkg = getIntent().getStringExtra("packageName");
                APKUtils.startAPP(this, pkg);
                finish();
                return;
            }
        }
        path = getIntent().getStringExtra("filePath");
        System.out.println("path = " + path);
        // Paths are handled by suffix. A .apk goes to the system installer, anything not ending in
        // .zpk is rejected with a toast, and a missing .zpk file is rejected too. Both suffix
        // checks are case-sensitive.
        if (path.endsWith(".apk")) {
            // 直接本地安装
            APKUtils.installAPK(this, path);
            this.finish();
            return;
        }
        if (!path.endsWith(".zpk")) {
            Toast.makeText(this, "非法文件，无法安装", Toast.LENGTH_SHORT).show();
            this.finish();
            return;
        }
        File file = new File(path);
        if (!file.exists()) {
            Toast.makeText(this, "文件不存在或打开错误！", Toast.LENGTH_SHORT).show();
            this.finish();
            return;
        }

        doInint(path);
    }

    private void doInint(String filePath) {
        // A new thread is made only when none is running, so a repeated call while loading starts
        // nothing.
        if (installThread == null || !installThread.isAlive()) {
            installThread = new InstallThread(ActInstall.this, mHandler);
            installThread.startInit(filePath);
        }
    }

    @Override
    protected void setListener() {
        installButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doInstall();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks a running thread to stop, then calls finish right away without waiting for
                // the thread.
                if (installThread != null && installThread.isAlive()) {
                    installThread.interrupt();
                }
                finish();
            }
        });
    }

    /**
     * 执行安装
     */
    protected void doInstall() {
        beginTime = System.currentTimeMillis();
        if (installThread == null || !installThread.isAlive()) {
            installThread = new InstallThread(ActInstall.this, mHandler);
            // Both boxes checked gives INSTALL_ALL, only the apk box gives INSTALL_APK, and only
            // the data box gives INSTALL_DATA. With neither checked nothing is started, though
            // beginTime was already set above.
            int type;
            if (app.isChecked && app.isDataChecked) {
                type = InstallThread.INSTALL_ALL;
            } else if (app.isChecked && !app.isDataChecked) {
                type = InstallThread.INSTALL_APK;
            } else if (!app.isChecked && app.isDataChecked) {
                type = InstallThread.INSTALL_DATA;
            } else {
                return;
            }
            installThread.startInstall(path, type);
        }
    }

    @Override
    protected void findView() {
        iconImageView = (ImageView) findViewById(R.id.app_icon_imageView);
        nameTextView = (TextView) findViewById(R.id.app_name_textView);
        infoTextView = (TextView) findViewById(R.id.app_info_textView);
        apkSizeTextView = (TextView) findViewById(R.id.app_size_textView);
        versionTextView = (TextView) findViewById(R.id.app_version_textView);
        updateTextView = (TextView) findViewById(R.id.update_time_textView);
        dataSizeTextView = (TextView) findViewById(R.id.data_size_textView);
        modeTextView = (TextView) findViewById(R.id.mode_textView);
        apkCheckBox = (CheckBox) findViewById(R.id.app_delet_checkBox);
        dataCheckBox = (CheckBox) findViewById(R.id.data_install_checkBox);
        installButton = (Button) findViewById(R.id.ok_button);
        cancelButton = (Button) findViewById(R.id.cancel_button);
        statusView = (StatusView) findViewById(R.id.list_status);

        // These two listeners keep app.isChecked and app.isDataChecked in step with the boxes, and
        // doInstall reads both flags.
        apkCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (app != null) {
                    app.isChecked = isChecked;
                }
            }
        });

        dataCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (app != null) {
                    app.isDataChecked = isChecked;
                }
            }
        });

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Touches whose coordinates fall outside the decor view's hit rectangle are consumed and
        // dropped, so taps around the dialog do nothing.
        Rect dialogBounds = new Rect();
        getWindow().getDecorView().getHitRect(dialogBounds);
        if (!dialogBounds.contains((int) ev.getX(), (int) ev.getY())) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is reported as unhandled and never reaches the superclass handler. Every
        // other key takes the normal path.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }

    }

    protected void onPause() {
        super.onPause();
    }

    protected void onResume() {
        super.onResume();
    }

}
