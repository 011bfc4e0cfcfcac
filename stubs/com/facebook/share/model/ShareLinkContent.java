// Stand-in for the Facebook SDK's shared link (com.facebook.share.model.ShareLinkContent, 4.x API).
package com.facebook.share.model;

import android.net.Uri;

/**
 * The SDK's builder also takes a description, image URL, hashtag, people, place and ref; this stub
 * keeps only title, URL and quote.
 */
public class ShareLinkContent extends ShareContent {
    private final String contentTitle;
    private final Uri contentUrl;
    private final String quote;

    private ShareLinkContent(Builder builder) {
        contentTitle = builder.contentTitle;
        contentUrl = builder.contentUrl;
        quote = builder.quote;
    }

    public String getContentTitle() {
        return contentTitle;
    }

    public Uri getContentUrl() {
        return contentUrl;
    }

    public String getQuote() {
        return quote;
    }

    public static class Builder {
        private String contentTitle;
        private Uri contentUrl;
        private String quote;

        public Builder setContentTitle(String contentTitle) {
            this.contentTitle = contentTitle;
            return this;
        }

        public Builder setContentUrl(Uri contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        public Builder setQuote(String quote) {
            this.quote = quote;
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(this);
        }
    }
}
