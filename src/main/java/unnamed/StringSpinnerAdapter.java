/*
 * Adapts an array of strings for a spinner, drawing the closed spinner and its dropdown rows from
 * two different layouts, both in the highlight color from AppPreferences. The dropdown shows each
 * string as is, while the closed view shows a decoded label when the item equals a decoded value
 * and otherwise a decoded prefix followed by the item, in 9 dip text.
 */
package unnamed;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class StringSpinnerAdapter extends BaseAdapter {
    public Context context;
    /**
     * Held by reference; positions index straight into this array, so getCount and both view
     * methods depend on its current length.
     */
    public String[] items;
    public AppPreferences config;
    /**
     * Reassigned by each view call, so it only refers to the text of the last inflated row.
     */
    public TextView textView;

    public StringSpinnerAdapter(Context context, String[] items) {
        this.context = context;
        this.items = items;
        this.config = AppPreferences.getInstance(context);
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated each time; convertView is never reused.
        View view = LayoutInflater.from(context).inflate(LayoutIds.itemSpinnerDropdown, parent, false);
        textView = view.findViewById(ViewIds.spinnerDropdownText);
        textView.setTextColor(config.getHighlightColor());
        textView.setText(items[position]);
        return view;
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position, not the string, and getItemId gives 0 for every row.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(LayoutIds.itemSpinner, parent, false);
        textView = view.findViewById(ViewIds.spinnerItemText);
        textView.setTextColor(config.getHighlightColor());

        String itemText = items[position];
        // equals compares exactly, so an item differing only in case or whitespace falls through
        // to the prefixed form.
        textView.setText(itemText.equals(StringDecoder.decode("", "")) ?
                StringDecoder.decode("", "") :
                StringDecoder.decode("", "") + itemText);

        // Size is set in dip, so it scales with screen density but not with the user's font-size
        // setting.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
        return view;
    }
}
