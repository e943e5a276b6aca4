package br.com.sylabex.components;

/**
 * A class for perfoming the Newton-Raphson root finding algorithm for real
 * valued functions of x. User should supply a FunctionOfX implementor that
 * concretizes the function for which a zero is to be found. Solve requires an
 * initial guess of the root plus a delta or step for the calculation. The
 * current version is somewhat simplistic. User should closely monitor
 * convergence results if a valid solution is to be found.
 *
 */
public class NewtonRoot {

    /**
     * The reasons that the algorithm terminated. One may succeed at solving the
       equation or fail for certain specific reasons. Upon entering a resolve
       request, the correct action can be taken.
     */
    public enum EndCondition {

        /**
         * Solution was directly hit.
         */
        DIRECT_HIT,
        /**
         * The interval collapsed for N iterations.
         */
        INTERVAL_COLLAPSED,
        /**
         * The solution was bracketed but then convergence fails.
         */
        CONVERGENCE_LOST,
        /**
         * Error result, the algorithm needs the number of iterations to be adjusted.
         */
        TOO_MANY_ITERATIONS,
        /**
         * Generally a solution will be found from a non-horizontal starting point.
         */
        RUNNING_HORIZONTAL,
        /**
         * Some problem in the function evaluation prevented a solution.
         */
        NOT_A_NUMBER
    }
    // make this the max number of iterations you will allow for finding a soln.
    private static final int MAX_POINTS = 100;
    // avoid numerical problems between x1 & x2 if deltaX is too small
    private static final double MINIMUM_DX = 1.0e-15;
    // return data
    private EndCondition status;
    private double x;
    private double y;
    private double interval;
    private int nPoints;

    /**
     * Empty constuctor
     */
    public NewtonRoot() {
    }

    /**
     * Solve uses the Newton-Raphson algorithm.
     *
     * @param func required, the FunctionOfX implementor to use.
     * @param xGuess required, initial guess as to the location of the x-intercept
     * @param deltaX user input of a step size. If smaller than the minimum,
     * the minimum step is used.
     * @return True if a solution was found
     */
    public boolean solve(FunctionOfX func, double xGuess, double deltaX) {
        // The clamp comes before abs, so any negative deltaX, e.g. -0.5, becomes the 1e-15
        // minimum.
        double dx = Math.max(deltaX, MINIMUM_DX);
        dx = Math.abs(dx);
        // insure that MAX_POINTS >= 20
        int maxPoints = Math.max(20, MAX_POINTS);
        maxPoints = Math.abs(maxPoints);
        double y1 = 0.0;
        double x2 = 0.0;
        double y2 = 0.0;
        double x1h1 = 0.0;
        double x1h2 = 0.0;
        double x1 = xGuess;
        // nPoints counts function evaluations, two per pass, so the 100-point limit allows about
        // 50 steps.
        nPoints = 0;
        while (true) {
            if (nPoints >= maxPoints) {
                interval = Math.abs(x1 - x1h1);
                x = x1;
                y = y1;
                status = EndCondition.TOO_MANY_ITERATIONS;
                return false;
            }
            // always allow a couple tries, too eager too soon
            if (nPoints >= 6 && x1 == x1h1) {
                // A repeated guess means the search did not move. nPoints >= 6 waits for three
                // passes, so x1h1 and x1h2 hold real guesses rather than their 0.0 start values.
                interval = 0.0;
                x = x1;
                y = y1;
                status = EndCondition.INTERVAL_COLLAPSED;
                return true;
            }
            // convergence lost
            if (nPoints >= 6 && Math.abs(x1 - x1h1) >= Math.abs(x1h1 - x1h2)) {
                // The last step was no shorter than the one before it, so the previous guess is
                // reported, with the previous step as the interval.
                interval = Math.abs(x1h1 - x1h2);
                x = x1h1;
                y = y1;
                status = EndCondition.CONVERGENCE_LOST;
                return true;
            }
            // calculate y1 & y2 using FunctionOfX implementor
            y1 = func.f(x1);
            nPoints++;
            // test if it's a valid number
            if (Double.isNaN(y1)) {
                // A NaN from either evaluation stops the search at once, and getX then gives the
                // point that produced it.
                interval = Double.NaN;
                x = x1;
                y = y1;
                status = EndCondition.NOT_A_NUMBER;
                return false;
            }
            // x1 landed exactly on a root
            if (nPoints >= 2 && y1 == 0.0) {
                // On the first pass nPoints is 1, so an exact root at xGuess is not reported here.
                // Later passes accept a y1 of exactly 0.
                interval = 0.0;
                x = x1;
                y = y1;
                status = EndCondition.DIRECT_HIT;
                return true;
            }
            // second point, a step away from x1, to estimate the slope
            if (x1 >= 0.0) {
                // The second point steps away from zero: dx is added for x1 >= 0 and subtracted
                // otherwise.
                x2 = x1 + dx;
            } else {
                x2 = x1 - dx;
            }
            y2 = func.f(x2);
            nPoints++;
            // test if it's a valid number
            if (Double.isNaN(y2)) {
                interval = Double.NaN;
                x = x2;
                y = y2;
                status = EndCondition.NOT_A_NUMBER;
                return false;
            }
            double dy = y2 - y1;
            // x2 landed exactly on a root
            if (nPoints >= 3 && y2 == 0.0) {
                interval = 0.0;
                x = x2;
                y = y2;
                status = EndCondition.DIRECT_HIT;
                return true;
            }
            // zero slope, no next guess can be computed
            if (dy == 0.0) {
                // interval reports the step over which y did not change.
                interval = dx;
                x = x1;
                y = y1;
                status = EndCondition.RUNNING_HORIZONTAL;
                return false;
            }
            // The history shifts before x1 is overwritten, because the convergence tests compare
            // x1 - x1h1 with x1h1 - x1h2.
            x1h2 = x1h1;
            x1h1 = x1;
            x1 = x1 - y2 * ((x2 - x1) / dy);
        }
    }

    /**
     * Reason the algorithm terminated.
     *
     * @return Status
     */
    public EndCondition getStatus() {
        return status;
    }

    /**
     * Approximated x-intercept location, the true solution if solve returned true.
     *
     * @return The x-intercept location of y=0 (if found)
     */
    public double getX() {
        return x;
    }

    /**
     * The value of y at x return by getX().
     *
     * @return The y value.
     */
    public double getY() {
        return y;
    }

    /**
     * xmax - xmin interval used in determining final convergance.
     *
     * @return xmax - xmin.
     */
    public double getInterval() {
        return interval;
    }

    /**
     * The number of sample points used. This could be used as a mesaure of how
     * fast the algorithm converged.
     *
     * @return the number of function evaluations used before the algorithm
     * ended.
     */
    public int getNPoints() {
        return nPoints;
    }
}
