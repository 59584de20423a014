/* Stand-in for the FloatMenu library's FloatLogoMenu (not served by any registry): a logo
 * (tag "floatmenu_logo") at the top left of the activity's content; clicking it toggles a
 * FloatMenuView, on the given background drawable, beside it. An item click closes the menu, then
 * calls dismiss() and onItemClick. */
package com.yw.game.floatmenu;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.List;

public class FloatLogoMenu {
    private final Builder cfg;
    private final FloatMenuView.OnMenuClickListener listener;
    private ViewGroup content;
    private ImageView logoView;
    private FloatMenuView menuView;

    private FloatLogoMenu(Builder cfg, FloatMenuView.OnMenuClickListener listener) {
        this.cfg = cfg;
        this.listener = listener;
    }

    private void attach() {
        Activity activity = cfg.activity;
        content = activity.findViewById(android.R.id.content);
        logoView = new ImageView(activity);
        logoView.setTag("floatmenu_logo");
        logoView.setImageBitmap(cfg.logo);
        logoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menuView != null) {
                    closeMenu();
                } else {
                    openMenu();
                }
            }
        });
        int size = dp(48);
        // The logo is a plain ImageView fixed in the activity's content and cannot be dragged,
        // unlike the library's floating logo, which the user can drag to either edge of the
        // screen.
        content.addView(logoView, new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.LEFT));
    }

    private void openMenu() {
        menuView = new FloatMenuView(content.getContext());
        menuView.setBackground(cfg.bgDrawable);
        menuView.bind(cfg.items, cfg.drawRedPointNum, new FloatMenuView.ItemClick() {
            @Override
            public void onClick(int index) {
                closeMenu();
                listener.dismiss();
                listener.onItemClick(index, cfg.items.get(index).title);
            }
        });
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.LEFT);
        lp.leftMargin = dp(48);
        content.addView(menuView, lp);
    }

    private void closeMenu() {
        if (menuView != null) {
            content.removeView(menuView);
        }
        menuView = null;
    }

    /** Makes the logo visible again. */
    public void show() {
        logoView.setVisibility(View.VISIBLE);
    }

    /** Closes the menu and hides the logo. */
    public void hide() {
        closeMenu();
        logoView.setVisibility(View.GONE);
    }

    /** Removes the logo and menu from the activity for good (the library's own spelling). */
    public void destoryFloat() {
        closeMenu();
        content.removeView(logoView);
    }

    private int dp(int value) {
        return FloatMenuView.dp(content.getContext(), value);
    }

    public static class Builder {
        private Activity activity;
        private Bitmap logo;
        private Drawable bgDrawable;
        private List<FloatItem> items;
        private boolean drawRedPointNum = true;

        public Builder withActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public Builder logo(Bitmap logo) {
            this.logo = logo;
            return this;
        }

        /** The stand-in draws the background drawable as it is. */
        public Builder drawCicleMenuBg(boolean draw) {
            return this;
        }

        /** The stand-in draws the background drawable, not a colour. */
        public Builder backMenuColor(int color) {
            return this;
        }

        public Builder setBgDrawable(Drawable drawable) {
            this.bgDrawable = drawable;
            return this;
        }

        /** The list is kept by reference, so later changes to an item's dotNum show on reopen. */
        public Builder setFloatItems(List<FloatItem> items) {
            this.items = items;
            return this;
        }

        /** The stand-in always places the logo top left (location 0). */
        public Builder defaultLocation(int location) {
            return this;
        }

        /** true shows the badge number; false shows an empty badge. */
        public Builder drawRedPointNum(boolean draw) {
            this.drawRedPointNum = draw;
            return this;
        }

        /** Builds the menu and shows its logo at once. */
        public FloatLogoMenu showWithListener(FloatMenuView.OnMenuClickListener listener) {
            FloatLogoMenu menu = new FloatLogoMenu(this, listener);
            menu.attach();
            return menu;
        }
    }
}
