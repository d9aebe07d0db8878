/*
 * Lets one thread park on a shared monitor object until another calls unlock. lock sets the flag
 * and waits, which releases the monitor so unlock can enter, notify all waiters and clear the
 * flag; an interrupt is only printed, and the flag stays true.
 */
package com.rennodex.ui.util;

import android.util.Log;

public class Lock {

	private Object lock;
	private boolean locked;

	public Lock(Object lock) {
		this.lock = lock;
	}

	public boolean isLocked() {
		synchronized (lock) {
			return locked;
		}
	}

	public void lock() {
		synchronized (lock) {
			try {
				locked = true;
				Log.i("Lock", "lock thread");
				lock.wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	public void unlock() {
		synchronized (lock) {
			Log.i("Lock", "unlock thread");
			lock.notifyAll();
			locked = false;
		}
	}

}
