package com.pelredor.tripigator.model;

/**
 * An immutable 2D point with value equality, usable as a hash key.
 */
public class SimplePoint {

    public final double x;
    public final double y;
    private final int hash;

    public SimplePoint(double x, double y) {
        this.x = x;
        this.y = y;
        this.hash = Double.valueOf(x).hashCode() ^ Double.valueOf(y).hashCode();
    }

    /**
     * Euclidean distance, e.g. (0,0) to (3,4) gives 5.
     */
    public double distance(SimplePoint that) {
        return Math.sqrt((this.x - that.x) * (this.x - that.x) + (this.y - that.y) * (this.y - that.y));
    }

    @Override
    public boolean equals(Object o) {
        boolean res = false;
        if (o != null && this.getClass() == o.getClass()) {
            SimplePoint that = (SimplePoint) o;
            res = this.x == that.x && this.y == that.y;
        }
        return res;
    }

    @Override
    public int hashCode() {
        return this.hash;
    }

    @Override
    public String toString() {
        return String.format("(x=%f, y=%f)", x, y);
    }
}
