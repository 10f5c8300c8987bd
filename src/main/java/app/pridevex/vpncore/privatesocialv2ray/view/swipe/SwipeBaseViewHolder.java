/*
 * Gives rows do-nothing click defaults, so a subclass overrides only the clicks it needs.
 */
package app.pridevex.vpncore.privatesocialv2ray.view.swipe;

import android.view.View;

import com.woxthebox.draglistview.DragItemAdapter;

// A row of the drag list: the library's holder, handing the row's click and long click to onItemClick / onItemLongClick.
public abstract class SwipeBaseViewHolder extends DragItemAdapter.ViewHolder
{
    public SwipeBaseViewHolder(View itemView, int handleResId, boolean dragOnLongPress)
    {
        // handleResId and dragOnLongPress pass straight to the library holder.
        super(itemView, handleResId, dragOnLongPress);
    }

    @Override
    public void onItemClicked(View view)
    {
        onItemClick(view);
    }

    @Override
    public boolean onItemLongClicked(View view)
    {
        return onItemLongClick(view);
    }

    public void onItemClick(View view)
    {
    }

    public boolean onItemLongClick(View view)
    {
        // By default a long click is reported to the library as not handled.
        return false;
    }
}
