/*
 * Wraps the library's drag list so callers implement one onItemMoved callback instead of its full
 * listener. The wrapper reports only the positions at drag end.
 */
package app.pridevex.vpncore.privatesocialv2ray.view.swipe;

import android.content.Context;
import android.util.AttributeSet;

// The drag-to-reorder list of the config screen: the library's list, telling its listener where a dragged row was dropped.
public class DragListView extends com.woxthebox.draglistview.DragListView
{
    public interface DragListListener
    {
        void onItemMoved(int fromPosition, int toPosition);
    }

    public DragListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void setDragListListener(final DragListListener listener)
    {
        super.setDragListListener(new DragListListenerAdapter()
        {
            @Override
            public void onItemDragEnded(int fromPosition, int toPosition)
            {
                // A row dropped where it started reports nothing, so onItemMoved fires only for
                // real moves.
                if (fromPosition != toPosition)
                {
                    listener.onItemMoved(fromPosition, toPosition);
                }
            }
        });
    }
}
