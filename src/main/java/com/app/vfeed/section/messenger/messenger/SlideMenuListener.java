/*
 * Declares two no-argument callbacks, open and close, for implementers.
 */
package com.app.vfeed.section.messenger.messenger;

public interface SlideMenuListener {

    void open();

    void close();
}
