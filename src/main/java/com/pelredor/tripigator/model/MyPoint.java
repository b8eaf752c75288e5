/*
 * An immutable 2D point with Euclidean distance and equality on exact coordinates. The hash is
 * computed once in the constructor, since x and y are final.
 */
package com.pelredor.tripigator.model;

public class MyPoint {

    public final double x;
    public final double y;
    private final int hash;

    public MyPoint(double x, double y) {
        this.x = x;
        this.y = y;
        this.hash = Double.valueOf(x).hashCode() ^ Double.valueOf(y).hashCode();
    }

    public double distance(MyPoint that) {
        // For example, the distance from (0,0) to (3,4) is sqrt(9+16) = 5.
        return Math.sqrt((this.x - that.x) * (this.x - that.x) + (this.y - that.y) * (this.y - that.y));
    }

    @Override
    public boolean equals(Object o) {
        boolean res = false;
        if (o != null && this.getClass() == o.getClass()) {
            MyPoint that = (MyPoint) o;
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
