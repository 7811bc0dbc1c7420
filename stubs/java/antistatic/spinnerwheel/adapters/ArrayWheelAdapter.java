// Stand-in for the spinnerwheel library's ArrayWheelAdapter: the items of a wheel, each shown as
// the item layout with its text view set to the item's toString().
package antistatic.spinnerwheel.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class ArrayWheelAdapter<T> {

    private final Context context;
    private final T[] items;
    private int itemResourceId;
    private int itemTextResourceId;

    public ArrayWheelAdapter(Context context, T[] items) {
        this.context = context;
        this.items = items;
    }

    public void setItemResource(int itemResourceId) {
        this.itemResourceId = itemResourceId;
    }

    public void setItemTextResource(int itemTextResourceId) {
        this.itemTextResourceId = itemTextResourceId;
    }

    public int getItemsCount() {
        return items.length;
    }

    /** A new view showing the item at index (a plain TextView when no item layout is set). */
    public View getItem(int index, ViewGroup parent) {
        View view = itemResourceId == 0 ? new TextView(context)
                : LayoutInflater.from(context).inflate(itemResourceId, parent, false);
        TextView text = (TextView) (itemTextResourceId == 0 ? view : view.findViewById(itemTextResourceId));
        text.setText(items[index] == null ? "" : items[index].toString());
        return view;
    }
}
