/*
 * Stand-in for AndroidX's FontRequest (AndroidX is not served here): a downloadable-font request,
 * the font provider, its package, the query and its certificates.
 */

package androidx.core.provider;

import java.util.List;

public final class FontRequest {
    public final String authority;
    public final String providerPackage;
    public final String query;
    public final List<List<byte[]>> certificates;

    public FontRequest(String authority, String providerPackage, String query, List<List<byte[]>> certificates) {
        this.authority = authority;
        this.providerPackage = providerPackage;
        this.query = query;
        this.certificates = certificates;
    }
}
