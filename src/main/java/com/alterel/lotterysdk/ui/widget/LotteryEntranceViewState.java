package com.alterel.lotterysdk.ui.widget;

/**
 * Holds an index for a LotteryEntranceView.
 */
final class LotteryEntranceViewState {
    /**
     * Starts at 0 and is the only mutable field; entranceView is fixed at construction.
     */
    int index = 0;
    final LotteryEntranceView entranceView;

    private LotteryEntranceViewState(LotteryEntranceView entranceView) {
        this.entranceView = entranceView;
    }

    // package-visible entry to the private constructor; the byte is unused
    LotteryEntranceViewState(LotteryEntranceView entranceView, byte unused) {
        this(entranceView);
    }
}
