/*
 * Bundles what a background task needs: the AsyncTask, a name, a callback, a context, a request
 * code and an argument array. Instances come only from the nested Builder. Each setter returns the
 * builder so calls can be chained, and build then moves the values across.
 */
package com.norderex.policetracker.incident;

import android.content.Context;
import android.os.AsyncTask;

import com.norderex.policetracker.Utils;

public class TaskRequest {

    public AsyncTask task;
    public String name;
    public Utils.Callback callback;
    public Context context;
    /**
     * Stays 0 when setRequestCode is never called.
     */
    public int requestCode;
    public Object[] arguments;

    public static class Builder {

        private AsyncTask task;
        private String name;
        private Utils.Callback callback;
        private Context context;
        private int requestCode;
        private Object[] arguments;

        public Builder() {}

        public TaskRequest build() {
            return new TaskRequest(this);
        }

        public Builder setCallback(Utils.Callback callback) {
            this.callback = callback;
            return this;
        }

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setArguments(Object[] arguments) {
            this.arguments = arguments;
            return this;
        }

        public Builder setTask(AsyncTask task) {
            this.task = task;
            return this;
        }

        public Builder setRequestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }
    }

    /**
     * Copies references, not contents, so the arguments array and context are the same objects the
     * builder held.
     */
    private TaskRequest(Builder builder) {
        task = builder.task;
        name = builder.name;
        callback = builder.callback;
        context = builder.context;
        requestCode = builder.requestCode;
        arguments = builder.arguments;
    }
}
