/*
 * Drives a loop that calls subclass hooks according to an integer state: 0 new, 1 running, 2
 * paused, 3 stopped, 4 waiting for stop. Other threads change the state through setRunning, pause,
 * setWaitForStop and setStopState, and each also wakes a loop parked in the pause branch.
 * onRunning and onWaitingForStop are called again on every pass, so they must return; the loop
 * ends after doStop. The synchronized methods and stateLock share this thread object as their
 * monitor.
 */
package com.rennodex.ui.util;

import android.util.Log;

public abstract class SimpleStateThread extends Thread {

	protected int state = 0;
	/**
	 * The monitor is this object, so stateLock.lock() inside synchronized(this) releases it while
	 * waiting, letting the setters run and wake the loop.
	 */
	protected Lock stateLock = new Lock(this);

	public synchronized boolean isRunning() {
		return state == 1;
	}

	public synchronized boolean isPaused() {
		return state == 2;
	}

	public synchronized boolean isStopped() {
		return state == 3;
	}

	public synchronized boolean isWaitingForStop() {
		return state == 4;
	}

	private void logState() {
		Log.i("SimpleThread",
				"current state is "
						+ (state == 0 ? "new" : state == 1 ? "run"
								: state == 2 ? "pause" : state == 3 ? "stop"
										: state == 4 ? "waitforstrop"
												: "unknown"));

	}

	public void setRunning() {

		synchronized (this) {
			logState();
			state = 1;
			if (stateLock.isLocked()) {
				stateLock.unlock();
			}
		}

	}

	public void setStopState() {
		synchronized (this) {
			logState();
			state = 3;
			Log.i("SimpleThread", "set state stop");
		}
		if (stateLock.isLocked()) {
			stateLock.unlock();
		}

	}

	public void pause() {

		synchronized (this) {
			logState();
			state = 2;
			Log.i("SimpleThread", "set state pause");
		}
		if (stateLock.isLocked()) {
			stateLock.unlock();
		}
	}

	public void setWaitForStop() {
		synchronized (this) {
			logState();
			// A stop already set is never downgraded to waiting-for-stop.
			if (state != 3)
				state = 4;
			Log.i("SimpleThread", "set state waitforstop");
		}
		if (stateLock.isLocked()) {
			stateLock.unlock();
		}
	}

	public void run() {
		boolean isStop = false;
		// Forces state 1 at start, so a pause or stop set before start() is overwritten.
		setRunning();
		while (!isStop) {
			logState();
			if (isRunning()) {
				onRunning();
				Log.i("SimpleThread", "Thread is running");
			} else if (isPaused()) {
				Log.i("SimpleThread", "Thread is pause");
				onPaused();
				// Checked again under the lock's monitor, so a state set after the check above
				// is not missed.
				synchronized (this) {
					if (isPaused()) {
						stateLock.lock();
					}
				}
			} else if (isWaitingForStop()) {
				onWaitingForStop();
				Log.i("SimpleThread", "Thread is waitforstop");
			} else {
				Log.i("SimpleThread", "Thread is stop");
				doStop();
				isStop = true;
			}
		}
	}


	protected abstract void onRunning();

	protected abstract void onPaused();

	protected abstract void doStop();
	
	protected abstract void onWaitingForStop();

}
