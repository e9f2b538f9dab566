package com.ibm.license.mgmt.datacollector.status;

import com.ibm.license.mgmt.copyright.Copyright;
import com.ibm.license.mgmt.scheduler.SchedulerService;
import com.ibm.license.mgmt.util.logging.LT;

/**
 * Logs, once every pooling cycle of the service, whether all collection tasks have run and
 * whether all of them succeeded. It ends when the scheduler is shut down.
 */
public class CompletionStatusNotifierThread implements Runnable {

	static final String COPYRIGHT = Copyright.COPYRIGHT;

	private static final String CLASS_NAME = CompletionStatusNotifierThread.class.getName();

	private static final long POLL_MILLIS = 10 * 1000L;

	private final SchedulerService scheduler;

	private final long cycleMillis;

	public CompletionStatusNotifierThread(SchedulerService scheduler, Integer poolingMinutes) {
		this.scheduler = scheduler;
		this.cycleMillis = poolingMinutes.longValue() * 60 * 1000;
	}

	public void run() {
		long nextReport = 0;
		while (!scheduler.isShutdown()) {
			long now = System.currentTimeMillis();
			if (now >= nextReport && scheduler.allTasksRunAtLeastOnce()) {
				LT.info(CLASS_NAME, "run()", "All VM manager tasks have run; all successful: "
						+ scheduler.allTasksCompletedSucessfully());
				nextReport = now + cycleMillis;
			}
			try {
				Thread.sleep(POLL_MILLIS);
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}
