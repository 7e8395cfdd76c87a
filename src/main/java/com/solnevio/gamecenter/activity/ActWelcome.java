/*
 * Splash screen that loads the installed-app list and download items into the application object
 * on a background thread. It waits at least one extra second so the splash stays visible. On the
 * first launch it then replaces the splash with a ViewPager help guide and records that the guide
 * was shown. On later launches it opens ActMain and finishes itself.
 */
package com.solnevio.gamecenter.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.solnevio.gamecenter.MyApplication;
import com.solnevio.gamecenter.R;
import com.solnevio.gamecenter.adapter.LogAdapter;
import com.solnevio.gamecenter.controller.sharePrefrence.Info;
import com.solnevio.gamecenter.item.DownloadItem;
import com.solnevio.gamecenter.item.Installed;

public class ActWelcome extends Activity
{
	private LogAdapter logAdapter;
    private ViewPager viewPager;
    private ImageView splash;
    
    private MyApplication myApplication;

	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_welcome);

        myApplication=(MyApplication) getApplication();
        
        viewPager = (ViewPager) findViewById(R.id.main_container);
        splash = (ImageView) findViewById(R.id.splash);
        
        new InitTask().execute(); 
    }
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
	
	public class InitTask extends AsyncTask<Void, Void, Void>
    {
        @Override
        protected void onCancelled()
        {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Void result)
        {
        	super.onPostExecute(result);
            
            // Reads the "key_is_first" flag, which only showHelp sets to true, so the guide
            // appears until one launch has reached it.
            if (!Info.getBoolean(ActWelcome.this, "key_is_first"))// 第一次启动软件
            {
                showHelp();
            }
            else 
            {
                Intent intent = new Intent(ActWelcome.this, ActMain.class);
                startActivity(intent);
                
                finish(); 
            }
        }

        @Override
        protected Void doInBackground(Void... params)
        {
        	// Results are stored on MyApplication so later screens can read them without
        	// reloading.
        	myApplication.setInstalled(Installed.getSimpleInstalled(ActWelcome.this));
        	myApplication.setDownloadItems(DownloadItem.downloadItems());
        	try
			{
				// An interrupted sleep is only printed, and onPostExecute still runs with the data
				// already loaded.
				Thread.sleep(1000);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
        	
            return null;
        }
    }
	
	/**
	 * Unlike the other branch, this does not finish the activity, so the guide stays on this
	 * screen.
	 */
	public void showHelp()
	{
		 logAdapter = new LogAdapter(this);
         viewPager.setAdapter(logAdapter);

         splash.setVisibility(View.GONE);
         viewPager.setVisibility(View.VISIBLE);
         
         // Writing true here means later launches take the ActMain branch in onPostExecute.
         Info.putObject(this, "key_is_first", true);
	}
}
