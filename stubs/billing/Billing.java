package billing;

import android.content.Context;

/**
 * Stand-in for the payment service that takes the money for a purchase or a top-up; the app carries no payment SDK.
 * Every payment answers unpaid, unless a test's own call has said otherwise.
 */
public final class Billing {
	private static boolean paid;

	private Billing() {
	}

	/** A test's own call: whether the payments that follow go through. */
	public static synchronized void setPaid(boolean paid) {
		Billing.paid = paid;
	}

	/** Asks for amount (yuan) for item; true when it was paid. */
	public static synchronized boolean pay(Context context, String item, String amount) {
		return paid;
	}
}
