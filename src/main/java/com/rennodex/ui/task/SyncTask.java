/*
 * Runs exec on the calling thread inside execute and passes its result or InnerException straight
 * to the callback, with no thread or Handler in between.
 */
package com.rennodex.ui.task;

import com.rennodex.ui.throwable.InnerException;

import java.io.Serializable;
import java.util.Map;

public abstract class SyncTask implements Task {

	protected static final String TAG = "SyncTask";

	protected TaskIdEnum id;

	protected Map<TaskParamKey, Object> param;

	protected TaskCallback callback;

	public SyncTask(TaskIdEnum taskId, Map<TaskParamKey, Object> param,
			TaskCallback callback) {
		this.id = taskId;
		this.param = param;
		this.callback = callback;
	}

	public void execute() {
		try {
			Serializable result = exec();
			// With a null callback, exec still runs and its outcome is dropped.
			if (callback != null) {
				callback.onSuccess(id, result);
			}

		} catch (InnerException e) {
			// Only InnerException is caught; any other exception from exec reaches execute's
			// caller.
			if (callback != null) {
				callback.onError(id, e.getErrorCode(), e.getMessage());
			}
		}
	}

	public abstract Serializable exec() throws InnerException;
}
