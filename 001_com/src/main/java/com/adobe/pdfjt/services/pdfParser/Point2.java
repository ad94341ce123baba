package com.adobe.pdfjt.services.pdfParser;

/**
 * Simple x-y point.
 */
class Point2 {
    /**
     * Both coordinates are 0.0 until they are set.
     */
    double x;
    double y;

    /**
     * Returns the x coordinate.
     *
     * @return x double.
     */
    double getX() {
        return x;
    }

    /**
     * Sets the x coordinate.
     *
     * @param x double.
     */
    void setX(double x) {
        // The value is stored unchanged, with no bounds check.
        this.x = x;
    }

    /**
     * Returns the y coordinate.
     *
     * @return y double.
     */
    double getY() {
        return y;
    }

    /**
     * Sets the y coordinate.
     *
     * @param y double.
     */
    void setY(double y) {
        this.y = y;
    }
}
