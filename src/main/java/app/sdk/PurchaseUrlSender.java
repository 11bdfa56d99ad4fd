/*
 * A subclass that only passes its URL on, so running it behaves exactly as EventUrlSender does.
 */
package app.sdk;

/**
 * Requests the purchase callback URL, as EventUrlSender does for the other events.
 */
public final class PurchaseUrlSender extends EventUrlSender {
    public PurchaseUrlSender(String url) {
        super(url);
    }
}
