/*
 * Base for background tasks that show a modal progress dialog on the UI thread before the work
 * starts and close it when the result arrives. Subclasses override doInBackground. Any subclass
 * that overrides onPreExecute or onPostExecute must call super to keep the dialog in step.
 */
package com.solnevio.gamecenter.thread;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.AsyncTask;

import com.solnevio.gamecenter.view.LightProgressDialog;

public abstract class DialogAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
    private Activity context;
    private AlertDialog progress;

    public DialogAsyncTask(Activity context) {
        this.context = context;
    }

    @Override
    protected void onPostExecute(Result result) {
        super.onPostExecute(result);
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progress = LightProgressDialog.create(context, "操作中，请稍后...");
        progress.setCanceledOnTouchOutside(false);
        progress.setCancelable(false);
        progress.show();
    }
    
    @Override
    protected Result doInBackground(Params... params) {
        return null;
    }
}
