/* Stand-in for NiftyNotification's Effects (not served by any registry): how the banner enters. */
package com.gitonway.lee.niftynotification.lib;

/**
 * The library's Effects also has other entries, such as flip and jelly; this stub keeps only
 * slideIn.
 */
public enum Effects {
    /** Slides down from above the top edge. */
    slideIn
}
