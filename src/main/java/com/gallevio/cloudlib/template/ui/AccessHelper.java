package com.gallevio.cloudlib.template.ui;

import android.util.SparseIntArray;

/**
 * The scroll offsets of the template tabs, by tab type, so that a tab made again scrolls back to
 * where the user left it.
 */
final class AccessHelper {
    private final SparseIntArray scrolling = new SparseIntArray();
    private final SparseIntArray saved = new SparseIntArray();

    void addScrollY(TemplateFragment fragment, int dy) {
        scrolling.put(fragment.getType(), scrolling.get(fragment.getType()) + dy);
    }

    void saveScrollY(TemplateFragment fragment) {
        saved.put(fragment.getType(), scrolling.get(fragment.getType()));
        scrolling.delete(fragment.getType());
    }

    int getScrollY(TemplateFragment fragment) {
        return saved.get(fragment.getType());
    }

    void reset() {
        scrolling.clear();
        saved.clear();
    }
}
