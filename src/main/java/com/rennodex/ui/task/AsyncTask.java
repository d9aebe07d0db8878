/*
 * Runs a subclass's exec on a new background thread and relays the outcome back through a Handler
 * as a Message. On success the Message's what is the task id's code and its obj is the result; on
 * failure what is ERROR and obj is an InnerException. The Handler then calls the callback on the
 * thread that owns its Looper.
 */
package com.rennodex.ui.task;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.rennodex.ui.throwable.InnerException;

import java.io.Serializable;
import java.util.Map;

public abstract class AsyncTask implements Task {

	protected static final String TAG = "AsyncTask";

	protected static final int ERROR = -1;

	protected TaskIdEnum id;

	protected Map<TaskParamKey, Object> param;

	protected TaskCallback callback;

	/**
	 * Built with no Looper argument, so it binds to the Looper of the thread that constructs the
	 * task; that thread must have one, and the callbacks run on it.
	 */
	protected Handler handler = new Handler() {

		@Override
		public void handleMessage(final Message msg) {

			if (callback != null) {
				// A message whose what matches neither the id's code nor ERROR is dropped, as is
				// every message when callback is null.
				if (msg.what == id.code) {

					callback.onSuccess(id, (Serializable) msg.obj);
				} else if (msg.what == ERROR) {

					// sendErrorMessage accepts any Serializable, but this cast needs obj to be an
					// InnerException.
					InnerException e = (InnerException) msg.obj;
					callback.onError(id, e.getErrorCode(), e.getMessage());
				}
			}
		}
	};

	public AsyncTask(TaskIdEnum taskId, Map<TaskParamKey, Object> param, TaskCallback callback) {
		this.id = taskId;
		this.param = param;
		this.callback = callback;
	}

	public void execute() {
		Runnable exec = new Runnable() {

			@Override
			public void run() {
				try {
					Serializable result = exec();
					sendMessage(result);

				} catch (InnerException e) {
					Log.e(TAG, "execute async task failed!", e);
					sendErrorMessage(e);
				}
			}
		};

		new Thread(exec, "AsyncTask-" + id.taskClass).start();
	}

	protected void sendMessage(Serializable obj) {

		Message message = new Message();
		message.what = id.code;
		message.obj = obj;

		handler.sendMessage(message);
	}

	protected void sendErrorMessage(Serializable obj) {

		Message message = new Message();
		message.what = ERROR;
		message.obj = obj;

		handler.sendMessage(message);
	}

	public abstract Serializable exec() throws InnerException;
}
