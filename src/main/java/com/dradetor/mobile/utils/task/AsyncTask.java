package com.dradetor.mobile.utils.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * 背景工作：doInBackground 在背景執行緒執行，onPreExecute / onPostExecute 在主執行緒執行
 * (用法與 android.os.AsyncTask 相同)。
 * 所有工作依 execute 的先後順序，在同一個背景執行緒逐一執行。
 */
public abstract class AsyncTask<Params, Progress, Result> {

    private static final Executor SERIAL_EXECUTOR = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "AsyncTask");
        thread.setDaemon(true);
        return thread;
    });

    private static Handler getMainHandler() {
        return new Handler(Looper.getMainLooper());
    }

    /**
     * 開始工作：先在主執行緒呼叫 onPreExecute，再於背景執行 doInBackground，
     * 結果交給主執行緒的 onPostExecute。
     */
    @SafeVarargs
    public final AsyncTask<Params, Progress, Result> execute(final Params... params) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            onPreExecute();
            SERIAL_EXECUTOR.execute(() -> runInBackground(params));
        } else {
            // 不在主執行緒呼叫時，onPreExecute 仍須在主執行緒、且在背景工作之前執行
            getMainHandler().post(() -> {
                onPreExecute();
                SERIAL_EXECUTOR.execute(() -> runInBackground(params));
            });
        }
        return this;
    }

    private void runInBackground(Params[] params) {
        final Result result;
        try {
            result = doInBackground(params);
        } catch (final Throwable throwable) {
            // 與 android.os.AsyncTask 相同：背景工作的例外讓程式在主執行緒中止
            getMainHandler().post(() -> {
                throw new RuntimeException("An error occurred while executing doInBackground()", throwable);
            });
            return;
        }
        getMainHandler().post(() -> onPostExecute(result));
    }

    /**
     * 在主執行緒、背景工作開始之前執行。
     */
    protected void onPreExecute() {
    }

    /**
     * 在背景執行緒執行的工作。
     */
    protected abstract Result doInBackground(Params... params);

    /**
     * 在主執行緒接收 doInBackground 的結果。
     */
    protected void onPostExecute(Result result) {
    }
}
