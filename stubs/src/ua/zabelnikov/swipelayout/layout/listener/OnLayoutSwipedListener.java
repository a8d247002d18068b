// Stand-in for ua.zabelnikov.swipelayout.layout.listener.OnLayoutSwipedListener, which no registry serves: hears the layout swiped away.
package ua.zabelnikov.swipelayout.layout.listener;

public interface OnLayoutSwipedListener {
    void onLayoutSwiped();
}
