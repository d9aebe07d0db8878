/*
 * The only operation callers need on a task created by TaskFactory.
 */
package com.rennodex.ui.task;

public interface Task {

	public void execute();
}
