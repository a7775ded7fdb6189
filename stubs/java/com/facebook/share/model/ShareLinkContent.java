/* Stand-in for the Facebook SDK's ShareLinkContent: the link, title, description and image of a share. */
package com.facebook.share.model;

import android.net.Uri;

public final class ShareLinkContent
{
    /**
     * There are no getters here, unlike the SDK's ShareLinkContent, which exposes getContentUrl.
     */
    private final String m_ContentTitle;
    private final String m_ContentDescription;
    private final Uri m_ContentUrl;
    private final Uri m_ImageUrl;

    private ShareLinkContent( Builder builder )
    {
        m_ContentTitle = builder.m_ContentTitle;
        m_ContentDescription = builder.m_ContentDescription;
        m_ContentUrl = builder.m_ContentUrl;
        m_ImageUrl = builder.m_ImageUrl;
    }

    public static final class Builder
    {
        private String m_ContentTitle;
        private String m_ContentDescription;
        private Uri m_ContentUrl;
        private Uri m_ImageUrl;

        public Builder setContentTitle( String title ) { m_ContentTitle = title; return this; }

        public Builder setContentDescription( String description ) { m_ContentDescription = description; return this; }

        public Builder setContentUrl( Uri url ) { m_ContentUrl = url; return this; }

        public Builder setImageUrl( Uri url ) { m_ImageUrl = url; return this; }

        public ShareLinkContent build()
        {
            return new ShareLinkContent( this );
        }
    }
}
