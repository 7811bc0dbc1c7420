// Stand-in for the spinnerwheel library's OnWheelScrollListener: told when a wheel starts and
// finishes moving to another item.
package antistatic.spinnerwheel;

public interface OnWheelScrollListener {

    void onScrollingStarted(AbstractWheel wheel);

    void onScrollingFinished(AbstractWheel wheel);
}
