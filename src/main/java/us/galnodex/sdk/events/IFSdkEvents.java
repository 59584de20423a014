/*
 * Sends SDK events as broadcasts limited to this app, with all extra strings packed into one
 * array.
 */
package us.galnodex.sdk.events;

import android.content.Context;
import android.content.Intent;

/**
 * Broadcasts SDK events to this app, where IFEventsReceiver handles them.
 */
public class IFSdkEvents {

    public static void send(Context context, String action, String... extras) {
        Intent intent = new Intent(action);
        // Setting the package limits delivery to receivers inside this app.
        intent.setPackage(context.getPackageName());
        // The extras travel as one String[] under the key "extra"; with none given it is an empty
        // array, not null.
        intent.putExtra("extra", extras);
        context.sendBroadcast(intent);
    }
}
