/*
 * Gives ChannelChecker one boolean callback, so a lambda or method reference can serve as the
 * listener.
 */
package app.sdk;

/**
 * Hears the answer of ChannelChecker: true only when the server accepted the appId.
 */
public interface CheckResultListener extends ResultCallback {
    void onResult(boolean result);
}
