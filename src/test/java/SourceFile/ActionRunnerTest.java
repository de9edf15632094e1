/*
 * Checks ActionRunner's queue with a lambda-backed BackgroundAction. Step lets each test state its
 * work inline, and listeners set on the steps or on the static StatusDispatcher report finish,
 * cancel and error outcomes into latches and futures awaited with timeouts. The ordering test
 * holds the worker on a latch so that later requests pile up behind it.
 */
package SourceFile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.talvano.common.actions.ActionRunner;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * Actions queued through ActionRunner run on its worker, in order, and report their outcome.
 */
class ActionRunnerTest {

	/** An action whose work is given as a lambda. */
	static class Step extends BackgroundAction {
		/**
		 * Lets the lambda throw ActionException and reach its own Step, which the cancel test
		 * needs for requestCancel and checkCancelled.
		 */
		interface Work {
			void run(Step self) throws ActionException;
		}

		final Work work;

		Step(Work work) {
			this.work = work;
		}

		@Override
		public void execute() throws ActionException {
			work.run(this);
		}

		@Override
		public String getDescription() {
			return "Testschritt";
		}

		@Override
		public int getStepCount() {
			return 0;
		}

		@Override
		public boolean isCancellable() {
			return true;
		}
	}

	@Test
	void runsInQueueOrderOnTheWorker() throws Exception {
		List<String> log = new CopyOnWriteArrayList<>();
		CountDownLatch release = new CountDownLatch(1);
		CountDownLatch done = new CountDownLatch(3);
		Step first = new Step(s -> {
			try {
				// Blocks the worker for up to five seconds, so the following requests, including
				// the repeat of second, are all made while first is still running.
				release.await(5, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				throw new ActionException(e);
			}
			log.add("erste:" + Thread.currentThread().getName());
		});
		Step second = new Step(s -> log.add("zweite"));
		Step third = new Step(s -> log.add("dritte"));
		first.setFinishListener(done::countDown);
		second.setFinishListener(done::countDown);
		third.setFinishListener(done::countDown);

		ActionRunner.execute(first);
		ActionRunner.executeLater(second);
		ActionRunner.executeInBackground(third);
		// Queued again while waiting: it still runs once.
		ActionRunner.execute(second);
		release.countDown();

		assertTrue(done.await(10, TimeUnit.SECONDS));
		// Gives a duplicate run of second time to reach the log; the latch opens after any three
		// finishes, so it alone would not catch one.
		Thread.sleep(200);
		assertEquals(List.of("erste:ActionRunner", "zweite", "dritte"), log);
	}

	@Test
	void finishedActionReachesTheStatusListeners() throws Exception {
		CompletableFuture<StatusMessage> status = new CompletableFuture<>();
		// The dispatcher is shared, so only the message for this test's step is taken; get fails
		// with a timeout if it never arrives.
		StatusDispatcher.addStatusListener(sm -> {
			if ("Testschritt ausgeführt".equals(sm.getText())) status.complete(sm);
		});
		ActionRunner.execute(new Step(s -> { }));
		status.get(10, TimeUnit.SECONDS);
	}

	@Test
	void reportsCancelAndFailureToTheListeners() throws Exception {
		CompletableFuture<String> canceled = new CompletableFuture<>();
		Step cancelling = new Step(s -> {
			s.requestCancel();
			s.checkCancelled();
		});
		// Finishing would fail the future, so the test shows that checkCancelled ended the work
		// through the cancel path.
		cancelling.setFinishListener(() -> canceled.completeExceptionally(new AssertionError("finished")));
		cancelling.setCancelListener(r -> canceled.complete("abgebrochen"));

		CompletableFuture<Throwable> failed = new CompletableFuture<>();
		ActionException error = new ActionException("kaputt");
		Step failing = new Step(s -> {
			throw error;
		});
		// An assertion failing here runs off the test thread, so it shows up as a timeout at
		// failed.get.
		failing.setErrorListener((message, e) -> {
			assertEquals("kaputt", message);
			failed.complete(e);
		});

		ActionRunner.executeInBackground(cancelling);
		ActionRunner.execute(failing);

		assertEquals("abgebrochen", canceled.get(10, TimeUnit.SECONDS));
		// The listener must receive the thrown instance itself, not just an equal message.
		assertSame(error, failed.get(10, TimeUnit.SECONDS));
	}
}
