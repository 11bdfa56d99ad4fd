/*
 * Stand-in for the TopOn ad SDK's ad listeners: what a stand-in ad tells while it plays.
 */
package com.anythink.core.api;

public interface ATAdListener {
    default void onAdShow() {
    }

    default void onReward() {
    }

    default void onAdClose() {
    }

    default void onAdFailed(String error) {
    }
}
