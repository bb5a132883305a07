/*
 * Wraps an OkHttp Cookie, which is not Serializable, so it can pass through Java object
 * serialization. writeObject writes the cookie's fields in a fixed order, and readObject reads
 * them back in the same order into a new Cookie. The wrapped cookie is transient, so it is null
 * after deserialization. getCookies returns the decoded cookie when there is one and the wrapped
 * cookie otherwise, which covers both a fresh wrapper and one that was read back.
 */
package com.minovex.restful.net;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import okhttp3.Cookie;

class SerializableHttpCookies implements Serializable
{
    private final transient Cookie cookie;

    private transient Cookie decodedCookie;

    SerializableHttpCookies(Cookie cookie) {
        this.cookie = cookie;
    }

    Cookie getCookies() {
        Cookie bestCookie = cookie;
        if (decodedCookie != null) {
            bestCookie = decodedCookie;
        }

        return bestCookie;
    }


    /**
     * The field order here is the stored format: readObject must read the same types in the same
     * order, or every field after a mismatch decodes wrongly.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeObject(cookie.name());
        out.writeObject(cookie.value());
        out.writeLong(cookie.expiresAt());
        out.writeObject(cookie.domain());
        out.writeObject(cookie.path());
        out.writeBoolean(cookie.secure());
        out.writeBoolean(cookie.httpOnly());
        out.writeBoolean(cookie.hostOnly());
        out.writeBoolean(cookie.persistent());
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        String name = (String) in.readObject();
        String value = (String) in.readObject();
        long expiresAt = in.readLong();
        String domain = (String) in.readObject();
        String path = (String) in.readObject();
        boolean secure = in.readBoolean();
        boolean httpOnly = in.readBoolean();
        boolean hostOnly = in.readBoolean();
        // persistent flag is read but not used
        in.readBoolean();

        // The persistent flag is not passed on; Cookie.Builder marks a cookie persistent once
        // expiresAt is set, so the flag follows from the restored expiry.
        Cookie.Builder builder = new Cookie.Builder()
                .name(name)
                .value(value)
                .expiresAt(expiresAt);
        // hostOnly selects hostOnlyDomain, so the rebuilt cookie matches only that exact host, as
        // the original did.
        builder = hostOnly ? builder.hostOnlyDomain(domain) : builder.domain(domain);
        builder = builder.path(path);
        builder = secure ? builder.secure() : builder;
        builder = httpOnly ? builder.httpOnly() : builder;
        // Stored only in decodedCookie, because the final cookie field cannot be assigned outside
        // the constructor.
        decodedCookie = builder.build();
    }
}
