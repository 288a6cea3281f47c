/*
 * Runs a TaskWorker's doWork on an AsyncTask background thread, then reports the boolean outcome
 * to a ResultListener on the main thread as onSuccess or onFailed.
 */
package app.task;

import android.os.AsyncTask;

import app.callback.ResultListener;
import app.callback.TaskWorker;

public class BooleanTask extends AsyncTask<Void, Void, Boolean> {

    ResultListener listener;
    TaskWorker worker;

    public BooleanTask(ResultListener listener, TaskWorker worker) {
        this.listener = listener;
        this.worker = worker;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return worker.doWork();
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        // Comparing with true unboxes the result, so doWork must not return null.
        if (result == true) {
            listener.onSuccess();
        } else {
            listener.onFailed();
        }
    }

}
