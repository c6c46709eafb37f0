/*
 * Runs as a sticky started service that launches the background call and SMS scan. Each start
 * command creates a new PhoneCallListener unless the previous one is still running. START_STICKY
 * asks the system to restart the service if it is killed, and the static is_run flag tracks
 * whether the service exists.
 */
package devapp.scalej;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

public class MyService extends Service {

    private static final String TAG = "MyService";
    private String lastCall = "";
    public static Boolean is_run = true;
    AsyncTask<Void, Void, String> task;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        Log.d(TAG, "CREATE SERVICE");
        is_run = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "DESTROY SERVICE");
        is_run = false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        Log.d(TAG, "onStartCommand SERVICE");
        startListener();
        return START_STICKY;
    }

    private static final String CONTENT_SMS = "content://sms/";


    public void startListener() {
        // A pending or finished task is replaced, so this service runs at most one scan at a time.
        if(task == null || task.getStatus() != AsyncTask.Status.RUNNING){
            task = new PhoneCallListener(this);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
                // From Honeycomb on, the task runs on the thread pool instead of the serial
                // executor, so it does not queue behind other AsyncTasks.
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                task.execute();
            }
        }

    }

}
