/*
 * Puts URLs into one form so that addresses differing only in the case of scheme and host, a
 * default port, trailing slashes, a fragment, repeated query pairs or listed tracking parameters
 * compare equal. normalizeUrl rebuilds the address from its parsed parts, and isSameUrl compares
 * two normalized strings. Input with no host, or input that throws while being parsed, comes back
 * unchanged.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.SetsKt;
import kotlin.collections.CollectionsKt;

import android.net.Uri;

import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

public abstract class UrlUtils {
    /**
     * Query parameter names removed during normalization, matched against the lowercased name.
     */
    public static final Set trackingParams = SetsKt.setOf(new String[]{"utm_source", "utm_medium", "utm_campaign", "utm_term", "utm_content", "fbclid", "gclid", "dclid", "msclkid", "yclid", "mc_eid", "mc_cid", "spm", "spm_id_from", "from_spmid", "from_spmid_from", "share_source", "share_medium", "share_from", "share_plat", "share_session_id", "share_tag", "share_token", "msource", "jump_pvid", "pvid", "session_id", "sid", "ref", "referer", "referrer", "ref_src", "ref_url", "_ga", "_gid", "_gl", "otemplate", "buvid", "buvid3", "buvid4", "buvid_field", "vd_source", "unique_k", "unique_k_column", "ts", "ts1", "ts2", "timestamp", "order", "porder", "from", "is_story_h5", "is_story_h5_url", "ma_source", "share_plat_id", "share_sweep_id", "spmid", "spmid_from", "_t", "_ts", "_timestamp", "nonce", "token", "csrf", "rnd", "random", "r", "cb", "callback"});

    // Lowercases scheme and host, drops default ports, trailing slashes and tracking parameters
    public static String normalizeUrl(String url) {
        Intrinsics.checkNotNullParameter(url, "url");
        // Blank input returns the empty string, so any two blank URLs compare as the same.
        if (StringsKt.isBlank(url)) {
            return "";
        }
        try {
            Uri parse = Uri.parse(url);
            String scheme = parse.getScheme();
            if (scheme == null) {
                scheme = "";
            }
            Locale root = Locale.ROOT;
            String lowerScheme = scheme.toLowerCase(root);
            Intrinsics.checkNotNullExpressionValue(lowerScheme, "this as java.lang.String).toLowerCase(Locale.ROOT)");
            String host = parse.getHost();
            if (host == null) {
                host = "";
            }
            String lowerHost = host.toLowerCase(root);
            Intrinsics.checkNotNullExpressionValue(lowerHost, "this as java.lang.String).toLowerCase(Locale.ROOT)");
            if (lowerHost.length() == 0) {
                // With no host, as in mailto: or a relative path, nothing is rebuilt and the input
                // is returned as given.
                return url;
            }
            String path = parse.getPath();
            if (path != null && path.length() != 0) {
                // trimEnd strips every trailing slash, so /a// becomes /a; the root path / is left
                // as is, and an empty path becomes /.
                if (!Intrinsics.areEqual(path, "/") && path.endsWith("/")) {
                    path = StringsKt.trimEnd(path, '/');
                }
            } else {
                path = "/";
            }
            String encodedQuery = parse.getEncodedQuery();
            if (encodedQuery == null) {
                encodedQuery = "";
            }
            // Blank pieces from && or a trailing & are dropped before filtering.
            Iterable split = StringsKt.split(encodedQuery, new char[]{'&'}, false, 0);
            ArrayList arrayList = new ArrayList();
            Iterator it = split.iterator();
            while (it.hasNext()) {
                Object next = it.next();
                if (!StringsKt.isBlank((String) next)) {
                    arrayList.add(next);
                }
            }
            ArrayList arrayList2 = new ArrayList();
            Iterator it2 = arrayList.iterator();
            while (it2.hasNext()) {
                Object next2 = it2.next();
                Set set = trackingParams;
                String param = (String) next2;
                // The name is the text before the first =, or the whole piece if it has none,
                // lowercased only for matching; kept pieces keep their original case and encoding.
                String paramName = StringsKt.substringBefore(param, '=', param).toLowerCase(Locale.ROOT);
                Intrinsics.checkNotNullExpressionValue(paramName, "this as java.lang.String).toLowerCase(Locale.ROOT)");
                if (!set.contains(paramName)) {
                    arrayList2.add(next2);
                }
            }
            // distinct drops exact repeats and keeps the first one. Order is otherwise kept, so
            // a=1&b=2 and b=2&a=1 stay different.
            Collection distinct = CollectionsKt.distinct(arrayList2);
            StringBuilder sb = new StringBuilder();
            sb.append(lowerScheme);
            sb.append("://");
            sb.append(lowerHost);
            // getPort is -1 when no port is given. Port 443 for https and port 80 for http are
            // left out; any other positive port is kept.
            int port = parse.getPort();
            if (port > 0 && (!Intrinsics.areEqual(lowerScheme, "https") || port != 443)) {
                if (Intrinsics.areEqual(lowerScheme, "http")) {
                    if (port != 80) {
                        sb.append(':');
                        sb.append(port);
                    }
                } else {
                    sb.append(':');
                    sb.append(port);
                }
            }
            sb.append(path);
            if (!distinct.isEmpty()) {
                sb.append('?');
                sb.append(CollectionsKt.joinToString(distinct, "&", "", "", -1, "...", null));
            }
            String normalized = sb.toString();
            Intrinsics.checkNotNullExpressionValue(normalized, "toString(...)");
            return normalized;
        } catch (Throwable th) {
            // Any exception while parsing or rebuilding falls back to the original string.
            return url;
        }
    }

    public static boolean isSameUrl(String a, String b) {
        Intrinsics.checkNotNullParameter(a, "a");
        Intrinsics.checkNotNullParameter(b, "b");
        return Intrinsics.areEqual(normalizeUrl(a), normalizeUrl(b));
    }
}
