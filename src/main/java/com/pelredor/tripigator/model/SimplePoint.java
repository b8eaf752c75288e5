/*
 * Adds no state or behaviour to MyPoint; both coordinates go straight to its constructor.
 */
package com.pelredor.tripigator.model;

/**
 * The point type of the map's curve helpers: the same immutable value as MyPoint. MyPoint's
 * equals matches the exact class, so a SimplePoint equals only another SimplePoint.
 */
public class SimplePoint extends MyPoint {

    public SimplePoint(double x, double y) {
        super(x, y);
    }
}
