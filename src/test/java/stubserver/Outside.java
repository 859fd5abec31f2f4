package stubserver;

/**
 * What only the world outside the app does to the server's store: a completed payment, the
 * reviewers' verdict on a certification. The tests alone use it.
 */
public final class Outside {

	private Outside() {
	}

	/** Credits a balance, as a completed payment would. */
	public static void creditBalance(SecretChatServer server, String tel, int yuan) {
		synchronized (server.store) {
			server.store.accounts.get(tel).balance += yuan;
		}
	}

	/** WeChat Pay's notice of a completed payment: the recharge order becomes paid. */
	public static void payOrder(SecretChatServer server, String outTradeNo) {
		synchronized (server.store) {
			server.store.orders.get(outTradeNo).paid = true;
		}
	}

	/** The reviewers' verdict: the company's certification becomes approved (certtype 1). */
	public static void approveCertification(SecretChatServer server, String tel) {
		synchronized (server.store) {
			server.store.accounts.get(tel).certtype = "1";
		}
	}
}
