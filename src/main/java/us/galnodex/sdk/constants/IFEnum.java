/*
 * Names the account and pay channels and maps them to the text that the server and stored data
 * use; platformChannel is filled once in the static block.
 */
package us.galnodex.sdk.constants;

import java.util.EnumMap;
import java.util.Map;

public class IFEnum {

    public enum AccountChannel {
        FACEBOOK, OTHER
    }

    public enum PlatformChannel {
        GOOLE_PLAY, OTHER
    }

    /**
     * Pay channel ids as the server sends them.
     */
    public static final Map<PlatformChannel, String> platformChannel = new EnumMap<>(PlatformChannel.class);

    static {
        // Example: platformChannel.get(PlatformChannel.OTHER) gives "2".
        platformChannel.put(PlatformChannel.GOOLE_PLAY, "1");
        platformChannel.put(PlatformChannel.OTHER, "2");
    }

    /**
     * Maps the stored channel text ("fb" for Facebook) to its enum; unknown text gives OTHER,
     * never null.
     */
    public static AccountChannel getChannelEnum(String channel) {
        // The literal comes first in "fb".equals, so a null channel gives OTHER instead of
        // throwing.
        return "fb".equals(channel) ? AccountChannel.FACEBOOK : AccountChannel.OTHER;
    }
}
