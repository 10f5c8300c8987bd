/*
 * Base adapter for the drag list. setItems hands one list to both itemList and the library, so
 * getItems and clearItems act on the list that is shown.
 */
package app.pridevex.vpncore.privatesocialv2ray.view.swipe;

import com.woxthebox.draglistview.DragItemAdapter;

import java.util.List;

// The adapter the drag list needs: its rows are kept in itemList, the same list the library reorders.
public abstract class SwipeBaseAdapter extends DragItemAdapter
{
    public List itemList;

    public SwipeBaseAdapter()
    {
        setHasStableIds(true);
    }

    public void setItems(List items)
    {
        itemList = items;
        setItemList(items);
    }

    public List getItems()
    {
        return itemList;
    }

    public void clearItems()
    {
        // Before setItems there is no list, and the call does nothing.
        if (itemList != null)
        {
            itemList.clear();
        }
    }

    public void bindSwipeHolder(SwipeBaseViewHolder holder, int position)
    {
        super.onBindViewHolder(holder, position);
    }
}
