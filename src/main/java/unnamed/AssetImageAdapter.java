/*
 * Supplies one row view per string in items, each showing a cleaned title and an image loaded from
 * the app's assets. getCount tells the list how many rows to request, and getView reads items by
 * position, strips two decoded substrings to form the title, and builds an asset path from two
 * decoded prefixes, the item and a decoded suffix.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.InputStream;
import java.util.ArrayList;

public class AssetImageAdapter extends BaseAdapter {
    /**
     * Raw list expected to hold Strings; getView casts each element, so a non-String element ends
     * in the caught exception.
     */
    public ArrayList items;
    public Context context;
    /**
     * iconView and titleView are overwritten on every getView call, so they only refer to the most
     * recently built row.
     */
    public ImageView iconView;
    public AppPreferences config;
    public TextView titleView;

    public AssetImageAdapter(Context context, ArrayList items) {
        this.context = context;
        this.items = items;
        this.config = AppPreferences.getInstance(context);
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself, boxed, rather than the list element; getItemId returns 0
        // for every row, so ids can't tell rows apart.
        return Integer.valueOf(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A fresh row is inflated on every call and the recycled view is ignored.
        View row = LayoutInflater.from(this.context).inflate(LayoutIds.itemAssetImage, viewGroup, false);
        this.titleView = row.findViewById(ViewIds.assetItemTitle);
        this.iconView = row.findViewById(ViewIds.assetItemIcon);
        this.titleView.setTextColor(this.config.getHighlightColor());
        // Any failure here, such as a bad cast or a missing asset, is logged and the row is still
        // returned; since the title is set before the asset is opened, a row can end up with a
        // title but no icon.
        try {
            this.titleView.setText(((String) this.items.get(i)).replace(StringDecoder.decode("", ""), "").replace(StringDecoder.decode("", ""), ""));
            InputStream stream = this.context.getAssets().open(StringDecoder.decode("", "") + StringDecoder.decode("", "") + ((String) this.items.get(i)).toString() + StringDecoder.decode("", ""));
            this.iconView.setImageDrawable(Drawable.createFromStream(stream, null));
            if (stream != null) {
                stream.close();
            }
        } catch (Exception e) {
            Logger.log(e.getMessage());
        }
        return row;
    }
}
