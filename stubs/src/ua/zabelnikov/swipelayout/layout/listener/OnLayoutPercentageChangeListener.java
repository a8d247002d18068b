// Stand-in for ua.zabelnikov.swipelayout.layout.listener.OnLayoutPercentageChangeListener, which no registry serves: hears how far (0..1) the layout is dragged.
package ua.zabelnikov.swipelayout.layout.listener;

public interface OnLayoutPercentageChangeListener {
    void percentageY(float percentage);
}
