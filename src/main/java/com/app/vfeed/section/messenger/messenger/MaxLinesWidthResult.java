/*
 * Single-method callback handing a maximum line width, as a float, to its receiver.
 */
package com.app.vfeed.section.messenger.messenger;

public interface MaxLinesWidthResult {
    void onChange(float maxLinesWidth);
}
