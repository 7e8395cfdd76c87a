/*
 * Wraps a forum WebView with home, refresh, back and forward buttons and a window progress bar.
 * Every navigation goes through loadurl, which shows the spinner and hides the refresh button. The
 * chrome client's progress callback reverses that at 100 and also toggles back and forward. When
 * both stored uid and pjuuid are known, the first page is a login URL built from the stored
 * credentials; otherwise it is the forum home.
 */
package com.solnevio.gamecenter.activity;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import com.actionbarsherlock.view.Window;
import com.solnevio.gamecenter.R;
import com.solnevio.gamecenter.activity.base.MenuBaseActivity;
import com.solnevio.gamecenter.controller.sharePrefrence.Info;

public class ActWebView extends MenuBaseActivity implements View.OnClickListener
{
	private WebView webView;
	
	private ProgressBar refreshBar;
	private Button homeButton;
	private Button refreshButton;
	
	private Button prevButton;
	private Button nextButton;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// progress window feature
		requestWindowFeature(Window.FEATURE_PROGRESS);
		// The progress feature is requested before super.onCreate and setContentView, because
		// window features must be set before content exists.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_webview);
		setTitle(R.string.bbs_web);
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void initData()
	{
		// Relies on findView having already assigned webView and the buttons.
		initMenu(3);
		
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient()
		{
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				// Links go through loadurl so the spinner and refresh button stay in step;
				// returning true keeps the WebView from loading the link a second time.
				loadurl(view, url);
				return true;
			}
		});
		webView.setWebChromeClient(new WebChromeClient()
		{
			@Override
			public void onProgressChanged(WebView view, int newProgress)
			{
				// WebView reports 0 to 100, while the window bar uses 0 to 10000, so 45 becomes
				// 4500.
				setSupportProgress(newProgress*100);
				if (newProgress==100) 
				{
					setSupportProgress(0);
					
					refreshBar.setVisibility(View.GONE);
					refreshButton.setVisibility(View.VISIBLE);
					
					// Back and forward are enabled only after a load completes, and disabled for
					// every partial progress value.
					prevButton.setEnabled(true);
					nextButton.setEnabled(true);
				}
				else
				{
					prevButton.setEnabled(false);
					nextButton.setEnabled(false);
				}
				super.onProgressChanged(view, newProgress);
			}
		});
		
		if (!Info.getString(this, "uid").equals("unknown")&&!Info.getString(this, "pjuuid").equals("unknown"))
		{
			// Username and password are URI-encoded so characters such as "&" or spaces do not
			// break the query.
			String url="https://user.api.gamecenter.example/mobile.php?action=login&username="+Uri.encode(Info.getString(this, "username"))+"&password="+Uri.encode(Info.getString(this, "password"));
			loadurl(webView, url);
		}
		else 
		{
			loadurl(webView, "http://bbs.gamecenter.example");
		}
	}

	@Override
	protected void setListener()
	{
		homeButton.setOnClickListener(this);
		refreshButton.setOnClickListener(this);
		
		prevButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
	}

	@Override
	protected void findView()
	{
		webView=(WebView) findViewById(R.id.bbs_webView);
		refreshBar=(ProgressBar) findViewById(R.id.web_refresh_progressBar);
		homeButton=(Button) findViewById(R.id.web_home_button);
		refreshButton=(Button) findViewById(R.id.web_refresh_button);
		
		prevButton=(Button) findViewById(R.id.web_prev_button);
		nextButton=(Button) findViewById(R.id.web_next_button);
	}
	
	public void loadurl(final WebView view, final String url)
	{  
		// Resets the bar and shows the spinner; onProgressChanged restores the refresh button when
		// progress reaches 100.
		setSupportProgress(0);
		refreshBar.setVisibility(View.VISIBLE);
		refreshButton.setVisibility(View.GONE);
		
		// Posts the load to the UI thread; when already on it, the runnable runs immediately.
		runOnUiThread(new Runnable()
        {  
        	@Override
            public void run()
            {  
                view.loadUrl(url);  
            }  
        });  
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId()) 
		{
		case R.id.web_home_button:
			loadurl(webView, "http://bbs.gamecenter.example");
			break;
			
		case R.id.web_refresh_button:
			webView.reload();
			break;
			
		case R.id.web_prev_button:
			if (webView.canGoBack()) webView.goBack();
			break;
			
		case R.id.web_next_button:
			if (webView.canGoForward()) webView.goForward();
			break;

		default:
			break;
		}
	}
}
