/*
 * Six mutable long counters starting at zero, rendered by toString as one line with short Chinese
 * labels in declaration order.
 */
package app.pose;

public final class RoiStats {
    public long roiCount;
    public long enhancedCount;
    public long feature1Count;
    public long feature2Count;
    public long matchCount;
    public long unmatchedCount;

    public RoiStats() {
        this.roiCount = 0L;
        this.enhancedCount = 0L;
        this.feature1Count = 0L;
        this.feature2Count = 0L;
        this.matchCount = 0L;
        this.unmatchedCount = 0L;
    }

    /**
     * Each number follows its label with no space, and the two feature counts appear in
     * parentheses.
     */
    @Override
    public final String toString() {
        return "ROI" + this.roiCount + " 增强" + this.enhancedCount + " 特征1(" + this.feature1Count + ") 特征2(" + this.feature2Count + ") 匹配" + this.matchCount + " 单应" + this.unmatchedCount;
    }

}
