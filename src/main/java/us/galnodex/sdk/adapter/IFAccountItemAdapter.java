/*
 * Shows the accounts held by IFUserDataUtil, reading the list on every call instead of keeping a
 * copy, so rows always follow IFUserDataUtil. refreshData makes the chosen account current and
 * redraws, and getView tints the row whose index equals the current user index.
 */
package us.galnodex.sdk.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import us.galnodex.sdk.pojo.IFUser;
import us.galnodex.sdk.utils.IFUserDataUtil;
import us.galnodex.utils.IFResUtil;

/**
 * The saved accounts, one row each with the account's show name; the current one is marked.
 */
public class IFAccountItemAdapter extends BaseAdapter {

    public interface IOnItemSelectListener {
        void onItemClick(int position);
    }

    private final Context context;

    public IFAccountItemAdapter(Context context) {
        this.context = context;
    }

    /**
     * Makes the account at position the current one and marks its row.
     */
    public void refreshData(int position) {
        // An index with no account leaves the current user unchanged, but the list is still
        // redrawn.
        IFUser user = IFUserDataUtil.getInstance().getUserByIndex(position);
        if (user != null) {
            IFUserDataUtil.getInstance().setCurUser(user);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return IFUserDataUtil.getInstance().getUserList().size();
    }

    @Override
    public Object getItem(int position) {
        return IFUserDataUtil.getInstance().getUserByIndex(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused only when it is a TextView; anything else gets a new one.
        TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        int padding = IFResUtil.dps(context, 10);
        row.setPadding(padding, padding, padding, padding);
        row.setTextColor(Color.DKGRAY);
        row.setText(IFUserDataUtil.getInstance().getUserByIndex(position).getShowName());
        // Both colours are always set because a recycled row may carry an old tint; with the
        // current index at 2, row 2 is light blue and every other row is white.
        row.setBackgroundColor(position == IFUserDataUtil.getInstance().getCurUserIndex() ? 0xFFDDEEFF : Color.WHITE);
        return row;
    }
}
