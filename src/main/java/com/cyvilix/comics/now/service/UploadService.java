package com.cyvilix.comics.now.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import com.cyvilix.comics.now.utils.FileUtils;
import com.cyvilix.comics.now.utils.PathConfig;
import com.cyvilix.comics.now.utils.http.ApiService;
import com.cyvilix.comics.now.utils.http.HttpRequest;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Uploads log files in a chain: content (1), then click (2), then error (3), then feedback (4).
 * Each message handles one file; a stage repeats while it finds files and hands over to the next
 * stage when its directory holds no file of its kind.
 */
public class UploadService extends Service {

    private static final String TAG = UploadService.class.getSimpleName();

    // Timer for schedule upload task
    private Timer timer;
    private UploadTimerTask uploadTask;

    private Context context;

    private HandlerThread workerThread;
    private Handler handler;

    private ActivityManager activityManager;

    // Upload interval in one hour
    private final int uploadIntervalMs = 1 * 60 * 1000 * 60;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;

        activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

        //Create upload worker thread
        workerThread = new HandlerThread("log_upload", Thread.NORM_PRIORITY);
        workerThread.start();
        // All file reads and uploads run on this single worker thread, so stages never overlap.
        handler = new Handler(workerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        uploadContentLogs();
                        break;

                    case 2:
                        uploadClickLogs();
                        break;

                    case 3:
                        uploadErrorLogs();
                        break;

                    case 4:
                        uploadFeedbackLogs();
                        break;

                    default:
                        break;
                }
            }
        };

        // Initialize upload task
        cancelUploadTimer();
        scheduleUploadTimer();
    }

    /**
     * Cancel scheduled upload logs task
     */
    private void cancelUploadTimer() {
        if (uploadTask != null) {
            uploadTask.cancel();
            uploadTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Schedule upload logs task
     */
    private void scheduleUploadTimer() {
        if (timer == null) {
            timer = new Timer();
        }
        if (uploadTask == null) {
            uploadTask = new UploadTimerTask();
        }
        // First run after 10 s, then repeats at a fixed delay of one hour.
        timer.schedule(uploadTask, 10000, uploadIntervalMs);
    }

    /**
     * Timer task to upload logs
     */
    private class UploadTimerTask extends TimerTask {

        @Override
        public void run() {
            // Drops any chain still in progress and restarts it from the content logs.
            handler.removeCallbacksAndMessages(null);
            //start upload log
            handler.sendEmptyMessage(1);
        }
    }

    /**
     * Upload content logs
     */
    private void uploadContentLogs() {
        File dir = new File(PathConfig.contentLogDir);
        if (dir == null || !dir.exists()) {
            handler.sendEmptyMessage(2);
            return;
        }

        // Each stage lists only the files with its suffix, so a file of another kind in the folder
        // does not stop the chain.
        File[] files = dir.listFiles((d, name) -> name.endsWith("logContent"));
        if (files == null || files.length == 0) {
            handler.sendEmptyMessage(2);
            return;
        }

        File file = files[0];
        String content = FileUtils.readFileToString(file);
        //delete the exist log file
        file.delete();
        // If the delete failed, the stage is skipped so the same file is not read again in a loop.
        if (file.exists()) {
            handler.sendEmptyMessage(2);
            return;
        }

        JSONArray records = parseRecords(content);
        // No usable records means the file is simply consumed, and the stage moves on to its next
        // file.
        if (records.length() == 0) {
            handler.sendEmptyMessage(1);
            return;
        }

        ApiService.getInstance(context).uploadContentLogs(records, new HttpRequest.ResultCallback() {
            @Override
            public void onSuccess(String res) {
                // continue with the next file
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onError(int code) {
                // The records were kept for the next run; resending them now would repeat without
                // end while the server refuses them, so the chain goes on with the next stage.
                handler.sendEmptyMessage(2);
            }
        });
    }

    /**
     * Upload click logs
     */
    private void uploadClickLogs() {
        File dir = new File(PathConfig.clickLogDir);
        if (dir == null || !dir.exists()) {
            handler.sendEmptyMessage(3);
            return;
        }

        File[] files = dir.listFiles((d, name) -> name.endsWith("logClick"));
        if (files == null || files.length == 0) {
            handler.sendEmptyMessage(3);
            return;
        }

        File file = files[0];
        String content = FileUtils.readFileToString(file);
        //delete the exist log file
        file.delete();
        if (file.exists()) {
            handler.sendEmptyMessage(3);
            return;
        }

        JSONArray records = parseRecords(content);
        if (records.length() == 0) {
            handler.sendEmptyMessage(2);
            return;
        }

        ApiService.getInstance(context).uploadClickLogs(records, new HttpRequest.ResultCallback() {
            @Override
            public void onSuccess(String res) {
                // continue with the next file
                handler.sendEmptyMessage(2);
            }

            @Override
            public void onError(int code) {
                // The records were kept for the next run; resending them now would repeat without
                // end while the server refuses them, so the chain goes on with the next stage.
                handler.sendEmptyMessage(3);
            }
        });
    }


    /**
     * Based on the memory class in MB: below 32 MB the limit is 4 MB, below 64 MB it is 6 MB,
     * otherwise a quarter. For example, 128 MB gives 32 MB.
     */
    private int getCacheSizeLimit() {
        final int minSize = 4 * 1024 * 1024;
        final int maxSize = Integer.MAX_VALUE;

        int memory = (activityManager.getMemoryClass() * 1024 * 1024);
        int size = Math.min(memory, maxSize);

        if (size < minSize * 8) {
            size = minSize;
        } else if (size < minSize * 16) {
            size = 6 * 1024 * 1024;
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD) {
            size = minSize * 2;
        } else {
            size = size / 4;
        }
        return size;
    }

    /**
     * Upload error logs
     */
    private void uploadErrorLogs() {
        File dir = new File(PathConfig.errContentDir);
        if (dir == null || !dir.exists()) {
            handler.sendEmptyMessage(4);
            return;
        }

        File[] files = dir.listFiles((d, name) -> name.endsWith("errContent"));
        if (files == null || files.length == 0) {
            handler.sendEmptyMessage(4);
            return;
        }

        File file = files[0];
        long fileSize = FileUtils.getFileSize(file);
        //If error file size reached the half cache limit, clear it
        if (fileSize >= getCacheSizeLimit() / 2) {
            file.delete();
            if (file.exists()) {
                handler.sendEmptyMessage(4);
            } else {
                handler.sendEmptyMessage(3);
            }
            return;
        }

        String content = FileUtils.readFileToString(file);
        //delete the exist log file
        file.delete();
        if (file.exists()) {
            handler.sendEmptyMessage(4);
            return;
        }

        JSONArray records = parseRecords(content);
        if (records.length() == 0) {
            handler.sendEmptyMessage(3);
            return;
        }

        ApiService.getInstance(context).uploadErrorLogs(records, new HttpRequest.ResultCallback() {
            @Override
            public void onSuccess(String res) {
                // continue with the next file
                handler.sendEmptyMessage(3);
            }

            @Override
            public void onError(int code) {
                // The records were kept for the next run; resending them now would repeat without
                // end while the server refuses them, so the chain goes on with the next stage.
                handler.sendEmptyMessage(4);
            }
        });
    }

    /**
     * Upload feedback messages
     */
    private void uploadFeedbackLogs() {
        File dir = new File(PathConfig.feedbackDir);
        if (dir == null || !dir.exists()) {
            // Feedback is the last stage, so the chain ends here when nothing is left.
            return;
        }

        File[] files = dir.listFiles((d, name) -> name.endsWith("feedback"));
        if (files == null || files.length == 0) {
            return;
        }

        File file = files[0];
        String content = FileUtils.readFileToString(file);
        //delete the exist log file
        file.delete();
        if (file.exists()) {
            return;
        }

        JSONArray records = parseRecords(content);
        if (records.length() == 0) {
            handler.sendEmptyMessage(4);
            return;
        }

        ApiService.getInstance(context).uploadFeedbackLogs(records, new HttpRequest.ResultCallback() {
            @Override
            public void onSuccess(String res) {
                // continue with the next file
                handler.sendEmptyMessage(4);
            }

            @Override
            public void onError(int code) {
                // The records were kept for the next run; feedback is the last stage, so the chain
                // ends here instead of resending them without end.
            }
        });
    }

    private JSONArray parseRecords(String content) {
        // Records are separated by "headTag@". For example, "headTag@{a}headTag@{b}" splits into
        // "", "{a}" and "{b}", giving two objects. Empty pieces are skipped, and a record that
        // fails to parse is dropped alone.
        String[] records = content.split("headTag@");
        JSONArray jsonArray = new JSONArray();
        if (records.length > 0) {
            for (String record : records) {
                try {
                    if (!TextUtils.isEmpty(record)) {
                        JSONObject jsonObject = new JSONObject(record);
                        jsonArray.put(jsonObject);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return jsonArray;
    }

    @Override
    public void onDestroy() {
        cancelUploadTimer();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        // quit discards any messages still queued on the worker thread.
        if (workerThread != null) {
            workerThread.quit();
        }
        // The service starts itself again whenever it is destroyed.
        Intent newIntent = new Intent(this, UploadService.class);
        this.startService(newIntent);
        super.onDestroy();
    }

}
