/*
 * Shows Logger's lines in a RecyclerView. items is a copy taken from Logger.getLines, so the list
 * only changes on refresh. Attaching registers logObserver and refreshes; detaching unregisters
 * it. Every logged or cleared line causes a full refresh that scrolls to the last line.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * The main screen's list of Logger's lines; follows the log while attached to its RecyclerView
 * and keeps the newest line in view.
 */
public class LogAdapter extends RecyclerView.Adapter<LogAdapter.LineHolder> {

    public final LinearLayoutManager layoutManager;
    public final Context context;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public List<String> items;

    /**
     * Logger runs this on whatever thread logged the line, so it posts refresh to the main looper,
     * where notifyDataSetChanged and scrolling must happen.
     */
    public final Runnable logObserver = new Runnable() {
        @Override
        public void run() {
            mainHandler.post(LogAdapter.this::refresh);
        }
    };

    public LogAdapter(LinearLayoutManager layoutManager, Context context) {
        this.layoutManager = layoutManager;
        this.context = context;
        this.items = Logger.getLines();
    }

    public static class LineHolder extends RecyclerView.ViewHolder {
        public final TextView text;

        public LineHolder(View itemView) {
            super(itemView);
            text = itemView.findViewById(android.R.id.text1);
        }
    }

    @Override
    public LineHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        return new LineHolder(view);
    }

    @Override
    public void onBindViewHolder(LineHolder holder, int position) {
        holder.text.setText(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        Logger.addLogObserver(logObserver);
        // Catches up on the lines logged while the adapter was detached.
        refresh();
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        // Without this, Logger would keep the observer and keep refreshing a list that is no
        // longer shown.
        Logger.removeLogObserver(logObserver);
        super.onDetachedFromRecyclerView(recyclerView);
    }

    public void refresh() {
        items = Logger.getLines();
        notifyDataSetChanged();
        if (!items.isEmpty()) {
            // With five lines the last index is 4; an empty list is skipped because index -1 is
            // not a position.
            layoutManager.scrollToPosition(items.size() - 1);
        }
    }

    // Empties the log and the list
    public void clear() {
        Logger.clearLog();
        // clearLog already runs the observers, which post a refresh; this direct call updates the
        // list at once when it is called on the main thread.
        refresh();
    }

    public void reset() {
        clear();
    }
}
