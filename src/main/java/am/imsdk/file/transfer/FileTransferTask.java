/*
 * Maps the Action base onto upload stages: validate forwards to checkBeforeStart, and runStep
 * forwards to startUpload. Subclasses end each stage through completeTask, failTask or
 * reportError. A failed stage is retried by restarting the whole action on the main thread.
 */
package am.imsdk.file.transfer;

import am.dtsocket.core.app.env.DTAppEnv;
import am.imsdk.action.Action;

/**
 * An upload in stages: each step of the action runs startUpload with the same number, and a stage
 * ends with completeTask, failTask or reportError. A failed stage starts the whole transfer again
 * until maxAttempts transfers have failed; an error reported with reportError is final.
 */
public abstract class FileTransferTask extends Action {

	/**
	 * How many times the transfer is tried before it fails.
	 */
	protected int maxAttempts = 1;

	/**
	 * Bytes of requests and replies sent and received so far.
	 */
	protected long sendLengthCount;

	/**
	 * Correction of getTotalBytes by the real sizes of requests and replies once they are known.
	 */
	protected long progressAdjust;

	/**
	 * Counts the transfers begun so far, starting at 1. Only failTask raises it, so with
	 * maxAttempts 3 a transfer is started at most three times.
	 */
	private int attempt = 1;

	protected FileTransferTask() {
		// With two stages, the completeTask call that ends stage 2 finishes the action.
		this.stepCount = 2;
	}

	/**
	 * Called with the message of an error reported by reportError, before the action fails.
	 */
	public abstract void onError(String error);

	/**
	 * Called when a failed transfer is given up before it is started again.
	 */
	public abstract void onCancel();

	/**
	 * Bytes the whole exchange is expected to take.
	 */
	public abstract long getTotalBytes();

	/**
	 * Checks what the transfer needs before the first stage runs.
	 */
	public abstract void checkBeforeStart();

	/**
	 * Runs one stage, numbered from 1.
	 */
	public abstract void startUpload(int stage);

	@Override
	public void validate() {
		checkBeforeStart();
	}

	@Override
	public final void runStep(int step) {
		startUpload(step);
	}

	/**
	 * The current stage is done; the next one runs, and after the last the action finishes.
	 */
	protected final void completeTask() {
		nextStep();
	}

	/**
	 * The current stage failed. May be called from a worker thread; the decision to start again or
	 * to fail is taken on the main thread.
	 */
	protected final void failTask() {
		DTAppEnv.getMainHandler().post(new Runnable() {
			@Override
			public void run() {
				// If the action ended before this posted check runs, nothing is retried or failed
				// a second time.
				if (isOver()) {
					return;
				}

				// With the default maxAttempts of 1, the first failure goes straight to
				// failWithSdkError.
				if (attempt < maxAttempts) {
					attempt++;
					// The byte counters are zeroed so the restarted transfer reports progress from
					// the start. onCancel and onReset run before start, so the old transfer is
					// dropped first.
					sendLengthCount = 0;
					progressAdjust = 0;
					onCancel();
					onReset();
					start();
				} else {
					failWithSdkError();
				}
			}
		});
	}

	/**
	 * Fails the transfer with the given message, without starting it again.
	 */
	protected final void reportError(String error) {
		// onError is called before fail. No retry follows, whatever the attempt count is.
		onError(error);
		fail(error);
	}

	/**
	 * Reports the percentage done; called from the worker threads of the stages.
	 */
	protected final void updateProgress(double percentage) {
		reportProgress(percentage);
	}
}
