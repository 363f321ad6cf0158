package androidx.appcompat.widget;

import java.util.List;

/** R8 name of a downloadable-font request: the font provider, its package, the query and its certificates. */
public final class r_2 {
    public final String authority;
    public final String providerPackage;
    public final String query;
    public final List<List<byte[]>> certificates;

    public r_2(String authority, String providerPackage, String query, List<List<byte[]>> certificates) {
        this.authority = authority;
        this.providerPackage = providerPackage;
        this.query = query;
        this.certificates = certificates;
    }
}
