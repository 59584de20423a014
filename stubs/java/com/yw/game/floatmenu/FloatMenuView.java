/* Stand-in for the FloatMenu library's FloatMenuView (not served by any registry): the horizontal
 * row of items (tag "floatmenu_menu"); item i has tag "floatmenu_item_" + i and its badge
 * TextView "floatmenu_dot_" + i. */
package com.yw.game.floatmenu;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class FloatMenuView extends LinearLayout {

    public interface OnMenuClickListener {
        void onItemClick(int position, String title);

        void dismiss();
    }

    /** Internal: receives the index of a clicked item. */
    interface ItemClick {
        void onClick(int index);
    }

    public FloatMenuView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setTag("floatmenu_menu");
    }

    /** Rebuilds one view per item from the items' current state. */
    void bind(List<FloatItem> items, boolean drawNum, final ItemClick click) {
        removeAllViews();
        for (int i = 0; i < items.size(); i++) {
            final int index = i;
            View itemView = itemView(items.get(i), i, drawNum);
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    click.onClick(index);
                }
            });
            addView(itemView);
        }
    }

    private View itemView(FloatItem item, int index, boolean drawNum) {
        Context ctx = getContext();
        FrameLayout frame = new FrameLayout(ctx);
        frame.setTag("floatmenu_item_" + index);
        int pad = dp(6);
        frame.setPadding(pad, pad, pad, pad);

        LinearLayout column = new LinearLayout(ctx);
        column.setOrientation(VERTICAL);
        column.setGravity(Gravity.CENTER_HORIZONTAL);
        ImageView icon = new ImageView(ctx);
        icon.setImageBitmap(item.icon);
        icon.setBackgroundColor(item.bgColor);
        column.addView(icon, new LayoutParams(dp(32), dp(32)));
        TextView title = new TextView(ctx);
        title.setText(item.title);
        title.setTextColor(item.titleColor);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        column.addView(title, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        frame.addView(column, new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        TextView dot = new TextView(ctx);
        dot.setTag("floatmenu_dot_" + index);
        dot.setTextColor(0xFFFFFFFF);
        dot.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
        dot.setGravity(Gravity.CENTER);
        dot.setBackgroundColor(0xFFFF0000);
        String num = item.dotNum;
        boolean visible = num != null && num.length() > 0 && !"0".equals(num);
        dot.setText(drawNum && visible ? num : "");
        dot.setVisibility(visible ? VISIBLE : GONE);
        // Without a number the badge is a small red dot.
        int dotSize = drawNum ? LayoutParams.WRAP_CONTENT : dp(8);
        frame.addView(dot, new FrameLayout.LayoutParams(dotSize, dotSize, Gravity.TOP | Gravity.END));
        return frame;
    }

    private int dp(int value) {
        return dp(getContext(), value);
    }

    static int dp(Context context, int value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics()));
    }
}
