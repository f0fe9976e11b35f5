package melnodex.app.widgets;

/**
 * Also gets ViewFlow view-switch callbacks through ViewSwitchListener.
 */
public interface FlowIndicator  extends ViewFlow.ViewSwitchListener {

    /**
     * Set the current ViewFlow.
     */
    void setViewFlow(ViewFlow view);

    /**
     * Lets the indicator follow the scrolling of the ViewFlow.
     */
    void onScrolled(int h, int v, int oldh, int oldv);

}
