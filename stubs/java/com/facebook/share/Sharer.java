/* Stand-in for the Facebook SDK's Sharer (not served by any registry): only the share Result. */
package com.facebook.share;

public interface Sharer {

    public static final class Result {
        private final String postId;

        public Result(String postId) {
            this.postId = postId;
        }

        /** The id of the created post; null when the share result carried none. */
        public String getPostId() {
            return postId;
        }
    }
}
