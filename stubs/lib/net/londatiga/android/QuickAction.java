// Stand-in for the QuickAction popup library (net.londatiga.android), which is not served here:
// Android's PopupMenu lists the items at the anchor, and a tap reports the item's position and id.
package net.londatiga.android;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import java.util.ArrayList;
import java.util.List;

public class QuickAction {
    public interface OnActionItemClickListener {
        void onItemClick(QuickAction source, int pos, int actionId);
    }

    private final Context context;
    private final List<ActionItem> items = new ArrayList<>();
    private OnActionItemClickListener listener;

    public QuickAction(Context context) {
        this.context = context;
    }

    public void addActionItem(ActionItem item) {
        items.add(item);
    }

    public void setOnActionItemClickListener(OnActionItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Here the items go into Android's PopupMenu, which by default shows no icons, in place of the
     * library's own popup window.
     */
    public void show(View anchor) {
        PopupMenu popup = new PopupMenu(context, anchor);
        for (int pos = 0; pos < items.size(); pos++) {
            ActionItem item = items.get(pos);
            popup.getMenu().add(Menu.NONE, item.actionId, pos, item.title).setIcon(item.icon);
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                listener.onItemClick(QuickAction.this, item.getOrder(), item.getItemId());
                return true;
            }
        });
        popup.show();
    }
}
