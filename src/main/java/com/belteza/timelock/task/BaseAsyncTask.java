package com.belteza.timelock.task;

import android.os.AsyncTask;

/**
 * The app's background task: only doInBackground has to be written.
 */
public abstract class BaseAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Result result) {
        super.onPostExecute(result);
    }
}
