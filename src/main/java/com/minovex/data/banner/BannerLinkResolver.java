package com.minovex.data.banner;

import android.net.Uri;

public class BannerLinkResolver {

    public static BannerLink resolve(String link) throws BannerLinkResolveException {
        Uri uri = Uri.parse(link);
        String scheme = uri.getScheme();
        // A link with no scheme yields null here and is rejected the same way as a wrong scheme.
        if (scheme == null || !scheme.equals("pbn")) {
            throw new BannerLinkResolveException(link);
        }

        String authority = uri.getAuthority();
        if (authority == null) {
            throw new BannerLinkResolveException(link);
        }

        BannerLink result;

        switch (authority) {
            case "home":
                result = new BannerLink(BannerLink.Type.Home, null);
                break;
            case "category": {
                String categoryName = uri.getQueryParameter("category_key");
                result = new BannerLink(BannerLink.Type.Category, categoryName);
                break;
            }
            case "daily":
                result = new BannerLink(BannerLink.Type.Daily, null);
                break;
            case "myWork":
                result = new BannerLink(BannerLink.Type.MyWorks, null);
                break;
            case "purchase":
                result = new BannerLink(BannerLink.Type.PURCHASE, null);
                break;
            case "detail": {
                String imgId = uri.getQueryParameter("id");
                result = new BannerLink(BannerLink.Type.ImageDetail, imgId);
                break;
            }
            case "external_url": {
                String url = uri.getQueryParameter("url");
                result = new BannerLink(BannerLink.Type.ThirdUrl, url);
                break;
            }
            default:
                throw new BannerLinkResolveException(link);
        }
        return result;
    }


    /**
     * Unchecked because it extends IllegalArgumentException. It keeps the rejected link so that
     * callers can log it, as the remote loader does before skipping the banner.
     */
    public static class BannerLinkResolveException extends IllegalArgumentException {

        private String link;

        public BannerLinkResolveException(String link) {
            super("Unknown link " + link);
            this.link = link;
        }

        public String getLink() {
            return link;
        }
    }
}
