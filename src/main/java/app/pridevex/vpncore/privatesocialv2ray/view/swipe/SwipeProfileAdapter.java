/*
 * Backs a swipeable, draggable RecyclerView list in which each entry is a Pair of a long id and a
 * JSON object stored as a string. It keeps the full list in allItems and the shown,
 * search-filtered list in visibleItems and the base adapter's items. Add, edit and delete all work
 * the same way: they turn the full list into a JSON array, change it, renumber the ids from 0, put
 * the result back into both lists, redraw and report to the listener. The mode field picks between
 * two ways of drawing rows and two edit-dialog paths, and it decides which stored position marks
 * the selected row.
 */
package app.pridevex.vpncore.privatesocialv2ray.view.swipe;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.RecyclerView;

import app.pridevex.vpncore.privatesocialv2ray.PrideVexApplication;

import java.io.InputStream;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AnimRes;
import unnamed.AppPreferences;
import unnamed.ConfigEditDialog;
import unnamed.ConfigEditorDialog;
import unnamed.DrawableIds;
import unnamed.Logger;
import unnamed.ServerEditDialog;
import unnamed.StringConstants;
import unnamed.StringDecoder;
import unnamed.SystemInfo;
import unnamed.ViewIds;

public class SwipeProfileAdapter extends SwipeBaseAdapter implements StringConstants
{
    /**
     * Set to true while a non-empty query is applied. bindItem hides each row's badge while it is
     * true.
     */
    public boolean filtering = false;
    public final Context context;
    /**
     * 0 selects one binding and editing path, and any other value selects the other. For
     * highlighting, only 0 and 1 have a stored selected position.
     */
    public final int mode;
    /**
     * Holds every entry whatever the search. toJsonArrayString and fullListIndex both read it, so
     * edits and drags must keep it in step with the shown list.
     */
    public final ArrayList allItems;
    /**
     * Called with no null check on add, edit, delete and row click, so setListener has to run
     * before any of them.
     */
    public SelectionListener listener;
    public final int layoutRes;
    public final int dragHandleId;
    /**
     * Passed to every row holder and fixed at false by the constructor.
     */
    public final boolean dragOnLongPress;
    public final SharedPreferences prefs;
    /**
     * A single editor, created once and reused; each write goes through apply().
     */
    public final SharedPreferences.Editor prefsEditor;
    public final AppPreferences themeConfig;
    /**
     * This is the very list object the constructor received, and filter clears and refills it in
     * place.
     */
    public final ArrayList visibleItems;

    /**
     * onItemSelected receives getItemTitle's result, which is null when the row's JSON can't be
     * read. onItemChanged receives an index in the full list after an add or edit, and 0 after a
     * delete.
     */
    public interface SelectionListener
    {
        void onItemSelected(String title);

        void onItemChanged(int position);
    }

    /**
     * visibleItems is the caller's list itself, while allItems is a new list holding the same
     * entries, so both start out equal.
     */
    public SwipeProfileAdapter(Context context, ArrayList items, int layoutRes, int dragHandleId, int mode)
    {
        this.context = context;
        this.prefs = PrideVexApplication.getAppPrefs();
        this.prefsEditor = prefs.edit();
        this.themeConfig = AppPreferences.getInstance(context);
        this.allItems = new ArrayList<>();
        this.mode = mode;
        this.layoutRes = layoutRes;
        this.dragHandleId = dragHandleId;
        this.dragOnLongPress = false;
        this.visibleItems = items;
        this.allItems.addAll(items);
        setItems(items);
    }

    public void showAddServerDialog()
    {
        // A new list for each dialog. The save callback fills it with the rebuilt entries and
        // makes it the shown list.
        ArrayList list = new ArrayList<>();
        ServerEditDialog dlg = new ServerEditDialog(context);
        dlg.setupNewEntry();
        dlg.bindButtons(obj -> appendServerItem(list, obj));
        dlg.showDialog();
    }

    public void showAddConfigDialog()
    {
        // Same flow as the server dialog, using the config dialog and appendConfigItem.
        ArrayList list = new ArrayList<>();
        ConfigEditDialog dlg = new ConfigEditDialog(context);
        dlg.initView();
        dlg.bindButtons(obj -> appendConfigItem(list, obj));
        dlg.show();
    }

    public void showAddEditorDialog()
    {
        // Same flow again, using the editor dialog and appendEditorItem.
        ArrayList list = new ArrayList<>();
        ConfigEditorDialog dlg = new ConfigEditorDialog(context);
        dlg.createView();
        dlg.setupClickListeners(obj -> appendEditorItem(list, obj));
        dlg.show();
    }

    /**
     * Matches the query as a case-insensitive substring of one string field of every entry in
     * allItems. For example, query "Ab" becomes "ab" and matches an entry whose field is "Lab 1".
     * An entry that lacks the field or has unreadable JSON throws: the toast is shown,
     * visibleItems keeps only the matches found so far, and setItems is not reached.
     */
    public void filter(String query)
    {
        try
        {
            // Both sides are lowercased with the same default locale so that the comparison lines
            // up.
            query = query.toLowerCase(Locale.getDefault());
            visibleItems.clear();
            clearItems();
            if (query.isEmpty())
            {
                filtering = false;
                // An empty query brings back every entry in full-list order, including any drag
                // moves.
                visibleItems.addAll(allItems);
            }
            else
            {
                filtering = true;
                for (Pair item : (ArrayList<Pair>) allItems)
                {
                    JSONObject obj = new JSONObject((String) item.second);
                    if (obj.getString(StringDecoder.decode("", "")).toLowerCase(Locale.getDefault()).contains(query))
                    {
                        visibleItems.add(item);
                    }
                }
            }
            // Hands the filtered list to the base adapter, then redraws all rows.
            setItems(visibleItems);
            notifyDataSetChanged();
        }
        catch (Exception e)
        {
            SystemInfo.showToast(StringDecoder.decode("", ""), e.getMessage());
        }
    }

    public String getItemTitle(int position)
    {
        try
        {
            // Reads from the shown list, so position is a shown-row position. Any failure, such as
            // an index out of range or a missing field, yields null.
            return new JSONObject((String) ((Pair) itemList.get(position)).second).getString(StringDecoder.decode("", ""));
        }
        catch (Exception e)
        {
            return null;
        }
    }

    // The whole list, also the entries a search hides
    public String toJsonArrayString()
    {
        try
        {
            // The array follows allItems order, so array index k is the index that fullListIndex
            // returns for that entry.
            JSONArray root = new JSONArray();
            for (Pair item : (List<Pair>) allItems)
            {
                root.put(new JSONObject((String) item.second));
            }
            return root.toString();
        }
        catch (Exception e)
        {
            // On failure the caller gets null after the toast.
            SystemInfo.showToast(StringDecoder.decode("", ""), e.getMessage());
            return null;
        }
    }

    // Rewrites the stored values depending on the current one; the result tells which mode the adapter is in
    public boolean cycleNextMode()
    {
        // Every path in this branch returns true. Stored values map as 0 to 0, 1 to 4, 2 to 1 and
        // 3 to 2, while 4, 5 and 6 each write 3 first and then 0, 1 or 2. For example, a stored 5
        // writes 3 and then 1.
        if (mode == 0)
        {
            if (prefs.getInt(StringDecoder.decode("", ""), 0) == 0) prefsEditor.putInt(StringDecoder.decode("", ""), 0).apply();
            else if (prefs.getInt(StringDecoder.decode("", ""), 0) == 2)
                prefsEditor.putInt(StringDecoder.decode("", ""), 1).apply();
            else if (prefs.getInt(StringDecoder.decode("", ""), 0) == 3)
                prefsEditor.putInt(StringDecoder.decode("", ""), 2).apply();
            else if (prefs.getInt(StringDecoder.decode("", ""), 0) == 4)
            {
                // Two separate apply() calls, made in this order.
                prefsEditor.putInt(StringDecoder.decode("", ""), 3).apply();
                prefsEditor.putInt(StringDecoder.decode("", ""), 0).apply();
            }
            else if (prefs.getInt(StringDecoder.decode("", ""), 0) == 5)
            {
                prefsEditor.putInt(StringDecoder.decode("", ""), 3).apply();
                prefsEditor.putInt(StringDecoder.decode("", ""), 1).apply();
            }
            else if (prefs.getInt(StringDecoder.decode("", ""), 0) == 6)
            {
                prefsEditor.putInt(StringDecoder.decode("", ""), 3).apply();
                prefsEditor.putInt(StringDecoder.decode("", ""), 2).apply();
            }
            else if (prefs.getInt(StringDecoder.decode("", ""), 0) == 1)
                prefsEditor.putInt(StringDecoder.decode("", ""), 4).apply();
            else return true;
            return true;
        }
        else
        {
            // Every path in this branch returns false. Stored 0 or 2 writes 0, 3 writes 2, 1
            // writes 1, and 4, 5 and 6 follow the same two-write pattern as the other branch.
            if (prefs.getInt(StringDecoder.decode("", ""), 0) == 0 || prefs.getInt(StringDecoder.decode("", ""), 0) == 2)
                prefsEditor.putInt(StringDecoder.decode("", ""), 0).apply();
            else if (prefs.getInt(StringDecoder.decode("", ""), 0) == 3)
                prefsEditor.putInt(StringDecoder.decode("", ""), 2).apply();
            else if (prefs.getInt(StringDecoder.decode("", ""), 0) == 1)
                prefsEditor.putInt(StringDecoder.decode("", ""), 1).apply();
            else if (prefs.getInt(StringDecoder.decode("", ""), 0) == 4)
            {
                prefsEditor.putInt(StringDecoder.decode("", ""), 3).apply();
                prefsEditor.putInt(StringDecoder.decode("", ""), 0).apply();
            }
            else if (prefs.getInt(StringDecoder.decode("", ""), 0) == 5)
            {
                prefsEditor.putInt(StringDecoder.decode("", ""), 3).apply();
                prefsEditor.putInt(StringDecoder.decode("", ""), 1).apply();
            }
            else if (prefs.getInt(StringDecoder.decode("", ""), 0) == 6)
            {
                prefsEditor.putInt(StringDecoder.decode("", ""), 3).apply();
                prefsEditor.putInt(StringDecoder.decode("", ""), 2).apply();
            }
            else return false;
        }

        return false;
    }

    /**
     * Appends the new entry at the end of the full list and rebuilds everything from it. With
     * three entries, the candidate lands at index 3, the ids become 0 to 3 and the listener gets
     * 3. Every entry is shown afterwards even if a search was active, and filtering keeps its
     * value.
     */
    public final void appendServerItem(ArrayList items, JSONObject candidate)
    {
        try
        {
            // The snapshot has to be taken before allItems is cleared, because toJsonArrayString
            // reads allItems.
            JSONArray arr = new JSONArray(toJsonArrayString());
            arr.put(candidate);
            allItems.clear();
            clearItems();
            for (int i = 0; i < arr.length(); i++)
            {
                // Each id is the entry's new index, which keeps getUniqueItemId distinct across
                // the rebuilt list.
                items.add(new Pair((long) i, arr.getJSONObject(i).toString()));
            }
            allItems.addAll(items);
            setItems(items);
            notifyDataSetChanged();
            // Reports the index of the entry just added.
            listener.onItemChanged(arr.length() - 1);
        }
        catch (JSONException e)
        {
            SystemInfo.showToast(StringDecoder.decode("", ""), e.getMessage());
        }
    }

    public final void appendConfigItem(ArrayList items, JSONObject candidate)
    {
        try
        {
            // Same rebuild as appendServerItem. The new entry is last, and its index goes to the
            // listener.
            JSONArray arr = new JSONArray(toJsonArrayString());
            arr.put(candidate);
            allItems.clear();
            clearItems();
            for (int i = 0; i < arr.length(); i++)
            {
                items.add(new Pair((long) i, arr.getJSONObject(i).toString()));
            }
            allItems.addAll(items);
            setItems(items);
            notifyDataSetChanged();
            listener.onItemChanged(arr.length() - 1);
        }
        catch (JSONException e)
        {
            SystemInfo.showToast(StringDecoder.decode("", ""), e.getMessage());
        }
    }

    public final void appendEditorItem(ArrayList items, JSONObject candidate)
    {
        try
        {
            // Same rebuild again, but this one catches any Exception rather than only
            // JSONException.
            JSONArray arr = new JSONArray(toJsonArrayString());
            arr.put(candidate);
            allItems.clear();
            clearItems();
            for (int i = 0; i < arr.length(); i++)
            {
                items.add(new Pair((long) i, arr.getJSONObject(i).toString()));
            }
            allItems.addAll(items);
            setItems(items);
            notifyDataSetChanged();
            listener.onItemChanged(arr.length() - 1);
        }
        catch (Exception e)
        {
            SystemInfo.showToast(StringDecoder.decode("", ""), e.getMessage());
        }
    }

    // A dragged row takes the same move in the whole list: next after the shown entry it now follows, or first
    @Override
    public void changeItemPosition(int fromPos, int toPos)
    {
        // The entry found at toPos after the base move is taken as the moved one.
        super.changeItemPosition(fromPos, toPos);
        Object moved = itemList.get(toPos);
        // It is removed first so that its former neighbour's index is measured in the list without
        // it. Example: full [A,B,C,D] with [A,C,D] shown, and D dragged from 2 to 1. The shown
        // list is [A,D,C], removal gives [A,B,C], A is at 0, and D is inserted at 1, giving
        // [A,D,B,C].
        allItems.remove(moved);
        allItems.add(toPos == 0 ? 0 : fullListIndex(toPos - 1) + 1, moved);
    }

    // The place in the whole list of the row shown at this position
    public int fullListIndex(int position)
    {
        // indexOf compares Pairs by equality of both parts, and returns -1 when the row isn't in
        // allItems.
        return allItems.indexOf(itemList.get(position));
    }

    public void setListener(SelectionListener listener)
    {
        this.listener = listener;
    }

    public ArrayList getVisibleItems()
    {
        return visibleItems;
    }

    @Override
    public long getUniqueItemId(int position)
    {
        // The id is the index the entry had at the last rebuild, so a drag does not change it
        // until the next add, edit or delete.
        return (Long) ((Pair) itemList.get(position)).first;
    }

    /**
     * Fills one row from its JSON. A failure at any step is only logged, so the views keep
     * whatever was set before the failing step.
     */
    public void bindItem(ItemViewHolder holder, int position)
    {
        super.bindSwipeHolder(holder, position);
        try
        {
            // itemList is the shown list, so position is a shown-row position.
            JSONObject obj = new JSONObject((String) ((Pair) itemList.get(position)).second);
            holder.nameView.setText(obj.getString(StringDecoder.decode("", "")));
            // The row's view carries its Pair as a tag.
            holder.itemView.setTag(itemList.get(position));
            InputStream stream;

            if (mode == 0)
            {
                holder.tintLayout.setBackgroundTintList(ColorStateList.valueOf(themeConfig.getBackgroundColor()));
                // The note appears only when its field is present and non-empty; otherwise it is
                // hidden.
                if (obj.has(StringDecoder.decode("", "")) && !obj.getString(StringDecoder.decode("", "")).isEmpty())
                {
                    holder.noteView.setText(obj.getString(StringDecoder.decode("", "")));
                    holder.noteView.setVisibility(View.VISIBLE);
                }
                else holder.noteView.setVisibility(View.GONE);
                if (obj.has(StringDecoder.decode("", "")))
                {
                    // A new animation is loaded on every bind.
                    Animation animation = AnimationUtils.loadAnimation(context.getApplicationContext(), AnimRes.expired_item);
                    String expires = formatRemainingTime(obj);
                    // An empty string from formatRemainingTime hides the status text.
                    holder.statusView.setVisibility(expires.isEmpty() ? View.GONE : View.VISIBLE);
                    // Expired rows get red status text, fixed texts, a fixed tint and a running
                    // animation.
                    if (isExpired(obj))
                    {
                        holder.statusView.setTextColor(Color.RED);
                        holder.detailView.setText(StringDecoder.decode("", ""));
                        holder.statusView.setText(StringDecoder.decode("", ""));
                        holder.tintLayout.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(StringDecoder.decode("", ""))));
                        holder.itemLayout.startAnimation(animation);
                    }
                    else
                    {
                        animation.cancel();
                        holder.statusView.setTextColor(Color.parseColor(themeConfig.isNightMode() ? StringDecoder.decode("", "") : StringDecoder.decode("", "")));
                        holder.detailView.setText(buildSubtitle(obj));
                        holder.statusView.setText(expires);
                        // Clears any animation left on this recycled view by an earlier expired
                        // row.
                        holder.itemLayout.clearAnimation();
                    }
                }
                else
                {
                    holder.detailView.setText(buildSubtitle(obj));
                    holder.statusView.setVisibility(View.GONE);
                    holder.itemLayout.clearAnimation();
                }

                // The icon's asset path is built from a field placed between a fixed prefix and
                // suffix. If the asset is missing, open throws, the exception is logged and the
                // icon is left unset.
                stream = context.getAssets().open(StringDecoder.decode("", "") + obj.getString(StringDecoder.decode("", "")) + StringDecoder.decode("", ""));
            }
            else
            {
                // Padding is given in pixels, 10 on each side.
                holder.iconView.setPadding(10, 10, 10, 10);
                holder.detailView.setText(buildTitle(obj));
                if (obj.has(StringDecoder.decode("", "")) && !obj.getString(StringDecoder.decode("", "")).isEmpty())
                {
                    holder.noteView.setText(obj.getString(StringDecoder.decode("", "")));
                    holder.noteView.setVisibility(View.VISIBLE);
                }
                else holder.noteView.setVisibility(View.GONE);
                stream = context.getAssets().open(StringDecoder.decode("", "") + obj.getString(StringDecoder.decode("", "")) + StringDecoder.decode("", ""));
                // tintLayout ends up hidden in all three branches, and only the middle branch also
                // sets its tint.
                if (themeConfig.getConnectionType().equals(StringDecoder.decode("", "")))
                {
                    holder.tintLayout.setVisibility(View.GONE);
                }
                else if (!themeConfig.getConnectionType().equals(StringDecoder.decode("", "")))
                {
                    holder.tintLayout.setVisibility(View.GONE);
                    holder.tintLayout.setBackgroundTintList(ColorStateList.valueOf(themeConfig.getBackgroundColor()));
                }
                else
                {
                    holder.tintLayout.setVisibility(View.GONE);
                }
            }

            // The badge is hidden while a search is active.
            holder.badgeView.setVisibility(filtering ? View.GONE : View.VISIBLE);
            // Mode 0 checks one stored position and mode 1 another, each against this shown
            // position. In mode 0, a stored flag of true gives the plain background even on the
            // matching row. For example, with a stored 2, mode 0 and the flag false, row 2 gets
            // the selected background.
            if (position == prefs.getInt(StringConstants.KEY_SELECTED_POSITION, 0) && mode == 0)
            {
                holder.itemLayout.setBackgroundResource(
                        prefs.getBoolean(StringDecoder.decode("", ""), false) ?
                                DrawableIds.item_background :
                                DrawableIds.item_background_selected
                );
            }
            else if (position == prefs.getInt(StringConstants.KEY_SELECTED_ALT_POSITION, 0) && mode == 1)
            {
                holder.itemLayout.setBackgroundResource(
                        DrawableIds.item_background_selected
                );
            }
            else
            {
                holder.itemLayout.setBackgroundResource(
                        DrawableIds.item_background
                );
            }

            // Builds the icon straight from the asset stream, with no source name.
            holder.iconView.setImageDrawable(Drawable.createFromStream(stream, null));
            stream.close();
        }
        catch (Exception e)
        {
            Logger.log(e.getMessage());
        }
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // Inflated without attaching to the parent, as RecyclerView expects.
        return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false));
    }

    /**
     * Picks one of four encoded pairs by an int field (0, 1, 2 or anything else) and decodes it. A
     * missing field throws to the caller.
     */
    private String buildSubtitle(JSONObject server) throws JSONException
    {
        String first;
        String second;
        if (server.getInt(StringDecoder.decode("", "")) == 0)
        {
            first = "";
            second = "";
        }
        else if (server.getInt(StringDecoder.decode("", "")) == 1)
        {
            first = "";
            second = "";
        }
        else if (server.getInt(StringDecoder.decode("", "")) == 2)
        {
            first = "";
            second = "";
        }
        else
        {
            first = "";
            second = "";
        }
        return StringDecoder.decode(first, second);
    }

    /**
     * isVisible is true when a string field contains either of two substrings. For type 0 it
     * decides, together with whether another field is empty, which of three pairs to use. Types 1
     * to 6 each have their own pair, and any other value uses the last pair.
     */
    private String buildTitle(JSONObject server) throws JSONException
    {
        boolean isVisible = server.getString(StringDecoder.decode("", "")).contains(StringDecoder.decode("", "")) || server.getString(StringDecoder.decode("", "")).contains(StringDecoder.decode("", ""));
        String first;
        String second;
        if (server.getInt(StringDecoder.decode("", "")) == 0)
        {
            if (isVisible)
            {
                if (server.getString(StringDecoder.decode("", "")).isEmpty())
                {
                    first = "";
                    second = "";
                }
                else
                {
                    first = "";
                    second = "";
                }
            }
            else
            {
                first = "";
                second = "";
            }
        }
        else if (server.getInt(StringDecoder.decode("", "")) == 1)
        {
            first = "";
            second = "";
        }
        else if (server.getInt(StringDecoder.decode("", "")) == 2)
        {
            first = "";
            second = "";
        }
        else if (server.getInt(StringDecoder.decode("", "")) == 3)
        {
            first = "";
            second = "";
        }
        else if (server.getInt(StringDecoder.decode("", "")) == 4)
        {
            first = "";
            second = "";
        }
        else if (server.getInt(StringDecoder.decode("", "")) == 5)
        {
            first = "";
            second = "";
        }
        else if (server.getInt(StringDecoder.decode("", "")) == 6)
        {
            first = "";
            second = "";
        }
        else
        {
            first = "";
            second = "";
        }
        return StringDecoder.decode(first, second);
    }

    private boolean isExpired(JSONObject server)
    {
        try
        {
            if (server.has(StringDecoder.decode("", "")))
            {
                // The field is split on a separator, and its first part is read as epoch
                // milliseconds.
                long num = Long.parseLong(server.getString(StringDecoder.decode("", "")).split(StringDecoder.decode("", ""))[0]);
                // A first part of 0 or less never counts as expired. A missing field or a parse
                // error also gives false.
                return num > 0 && isTimeReached(num);
            }
            else
            {
                return false;
            }
        }
        catch (Exception e)
        {
            return false;
        }
    }

    private boolean isTimeReached(long targetTime)
    {
        if (targetTime == 0)
        {
            return false;
        }
        // Compares against the current time in epoch milliseconds, and reaching the exact moment
        // counts as reached.
        return Calendar.getInstance().getTime().getTime() >= targetTime;
    }

    /**
     * Formats the remaining whole days and the expiry date, then appends the second part of the
     * split field. A field with no second part throws an unchecked exception, which bindItem's
     * catch absorbs. A missing field or a first part of 0 gives an empty string.
     */
    public final String formatRemainingTime(JSONObject server) throws JSONException
    {
        if (server.has(StringDecoder.decode("", "")))
        {
            long exp = Long.parseLong(server.getString(StringDecoder.decode("", "")).split(StringDecoder.decode("", ""))[0]);
            String type = server.getString(StringDecoder.decode("", "")).split(StringDecoder.decode("", ""))[1];
            if (exp != 0)
            {
                String expiryStr;
                Calendar calendar = Calendar.getInstance();
                long currentTimeMillis = calendar.getTimeInMillis();
                calendar.setTimeInMillis(currentTimeMillis + 24 * 60 * 60 * 1000);
                DateFormat formatter = DateFormat.getDateInstance();
                // Integer division truncates toward zero. For example, 36 hours ahead is 129600000
                // ms, and 129600000/86400000 gives 1. A past expiry gives 0 or a negative count.
                long days = (exp - currentTimeMillis) / 1000 / 60 / 60 / 24;
                // One of two format strings is chosen by whether a trial formatting starts with a
                // given prefix. Both receive the same day count and date.
                if (String.format(StringDecoder.decode("", ""), days, formatter.format(exp)).startsWith(StringDecoder.decode("", "")))
                {
                    expiryStr = String.format(StringDecoder.decode("", ""), days, formatter.format(exp));
                }
                else
                {
                    expiryStr = String.format(StringDecoder.decode("", ""), days, formatter.format(exp));
                }
                return expiryStr + type;
            }
        }
        return "";
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        // The cast holds because onCreateViewHolder only ever creates ItemViewHolder.
        bindItem((ItemViewHolder) holder, position);
    }

    /**
     * Looks up the row's views once and styles them, and handles its menu, clicks and edit dialogs
     * against the full list.
     */
    public class ItemViewHolder extends SwipeBaseViewHolder
    {
        public LinearLayout itemLayout;
        public TextView nameView, detailView, statusView, noteView;
        public ImageView iconView;
        public RelativeLayout tintLayout, badgeView;

        public ItemViewHolder(View view)
        {
            super(view, dragHandleId, dragOnLongPress);
            itemLayout = view.findViewById(ViewIds.item_layout);
            tintLayout = view.findViewById(ViewIds.tint_layout);
            nameView = view.findViewById(ViewIds.name_text);
            statusView = view.findViewById(ViewIds.status_text);
            detailView = view.findViewById(ViewIds.detail_text);
            noteView = view.findViewById(ViewIds.note_text);
            iconView = view.findViewById(ViewIds.icon_image);
            badgeView = view.findViewById(ViewIds.badge_layout);
            // The menu button's visibility is read from prefs only when the holder is created, so
            // a later change to the pref shows only on new holders.
            view.findViewById(ViewIds.menu_button).setVisibility(prefs.getBoolean(StringConstants.KEY_SHOW_ITEM_MENU, false) ? View.VISIBLE : View.GONE);
            nameView.setTextColor(themeConfig.getHighlightColor());
            detailView.setTextColor(themeConfig.isNightMode() ? Color.BLACK : Color.WHITE);
            noteView.setTextColor(themeConfig.getBackgroundColor());
            // Text sizes are set in dip.
            nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
            statusView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 6);
            detailView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 7);
            view.findViewById(ViewIds.menu_button).setOnClickListener(this::showPopupMenu);
        }

        public final void showPopupMenu(View view)
        {
            PopupMenu popup = new PopupMenu(context, view);
            // Menu ids 0 and 1 are the cases that handleMenuItem tells apart.
            popup.getMenu().add(0, 0, 0, StringDecoder.decode("", ""));
            popup.getMenu().add(1, 1, 1, StringDecoder.decode("", ""));
            popup.setOnMenuItemClickListener(this::handleMenuItem);
            popup.show();
        }

        public final boolean handleMenuItem(MenuItem item)
        {
            // This is a shown-row position, so both cases map it through fullListIndex to an index
            // in the JSON array.
            int idx = getBindingAdapterPosition();
            JSONArray arr;
            switch (item.getItemId())
            {
                case 0:
                    try
                    {
                        // Mode 0 always edits with the editor dialog. In the other mode, types 3,
                        // 4 and 5 go to the config dialog and every other type goes to the server
                        // dialog.
                        if (mode == 0)
                        {
                            editEditorEntry();
                        }
                        else
                        {
                            JSONObject obj = new JSONArray(toJsonArrayString()).getJSONObject(fullListIndex(idx));
                            if (obj.getInt(StringDecoder.decode("", "")) == 3 || obj.getInt(StringDecoder.decode("", "")) == 4 || obj.getInt(StringDecoder.decode("", "")) == 5)
                            {
                                editConfigEntry();
                            }
                            else
                            {
                                editServerEntry();
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        SystemInfo.showToast(StringDecoder.decode("", ""), e.getMessage());
                    }
                    return true;
                case 1:
                    try
                    {
                        ArrayList records = new ArrayList<>();
                        arr = new JSONArray(toJsonArrayString());
                        // Deletes from the full list even during a search. For example, with full
                        // [A,B,C] and only [C] shown, deleting row 0 removes index 2, leaving
                        // [A,B] with ids 0 and 1.
                        arr.remove(fullListIndex(idx));
                        allItems.clear();
                        clearItems();
                        for (int i = 0; i < arr.length(); i++)
                        {
                            records.add(new Pair((long) i, arr.getJSONObject(i).toString()));
                        }
                        allItems.addAll(records);
                        setItems(records);
                        notifyDataSetChanged();
                        // After a delete the listener always gets 0.
                        listener.onItemChanged(0);
                    }
                    catch (Exception e)
                    {
                        SystemInfo.showToast(StringDecoder.decode("", ""), e.getMessage());
                    }
                    return true;
            }
            return true;
        }

        @Override
        public boolean onItemLongClick(View view)
        {
            // Consumes the long click and does nothing else.
            return true;
        }

        @Override
        public void onItemClick(View view)
        {
            // The title may be null if the row's JSON can't be read.
            listener.onItemSelected(getItemTitle(getBindingAdapterPosition()));
        }

        public final void editServerEntry()
        {
            // The full-list index and the array snapshot are captured when the dialog opens, and
            // the save callback uses them as captured.
            int i = fullListIndex(getBindingAdapterPosition());
            ServerEditDialog dlg = new ServerEditDialog(context);
            try
            {
                JSONArray arr = new JSONArray(toJsonArrayString());
                ArrayList records = new ArrayList<>();
                dlg.populateFromJson(arr.getJSONObject(i));
                dlg.bindButtons(obj -> applyServerEdit(arr, i, records, obj));
                dlg.showDialog();
            }
            catch (JSONException e)
            {
                SystemInfo.showToast(StringDecoder.decode("", ""), e.getMessage());
            }
        }

        /**
         * Removes every key of the chosen set from the entry, then copies values for the first
         * obj.length() keys in set order. So obj must hold those keys, and at most as many as the
         * set has. Values are stored with getString, so a number such as 443 is saved as "443".
         */
        public final void applyServerEdit(JSONArray arr, int i, ArrayList items, JSONObject obj)
        {
            try
            {
                allItems.clear();
                clearItems();
                // Keys replaced by the edited values; the entry's shape decides which set applies
                String[] fields = {StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", "")};
                if (arr.getJSONObject(i).has(StringDecoder.decode("", "")))
                {
                    fields = new String[]{StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", "")};
                }
                for (String key : fields)
                {
                    // Removing first drops any key of the set that the dialog no longer returns.
                    arr.getJSONObject(i).remove(key);
                }
                for (int j = 0; j < obj.length(); j++)
                {
                    arr.getJSONObject(i).put(fields[j], obj.getString(fields[j]));
                }
                // The rebuilt list includes every entry, with ids renumbered from 0.
                for (int k = 0; k < arr.length(); k++)
                {
                    items.add(new Pair((long) k, arr.getJSONObject(k).toString()));
                }
                allItems.addAll(items);
                setItems(items);
                notifyDataSetChanged();
                // Reports the full-list index of the entry just edited.
                listener.onItemChanged(i);
            }
            catch (JSONException e)
            {
                SystemInfo.showToast(StringDecoder.decode("", ""), e.getMessage());
            }
        }

        public final void editConfigEntry()
        {
            // Same capture of index and snapshot as editServerEntry, this time with the config
            // dialog.
            int i = fullListIndex(getBindingAdapterPosition());
            ConfigEditDialog dlg = new ConfigEditDialog(context);
            try
            {
                JSONArray arr = new JSONArray(toJsonArrayString());
                ArrayList records = new ArrayList<>();
                dlg.bindFromJson(arr.getJSONObject(i));
                dlg.bindButtons(obj -> applyConfigEdit(arr, i, records, obj));
                dlg.show();
            }
            catch (JSONException e)
            {
                SystemInfo.showToast(StringDecoder.decode("", ""), e.getMessage());
            }
        }

        public final void applyConfigEdit(JSONArray arr, int i, ArrayList items, JSONObject obj)
        {
            try
            {
                allItems.clear();
                clearItems();
                // The default set has 12 keys, and an entry holding the checked field uses a
                // 13-key set instead.
                String[] fields = {StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", "")};
                if (arr.getJSONObject(i).has(StringDecoder.decode("", "")))
                {
                    fields = new String[]{StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", "")};
                }
                for (String key : fields)
                {
                    arr.getJSONObject(i).remove(key);
                }
                // Same copy rule as applyServerEdit: obj may have no more keys than the set, and
                // each copied key must be present in obj.
                for (int j = 0; j < obj.length(); j++)
                {
                    arr.getJSONObject(i).put(fields[j], obj.getString(fields[j]));
                }
                for (int k = 0; k < arr.length(); k++)
                {
                    items.add(new Pair((long) k, arr.getJSONObject(k).toString()));
                }
                allItems.addAll(items);
                setItems(items);
                notifyDataSetChanged();
                listener.onItemChanged(i);
            }
            catch (JSONException e)
            {
                SystemInfo.showToast(StringDecoder.decode("", ""), e.getMessage());
            }
        }

        public final void editEditorEntry()
        {
            // Same capture of index and snapshot, used for mode-0 entries with the editor dialog.
            int i = fullListIndex(getBindingAdapterPosition());
            ConfigEditorDialog dlg = new ConfigEditorDialog(context);
            try
            {
                JSONArray arr = new JSONArray(toJsonArrayString());
                ArrayList records = new ArrayList<>();
                dlg.loadConfig(arr.getJSONObject(i));
                dlg.setupClickListeners(obj -> applyEditorEdit(arr, i, records, obj));
                dlg.show();
            }
            catch (JSONException e)
            {
                SystemInfo.showToast(StringDecoder.decode("", ""), e.getMessage());
            }
        }

        public final void applyEditorEdit(JSONArray arr, int i, ArrayList items, JSONObject obj)
        {
            try
            {
                allItems.clear();
                clearItems();
                // The default set has 24 keys, and an entry holding the checked field uses a
                // 25-key set instead.
                String[] fields = {StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", "")};
                if (arr.getJSONObject(i).has(StringDecoder.decode("", "")))
                {
                    fields = new String[]{StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", "")};
                }
                for (String key : fields)
                {
                    arr.getJSONObject(i).remove(key);
                }
                for (int j = 0; j < obj.length(); j++)
                {
                    arr.getJSONObject(i).put(fields[j], obj.getString(fields[j]));
                }
                for (int k = 0; k < arr.length(); k++)
                {
                    items.add(new Pair((long) k, arr.getJSONObject(k).toString()));
                }
                allItems.addAll(items);
                setItems(items);
                notifyDataSetChanged();
                // As with the other edits, the listener gets the edited entry's full-list index.
                listener.onItemChanged(i);
            }
            catch (JSONException e)
            {
                SystemInfo.showToast(StringDecoder.decode("", ""), e.getMessage());
            }
        }
    }
}
