/*
 * Fits one cubic Bézier curve to the points list[offset..endOffset], keeping the first and last of
 * those points as the curve's end control points. fitSegment seeds each point's curve parameter
 * from normalized chord length. It then alternates a least-squares solve for the two inner control
 * points with a Newton step that moves each parameter toward the closest point on the curve, and
 * stops once the maximum deviation stops improving. The curve is cached in power-basis form and
 * rebuilt lazily whenever the coefficientsStale flag is set. Results are read back after the call
 * through getControlPoint and getMaxAngleError.
 */
package com.adobe.pdfjt.services.sanitization.impl;

import com.adobe.pdfjt.core.types.ASCoordinate;

import java.util.List;

class BezierFitter {
    /**
     * Largest angle, in radians within [0, π], between the data direction and the curve tangent.
     * It is written only when the last fit came within tolerance; otherwise it keeps its earlier
     * value.
     */
    private double maxAngleError;
    /**
     * Bézier control points P0..P3; P1 and P2 stay null until a least-squares solve has succeeded.
     */
    private ASCoordinate[] controlPoints;
    /**
     * Power-basis form of the curve, B(t) = origin - t*linearCoeff + t²*quadraticCoeff -
     * t³*cubicCoeff, derived from controlPoints by updateCoefficients.
     */
    private ASCoordinate origin;
    private ASCoordinate linearCoeff;
    private ASCoordinate quadraticCoeff;
    private ASCoordinate cubicCoeff;
    /**
     * Set whenever P1 or P2 change, so that the next pointAt, tangentAngle or reparameterize call
     * rebuilds the power-basis coefficients first.
     */
    private boolean coefficientsStale;

    BezierFitter() {
        this.controlPoints = new ASCoordinate[4];
    }

    /**
     * Fills chordLengths[0..segments] with cumulative distances along the points divided by the
     * total, so the parameters run from 0 to 1; for (0,0), (3,4), (6,8) they become 0, 0.5, 1. The
     * array must hold at least segments + 1 entries, and the unscaled total is returned.
     */
    private double computeChordLengths(int offset, int endOffset, double[] chordLengths, List<ASCoordinate> points) {
        chordLengths[0] = 0.0;
        int segments = endOffset - offset;

        for (int i = 1; i <= segments; ++i) {
            chordLengths[i] = chordLengths[i - 1] + points.get(i + offset).distanceTo(points.get(i + offset - 1));
        }

        double totalLength = chordLengths[segments] - chordLengths[0];

        for (int i = 1; i <= segments; ++i) {
            chordLengths[i] /= totalLength;
        }

        return totalLength;
    }

    /**
     * Returns the maximum deviation of the fitted curve from the points, truncated to two
     * decimals, and leaves the control points in the fitter. maxError serves both as the tolerance
     * in the stop test and as the bar for computing the angle error.
     */
    double fitSegment(int offset, int endOffset, List<ASCoordinate> points, double maxError, double maxAngleError) {
        this.controlPoints[0] = points.get(offset);
        this.controlPoints[3] = points.get(endOffset);
        int segments = endOffset - offset;
        double[] parameters = new double[segments + 1];
        this.computeChordLengths(offset, endOffset, parameters, points);
        double newError;
        double oldError;
        oldError = newError = Double.MAX_VALUE;
        // Stall threshold: with maxError 2.0, an iteration that still sits above 2.0 and cuts the
        // error by 0.02 or less ends the loop.
        double computeErrorEpsilon = maxError / 100.0;
        double[][] matx = new double[][]{new double[1], new double[1]};
        double[][] maty = new double[][]{new double[1], new double[1]};
        double[][] invMat = new double[][]{new double[2], new double[2]};
        double[][] solvx = new double[][]{new double[1], new double[1]};
        double[][] solvy = new double[][]{new double[1], new double[1]};
        double[][] outerProducts = new double[][]{new double[2], new double[2]};

        // At most 100 rounds of least-squares solve, error check and reparameterization.
        for (int i = 0; i < 100; ++i) {
            matx[0][0] = matx[1][0] = 0.0;
            maty[0][0] = maty[1][0] = 0.0;
            outerProducts[0][0] = outerProducts[1][0] = outerProducts[0][1] = outerProducts[1][1] = 0.0;

            // Builds the 2x2 normal equations for P1 and P2 with P0 and P3 held fixed. Every term
            // is the Bernstein product divided by 3 (B1² = 9(1-t)⁴t² is stored as 3(1-t)⁴t²), and
            // the right-hand side is divided by the same factor, so it cancels in the solution.
            for (int index = 0; index <= segments; ++index) {
                double one_t = 1.0 - parameters[index];
                double t = parameters[index];
                double one_t2 = one_t * one_t;
                double t2 = t * t;
                // Residual of the curve built from the end points alone (the P0 and P3 Bernstein
                // terms) against the data point; the inner control points must cancel it.
                ASCoordinate threeBernstein = new ASCoordinate(
                        one_t2 * one_t * this.controlPoints[0].x()
                                + t2 * t * this.controlPoints[3].x() - points.get(offset + index).x(),
                        one_t2 * one_t * this.controlPoints[0].y()
                                + t2 * t * this.controlPoints[3].y() - points.get(offset + index).y());
                outerProducts[0][0] += 3.0 * (one_t2 * one_t2) * t2;
                outerProducts[0][1] += 3.0 * (one_t * one_t2) * (t * t2);
                outerProducts[1][0] += 3.0 * (one_t * one_t2) * (t * t2);
                outerProducts[1][1] += 3.0 * one_t2 * (t2 * t2);
                matx[0][0] += -one_t2 * t * threeBernstein.x();
                matx[1][0] += -one_t * t2 * threeBernstein.x();
                maty[0][0] += -one_t2 * t * threeBernstein.y();
                maty[1][0] += -one_t * t2 * threeBernstein.y();
            }

            double det = outerProducts[0][0] * outerProducts[1][1] - outerProducts[1][0] * outerProducts[0][1];
            // A singular system, for example when every parameter is 0 or 1, has no solution, and
            // the error is then reported as Double.MAX_VALUE.
            if (det == 0.0) {
                newError = Double.MAX_VALUE;
                break;
            }

            solvx[0][0] = solvx[1][0] = solvy[0][0] = solvy[1][0] = invMat[0][0] =
                    invMat[1][0] = invMat[0][1] = invMat[1][1] = 0.0;
            // Inverts the 2x2 matrix by swapping the diagonal, negating the off-diagonal and
            // dividing everything by the determinant.
            invMat[0][0] = outerProducts[1][1] / det;
            invMat[0][1] = -outerProducts[1][0] / det;
            invMat[1][0] = -outerProducts[0][1] / det;
            invMat[1][1] = outerProducts[0][0] / det;
            solvx[0][0] = invMat[0][0] * matx[0][0] + invMat[0][1] * matx[1][0];
            solvx[1][0] = invMat[1][0] * matx[0][0] + invMat[1][1] * matx[1][0];
            solvy[0][0] = invMat[0][0] * maty[0][0] + invMat[0][1] * maty[1][0];
            solvy[1][0] = invMat[1][0] * maty[0][0] + invMat[1][1] * maty[1][0];

            this.controlPoints[1] = new ASCoordinate(solvx[0][0], solvy[0][0]);
            this.controlPoints[2] = new ASCoordinate(solvx[1][0], solvy[1][0]);
            this.coefficientsStale = true;

            newError = this.computeMaxError(offset, endOffset, points, parameters);
            // Stops when the error got worse, or when it is still above tolerance and improved by
            // no more than maxError/100. In both cases the control points from this round are
            // kept.
            if (newError > oldError || (newError > maxError && oldError - newError <= computeErrorEpsilon)) {
                break;
            }

            oldError = newError;
            // Stops once any interior parameter leaves [0, 1].
            if (!this.reparameterize(offset, endOffset, points, parameters)) {
                break;
            }
        }

        // Truncates toward zero to two decimals: 0.4567 becomes 45.67, then 45, then 0.45. When
        // the fit failed, Double.MAX_VALUE * 100 is infinite and the long cast saturates, giving
        // about 9.22e16.
        double finalError = (double) ((long) (newError * 100.0)) / 100.0;
        // The angle error is measured only for fits within tolerance, using the parameters from
        // the last round.
        if (finalError <= maxError) {
            this.computeMaxAngleError(offset, endOffset, points, parameters);
        }

        return finalError;
    }

    /**
     * Maximum distance between the curve and the points, using each point's current parameter.
     * Where two neighbouring parameters are more than 2/(segments + 1) apart (0.2 for 9 segments),
     * the curve midpoint is also checked against the line through those two points. This way a
     * bulge between sparse samples still counts.
     */
    private double computeMaxError(int offset, int endOffset, List<ASCoordinate> points, double[] params) {
        // Starts at -Double.MAX_VALUE; the first point's squared distance, which is at least zero,
        // replaces it.
        double maxSquaredError = -1.7976931348623157E308;
        int segments = endOffset - offset;
        double minGap = 2.0 / (segments + 1);

        for (int i = 0; i <= segments; ++i) {
            maxSquaredError = Math.max(maxSquaredError, this.pointAt(params[i]).distanceToSquare(points.get(offset + i)));
            if (i < segments && params[i + 1] > params[i] + minGap) {
                ASCoordinate midPoint = this.pointAt((params[i] + params[i + 1]) / 2.0);
                maxSquaredError = Math.max(maxSquaredError,
                        squaredHeight(points.get(offset + i), points.get(offset + i + 1), midPoint));
            }
        }

        return Math.sqrt(maxSquaredError);
    }

    /**
     * Refines each interior parameter t by Newton's method on the fifth-degree polynomial -(B(t) -
     * p)·B'(t)/3, whose root is where the curve comes closest to data point p. The end parameters
     * stay at 0 and 1. Returns false as soon as a parameter leaves [0, 1], leaving all later
     * parameters as they were.
     */
    private boolean reparameterize(int offset, int endOffset, List<ASCoordinate> points, double[] params) {
        this.updateCoefficients();
        double[] polynomialCoeffs = new double[6];
        // The t⁵, t⁴ and t³ coefficients depend only on the curve; the lower three depend on the
        // data point and are set per point below.
        polynomialCoeffs[5] = -dotProduct(this.cubicCoeff, this.cubicCoeff);
        polynomialCoeffs[4] = 5.0 * dotProduct(this.quadraticCoeff, this.cubicCoeff) / 3.0;
        polynomialCoeffs[3] = -4.0 * dotProduct(this.linearCoeff, this.cubicCoeff) / 3.0
                - 6.0 * dotProduct(this.quadraticCoeff, this.quadraticCoeff) / 9.0;

        for (int i = 1; i < params.length - 1; ++i) {
            // diff is origin - p, the constant term of B(t) - p.
            ASCoordinate diff = new ASCoordinate(this.origin.x() - points.get(i + offset).x(),
                    this.origin.y() - points.get(i + offset).y());
            polynomialCoeffs[2] = dotProduct(this.linearCoeff, this.quadraticCoeff)
                    + dotProduct(this.cubicCoeff, diff);
            polynomialCoeffs[1] = -2.0 * dotProduct(this.quadraticCoeff, diff) / 3.0
                    - dotProduct(this.linearCoeff, this.linearCoeff) / 3.0;
            polynomialCoeffs[0] = dotProduct(this.linearCoeff, diff) / 3.0;
            double t = params[i];

            // Newton iteration on the polynomial
            for (int iteration = 0; iteration < 20; ++iteration) {
                double evaluation = polynomialCoeffs[0];
                // derivative collects j*c_j*t^j, which is t times f'(t); the step below therefore
                // multiplies by t to get f(t)/f'(t).
                double derivative = 0.0;
                double power = 1.0;

                for (int j = 1; j < 6; ++j) {
                    power *= t;
                    double contribution = polynomialCoeffs[j] * power;
                    evaluation += contribution;
                    derivative += j * contribution;
                }

                double delta = evaluation * t / derivative;
                t -= delta;
                // Converges once the step is within 1e-7, or gives up after 20 steps.
                if (delta >= -1.0E-7 && delta <= 1.0E-7) {
                    break;
                }
            }

            params[i] = t;
            if (params[i] < 0.0 || params[i] > 1.0) {
                return false;
            }
        }

        return true;
    }

    /**
     * Recomputes the power-basis coefficients from P0..P3, but only when flagged: linearCoeff =
     * 3(P0 - P1), quadraticCoeff = 3(P0 - 2P1 + P2), cubicCoeff = P0 - 3P1 + 3P2 - P3.
     */
    private void updateCoefficients() {
        if (this.coefficientsStale) {
            this.origin = this.controlPoints[0];
            this.linearCoeff = new ASCoordinate(3.0 * (this.controlPoints[0].x() - this.controlPoints[1].x()),
                    3.0 * (this.controlPoints[0].y() - this.controlPoints[1].y()));
            this.quadraticCoeff = new ASCoordinate(
                    3.0 * (this.controlPoints[0].x() - this.controlPoints[1].x()
                            - (this.controlPoints[1].x() - this.controlPoints[2].x())),
                    3.0 * (this.controlPoints[0].y() - this.controlPoints[1].y()
                            - (this.controlPoints[1].y() - this.controlPoints[2].y())));
            this.cubicCoeff = new ASCoordinate(
                    this.controlPoints[0].x() - this.controlPoints[1].x()
                            - 2.0 * (this.controlPoints[1].x() - this.controlPoints[2].x())
                            + (this.controlPoints[2].x() - this.controlPoints[3].x()),
                    this.controlPoints[0].y() - this.controlPoints[1].y()
                            - 2.0 * (this.controlPoints[1].y() - this.controlPoints[2].y())
                            + (this.controlPoints[2].y() - this.controlPoints[3].y()));
            this.coefficientsStale = false;
        }
    }

    /**
     * Compares the direction of the point sequence with the curve tangent at each point's
     * parameter. The first and last points use the adjacent chord, and interior points use the
     * chord from the previous point to the next. acos(cos(d)) folds a difference into [0, π], so
     * -10° against 10° gives 20°, and a difference of 3π/2 gives π/2. Needs at least two points.
     */
    private double computeMaxAngleError(int offset, int endOffset, List<ASCoordinate> points, double[] parameters) {
        this.maxAngleError = 0.0;
        double incominglAngle = Math.atan2(points.get(offset + 1).y() - points.get(offset).y(),
                points.get(offset + 1).x() - points.get(offset).x());
        this.normalizeAngle(incominglAngle);
        double outgoingAngle = this.tangentAngle(parameters[0]);
        this.normalizeAngle(outgoingAngle);
        double error = Math.acos(Math.cos(incominglAngle - outgoingAngle));
        this.maxAngleError = Math.max(this.maxAngleError, error);

        for (int i = offset + 1; i < endOffset; ++i) {
            incominglAngle = Math.atan2(points.get(i + 1).y() - points.get(i - 1).y(),
                    points.get(i + 1).x() - points.get(i - 1).x());
            this.normalizeAngle(incominglAngle);
            outgoingAngle = this.tangentAngle(parameters[i - offset]);
            this.normalizeAngle(outgoingAngle);
            error = Math.acos(Math.cos(incominglAngle - outgoingAngle));
            this.maxAngleError = Math.max(this.maxAngleError, error);
        }

        incominglAngle = Math.atan2(points.get(endOffset).y() - points.get(endOffset - 1).y(),
                points.get(endOffset).x() - points.get(endOffset - 1).x());
        this.normalizeAngle(incominglAngle);
        outgoingAngle = this.tangentAngle(parameters[endOffset - offset]);
        this.normalizeAngle(outgoingAngle);
        error = Math.acos(Math.cos(incominglAngle - outgoingAngle));
        this.maxAngleError = Math.max(this.maxAngleError, error);
        return this.maxAngleError;
    }

    /**
     * Direction of B'(t) = -linearCoeff + 2t*quadraticCoeff - 3t²*cubicCoeff, as an atan2 angle in
     * (-π, π].
     */
    private double tangentAngle(double t) {
        this.updateCoefficients();
        double xComp = -this.linearCoeff.x() + 2.0 * t * this.quadraticCoeff.x() - 3.0 * t * t * this.cubicCoeff.x();
        double yComp = -this.linearCoeff.y() + 2.0 * t * this.quadraticCoeff.y() - 3.0 * t * t * this.cubicCoeff.y();
        return Math.atan2(yComp, xComp);
    }

    /**
     * Adds or subtracts 2π until theta lies in [0, 2π]; -π/2 becomes 3π/2.
     */
    private double normalizeAngle(double theta) {
        while (theta < 0.0) {
            theta += 6.283185307179586;
        }

        while (theta > 6.283185307179586) {
            theta -= 6.283185307179586;
        }

        return theta;
    }

    /**
     * Evaluates the curve at t from the cached power-basis coefficients; t = 0 gives P0 and t = 1
     * gives P3.
     */
    private ASCoordinate pointAt(double t) {
        this.updateCoefficients();
        return new ASCoordinate(this.origin.x() - t * this.linearCoeff.x() + t * t * this.quadraticCoeff.x()
                - t * t * t * this.cubicCoeff.x(), this.origin.y() - t * this.linearCoeff.y()
                + t * t * this.quadraticCoeff.y() - t * t * t * this.cubicCoeff.y());
    }

    /**
     * Squared distance from c to the line through a and b. Heron's formula gives the squared
     * triangle area, and height = 2 * area / |ab|.
     */
    private static double squaredHeight(ASCoordinate a, ASCoordinate b, ASCoordinate c) {
        double ac = a.distanceTo(c);
        double bc = b.distanceTo(c);
        double ab = a.distanceTo(b);
        double semiPerimeter = (ac + bc + ab) / 2.0;
        double heronSquared = semiPerimeter * (semiPerimeter - ac) * (semiPerimeter - bc) * (semiPerimeter - ab);
        return 4.0 * heronSquared / (ab * ab);
    }

    private static double dotProduct(ASCoordinate cu1, ASCoordinate cu2) {
        return cu1.x() * cu2.x() + cu1.y() * cu2.y();
    }

    double getMaxAngleError() {
        return this.maxAngleError;
    }

    /**
     * Index 0 to 3; entries 0 and 3 are the end points from the last fitSegment call.
     */
    ASCoordinate getControlPoint(int index) {
        return this.controlPoints[index];
    }
}
