/*
 * Contract for an indicator that can start and stop a loading display.
 */
package com.lannenia.valdelia.view.commons;

public interface Loader {

    void stopLoading();

    void startLoading();

}
