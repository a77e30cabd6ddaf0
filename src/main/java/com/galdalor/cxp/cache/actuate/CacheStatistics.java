/*
 * Holds one cache's entry count and its hit and miss ratios as an immutable value. The ratios are
 * null when the cache has not yet served a request.
 */
package com.galdalor.cxp.cache.actuate;

class CacheStatistics {
    private final Long size;
    private final Double hitRatio;
    private final Double missRatio;

    CacheStatistics(Long size,
        Double hitRatio,
        Double missRatio) {
        this.size = size;
        this.hitRatio = hitRatio;
        this.missRatio = missRatio;
    }

    public Long getSize() {
        return size;
    }

    public Double getHitRatio() {
        return hitRatio;
    }

    public Double getMissRatio() {
        return missRatio;
    }
}
