package com.gallevio.cloudlib.template.ui;

/**
 * The host's error view over the template tabs: shown when a tab has nothing to show after a
 * failed load, hidden when it loads again.
 */
public interface AdPositionCallback {
    void showErrorView(TemplateFragment fragment);

    void hideErrorView();

    void onRefreshFailed();
}
