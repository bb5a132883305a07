package com.minovex.restful.net;

import com.minovex.library.base.GsonUtil;
import com.minovex.restful.bean.LoginRequest;
import com.minovex.restful.bean.sync.PaintSummaryDraft;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Builds every request sent to the content server. Each method takes the server base (scheme,
 * host and optional path, e.g. ColorImageRepo.baseUrl) and appends the endpoint path.
 * <p>
 * The paint list requests end in "paints" with their paging in a JSON body, so
 * RequestCounterListener (which matches the URL end) counts them. The sign-in URL ends in
 * "sign_in", the only URL whose cookies HttpClientFactory keeps.
 */
public final class RequestBuilder
{
    public static final String PATH_CATEGORIES = "paint/v1/paintCategory";
    public static final String PATH_PAINTS     = "paint/v1/paints";
    public static final String PATH_PAINT      = "paint/v1/paint";
    public static final String PATH_BONUS_LINK = "paint/v1/bonus/link";
    public static final String PATH_BONUS_DAY  = "paint/v1/bonus/daily";
    public static final String PATH_NEWS       = "paint/v1/news";
    public static final String PATH_PACKS      = "paint/v1/pack/list";
    public static final String PATH_BANNER     = "paint/v1/operation/banner";
    public static final String PATH_USER_CHECK = "paint/v1/user/check";
    public static final String PATH_SIGN_IN    = "paint/v1/user/sign_in";
    public static final String PATH_SIGN_OUT   = "paint/v1/user/sign_out";
    public static final String PATH_SYNC       = "paint/v1/user/sync";
    public static final String PATH_UPLOAD_URL = "paint/v1/user/uploadUrl";

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private RequestBuilder() {
    }

    /**
     * GET one picture's detail; the server answers with the picture or with null data and a
     * non-zero code when it no longer exists.
     */
    public static Request buildImgDetail(String baseUrl, String id) {
        HttpUrl url = url(baseUrl, PATH_PAINT).newBuilder().addPathSegment(id).build();
        return new Request.Builder().url(url).get().build();
    }

    /**
     * GET the category list.
     */
    public static Request buildCategoryListRequest(String baseUrl) {
        return new Request.Builder().url(url(baseUrl, PATH_CATEGORIES)).get().build();
    }

    /**
     * Paints of one category, offset counted in pictures. Never asks for test paints.
     */
    public static Request buildCategoryPaintsRequest(String baseUrl, String categoryId, int limit,
                                                     int offset) {
        return paints(baseUrl, categoryId, limit, offset, false);
    }

    /**
     * Paints listed under key (a category id or query key). page is a page index: the request
     * starts at picture page * limit. firstPage also asks for the server's test paints.
     */
    public static Request build(String baseUrl, String key, int limit, int page, boolean firstPage) {
        return paints(baseUrl, key, limit, page * limit, firstPage);
    }

    private static Request paints(String baseUrl, String key, int limit, int offset, boolean firstPage) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("key", key);
        body.put("limit", limit);
        body.put("offset", offset);
        body.put("firstPage", firstPage);
        return post(url(baseUrl, PATH_PAINTS), GsonUtil.toJson(body));
    }

    /**
     * GET the bonus pictures behind a share/claim link.
     */
    public static Request buildRemoteBonus(String baseUrl, String linkId) {
        HttpUrl url = url(baseUrl, PATH_BONUS_LINK).newBuilder().addPathSegment(linkId).build();
        return new Request.Builder().url(url).get().build();
    }

    /**
     * GET the daily bonus picture.
     */
    public static Request buildRemoteBonusImage(String baseUrl) {
        return new Request.Builder().url(url(baseUrl, PATH_BONUS_DAY)).get().build();
    }

    /**
     * GET the news list; an empty id asks for the default list. The answer carries an Etag.
     */
    public static Request buildNews(String baseUrl, String id) {
        HttpUrl.Builder builder = url(baseUrl, PATH_NEWS).newBuilder();
        if (id != null && id.length() > 0) {
            builder.addQueryParameter("id", id);
        }
        return new Request.Builder().url(builder.build()).get().build();
    }

    public static Request buildPackList(String baseUrl) {
        return new Request.Builder().url(url(baseUrl, PATH_PACKS)).get().build();
    }

    public static Request bannerRequest(String baseUrl) {
        return new Request.Builder().url(url(baseUrl, PATH_BANNER)).get().build();
    }

    /**
     * GET the signed-in user's state. Only the HTTP code matters: 2xx valid, 401 expired.
     */
    public static Request buildRequest(String baseUrl) {
        return new Request.Builder().url(url(baseUrl, PATH_USER_CHECK)).get().build();
    }

    /**
     * POST the login body as JSON. The URL ends in "sign_in", so the session cookie is kept.
     */
    public static Request buildLoginRequest(String baseUrl, LoginRequest request) {
        return post(url(baseUrl, PATH_SIGN_IN), GsonUtil.toJson(request));
    }

    /**
     * GET the user's synced data (needs the session cookie).
     */
    public static Request buildSyncRequest(String baseUrl) {
        return new Request.Builder().url(url(baseUrl, PATH_SYNC)).get().build();
    }

    /**
     * POST the signed-in user's changed data (needs the session cookie).
     */
    public static Request buildSyncUpRequest(String baseUrl, PaintSummaryDraft draft) {
        return post(url(baseUrl, PATH_SYNC), GsonUtil.toJson(draft));
    }

    /**
     * GET where to PUT a file of the signed-in user (UploadUrlResponse; needs the session cookie).
     */
    public static Request buildUploadUrlRequest(String baseUrl) {
        return new Request.Builder().url(url(baseUrl, PATH_UPLOAD_URL)).get().build();
    }

    public static Request buildLogoutRequest(String baseUrl) {
        return post(url(baseUrl, PATH_SIGN_OUT), "{}");
    }

    private static Request post(HttpUrl url, String json) {
        return new Request.Builder().url(url).post(RequestBody.create(json, JSON)).build();
    }

    /**
     * base + "/" + path; a trailing '/' on the base is not doubled. Throws
     * IllegalArgumentException when the base is not an http(s) URL.
     */
    static HttpUrl url(String baseUrl, String path) {
        String base = baseUrl == null ? "" : baseUrl;
        while (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        return HttpUrl.get(base).newBuilder().addPathSegments(path).build();
    }
}
