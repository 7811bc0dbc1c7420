// Stand-in for the spinnerwheel library's WheelVerticalView: a vertical wheel; dragging up or
// down moves the current item by the rows dragged.
package antistatic.spinnerwheel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;

public class WheelVerticalView extends AbstractWheel {

    private float downY;

    public WheelVerticalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int rowHeight = getChildCount() == 0 ? 0 : getChildAt(0).getHeight();
                if (rowHeight > 0) {
                    int rows = Math.round((downY - event.getY()) / rowHeight);
                    if (rows != 0) {
                        setCurrentItem(getCurrentItem() + rows);
                    }
                }
                return true;
            default:
                return true;
        }
    }
}
