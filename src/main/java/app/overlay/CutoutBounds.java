/*
 * Describes a cutout region as a circle flag plus four float edges. The edges are mutable while
 * the flag is fixed, and equality and hashing read all five, so an instance changed after being
 * put in a hash-based collection can no longer be found there.
 */
package app.overlay;

public final class CutoutBounds {
    public final boolean circle;
    public float left;
    public float top;
    public float right;
    public float bottom;

    public CutoutBounds(boolean circle, float left, float top, float right, float bottom) {
        this.circle = circle;
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CutoutBounds)) {
            return false;
        }
        CutoutBounds bounds = (CutoutBounds) obj;
        // Float.compare is used rather than ==, so two NaN edges count as equal and 0.0 differs
        // from -0.0, which keeps equality consistent with Float.hashCode.
        return this.circle == bounds.circle
                && Float.compare(this.left, bounds.left) == 0
                && Float.compare(this.top, bounds.top) == 0
                && Float.compare(this.right, bounds.right) == 0
                && Float.compare(this.bottom, bounds.bottom) == 0;
    }

    /**
     * Folds the flag (1 or 0) and the edges into a base-31 polynomial: the flag is weighted by
     * 31^4, left by 31^3, top by 31^2, right by 31 and bottom by 1. For example circle=true with
     * all edges 0.0 gives 923521.
     */
    public int hashCode() {
        int flag = this.circle ? 1 : 0;
        int i = flag;
        if (flag != 0) {
            i = 1;
        }
        return Float.hashCode(this.bottom) + (Float.hashCode(this.right)
                + (Float.hashCode(this.top)
                + (Float.hashCode(this.left) + i * 31) * 31)
                * 31
        )
                * 31;
    }

    public String toString() {
        boolean z = this.circle;
        float f = this.left;
        float f2 = this.top;
        float f3 = this.right;
        float f4 = this.bottom;
        StringBuilder sb = new StringBuilder("Cutout(circle=");
        sb.append(z);
        sb.append(", l=");
        sb.append(f);
        sb.append(", t=");
        sb.append(f2);
        sb.append(", r=");
        sb.append(f3);
        sb.append(", b=");
        sb.append(f4);
        sb.append(")");
        return sb.toString();
    }
}
