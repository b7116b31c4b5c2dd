package unnamed;

import org.junit.runner.Description;
import org.junit.runner.Result;
import org.junit.runner.notification.RunListener;

/**
 * Test helper, registered in pom.xml: 10 s before the fork timeout (fork.timeout seconds) runs out, interrupts
 * the tests (the running one fails where it waits) and, 5 s later, ends the test JVM if it still runs. Surefire's
 * own forkedProcessTimeoutInSeconds ends only the shell that started the JVM, which then runs on, so a hung test
 * would keep the build waiting for ever.
 */
public class ForkWatchdog extends RunListener {
	private Thread dog;

	public void testRunStarted(Description description) {
		final Thread tests = Thread.currentThread();
		final long seconds = Long.getLong("fork.timeout", 900).longValue();
		// With the default 900 s the tests are interrupted at 890 s and the JVM halted at 895 s.
		// fork.timeout must be above 10, since Thread.sleep rejects a negative time.
		dog = new Thread("fork watchdog") {
			public void run() {
				try {
					Thread.sleep((seconds - 10) * 1000);
					System.err.println("Fork timeout (" + seconds + " s) near: the tests are interrupted");
					tests.interrupt();
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					// Interrupted by testRunFinished, so a run that ends in time is never halted.
					return;
				}
				// halt skips shutdown hooks and exits with status 1.
				Runtime.getRuntime().halt(1);
			}
		};
		// A daemon thread, so it never keeps the JVM alive by itself.
		dog.setDaemon(true);
		dog.start();
	}

	public void testRunFinished(Result result) {
		dog.interrupt();
	}
}
