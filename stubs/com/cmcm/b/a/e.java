package com.cmcm.b.a;

/**
 * Stand-in for the ad SDK's native ad load listener (obfuscated name e in the SDK).
 */
public interface e {
    void adLoaded();

    void adFailedToLoad(int errorCode);

    void adClicked(a_2 ad);
}
