package app.sdk;

/**
 * What a background check reports to. Each check casts it to the listener type it answers
 * through, such as CheckResultListener.
 */
public interface ResultCallback {
}
