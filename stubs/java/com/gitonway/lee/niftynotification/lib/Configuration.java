/* Stand-in for NiftyNotification's Configuration (not served by any registry): timing, colours and
 * text layout of a banner. Colours are "#RRGGBB" / "#AARRGGBB" strings, parsed when set. */
package com.gitonway.lee.niftynotification.lib;

import android.graphics.Color;
import android.view.Gravity;

public final class Configuration {
    final long animDuration;
    final long displayDuration;
    final int backgroundColor;
    final int textColor;
    final int iconBackgroundColor;
    final int textPadding;
    final int viewHeight;
    final int textLines;
    final int textGravity;

    private Configuration(Builder b) {
        animDuration = b.animDuration;
        displayDuration = b.displayDuration;
        backgroundColor = b.backgroundColor;
        textColor = b.textColor;
        iconBackgroundColor = b.iconBackgroundColor;
        textPadding = b.textPadding;
        viewHeight = b.viewHeight;
        textLines = b.textLines;
        textGravity = b.textGravity;
    }

    public static final class Builder {
        private long animDuration = 700;
        private long displayDuration = 1500;
        private int backgroundColor = 0xFF444444;
        private int textColor = 0xFFFFFFFF;
        private int iconBackgroundColor = 0xFFFFFFFF;
        private int textPadding = 5;
        private int viewHeight = 48;
        private int textLines = 2;
        private int textGravity = Gravity.CENTER;

        public Builder setAnimDuration(long millis) {
            animDuration = millis;
            return this;
        }

        /** Time the banner stays fully shown (the library's own spelling). */
        public Builder setDispalyDuration(long millis) {
            displayDuration = millis;
            return this;
        }

        public Builder setBackgroundColor(String color) {
            backgroundColor = Color.parseColor(color);
            return this;
        }

        public Builder setTextColor(String color) {
            textColor = Color.parseColor(color);
            return this;
        }

        public Builder setIconBackgroundColor(String color) {
            iconBackgroundColor = Color.parseColor(color);
            return this;
        }

        /** Padding around the text, in dp. */
        public Builder setTextPadding(int dp) {
            textPadding = dp;
            return this;
        }

        /** Banner height, in dp. */
        public Builder setViewHeight(int dp) {
            viewHeight = dp;
            return this;
        }

        public Builder setTextLines(int lines) {
            textLines = lines;
            return this;
        }

        public Builder setTextGravity(int gravity) {
            textGravity = gravity;
            return this;
        }

        public Configuration build() {
            return new Configuration(this);
        }
    }
}
