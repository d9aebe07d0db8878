/*
 * Receives a task's outcome: either its result, or an InnerException's code and message.
 */
package com.rennodex.ui.task;

import java.io.Serializable;

public interface TaskCallback {

    public void onSuccess(TaskIdEnum id, Serializable result);

    public void onError(TaskIdEnum id, int code, String message);
}
