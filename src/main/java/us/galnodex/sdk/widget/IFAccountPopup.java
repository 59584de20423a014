/*
 * Shows a focusable popup with a list of accounts and reports which row was picked. The caller
 * must supply an adapter through setAccountListAdapter before any rows appear. A row click records
 * the position, lets the adapter refresh for that row, then dismisses. The dismissal passes the
 * recorded position to the selection listener.
 */
package us.galnodex.sdk.widget;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import us.galnodex.R;
import us.galnodex.sdk.adapter.IFAccountItemAdapter;

public class IFAccountPopup extends PopupWindow implements AdapterView.OnItemClickListener {

    private static final String TAG = "AccountPopWindow";
    private final Context context;
    private IFAccountItemAdapter pdAccountItemAdapter;

    private ListView listView;
    private IFAccountItemAdapter.IOnItemSelectListener itemSelectListener;

    public IFAccountPopup(Context context) {
        super(context);
        this.context = context;
        init();
    }


    public void setItemSelectListener(IFAccountItemAdapter.IOnItemSelectListener itemSelectListener) {
        this.itemSelectListener = itemSelectListener;
    }


    /**
     * Holds the last clicked row. It keeps its value across dismissals and starts at 0.
     */
    private int position;
    public void setAccountListAdapter(IFAccountItemAdapter pdAccountItemAdapter){
        this.pdAccountItemAdapter = pdAccountItemAdapter;
        listView.setAdapter(pdAccountItemAdapter);
    }
    private void init() {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.if_layout_account_list, null);
        setContentView(view);
        // 设置获取焦点
        setFocusable(true);
        listView = view.findViewById(R.id.account_list_view);
        listView.setOnItemClickListener(this);
    }

    /**
     * The position must be recorded before dismiss() runs, because dismiss() is what hands that
     * position to the listener.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.i(TAG, "被点击：" + position+"-"+id);
        refreshData(position);
        dismiss();
    }

    private void refreshData(int position) {
        this.position = position;
        if (pdAccountItemAdapter != null) {
            pdAccountItemAdapter.refreshData(position);
        }
    }

    /**
     * Every dismissal calls the listener with the stored position, even one not caused by a row
     * click. A close before any click therefore reports 0.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if (itemSelectListener != null) {
            itemSelectListener.onItemClick(position);
        }
    }
}
