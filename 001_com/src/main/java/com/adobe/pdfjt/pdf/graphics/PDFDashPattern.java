package com.adobe.pdfjt.pdf.graphics;

/**
 * When using solid lines, the dash's array is an empty array. When using
 * dashed lines, the array will contain numbers specifying the length of the
 * dashes and lengths for the gaps between them. Length values for dashes or
 * gaps will alternate in the dashes array. So, for example, if you're going to
 * use 4-point dashes with 2-point spaces between them, the array would be
 * {4.0, 2.0}.
 */
public class PDFDashPattern
{
    /**
     * Default constructor. Creates an empty dash pattern. Usually used to
     * create a non-dashed pattern.
     */

    public PDFDashPattern()
    {
        // Intentionally empty
    }

    /**
     * Constructs a <code>PDFDashPattern</code> object which then can be used
     * to set the corresponding dash pattern for stroking.
     * 
     * @param pDashesPattern
     *            Pattern for the dashes.
     * @param pPhase
     *            Value for phase.
     */

    public PDFDashPattern(final double[] pDashesPattern, final int pPhase)
    {
        // The caller's array is stored as is, not copied, so later changes to it alter this
        // pattern. A null array is accepted; toString then prints empty brackets.
        pattern = pDashesPattern;
        phase = pPhase;
    }

    /**
     * Copy constructor.
     */

    public PDFDashPattern(final PDFDashPattern pDP)
    {
        // The copy shares the source's dash array; only the phase is an independent value.
        setPattern(pDP.getPattern());
        setPhase(pDP.getPhase());
    }

    /**
     * Returns a string representation of the object.
     * 
     * @return A string representation of the object.
     */

    @Override
    public String toString()
    {
        // For phase 0 and pattern {4.0, 2.0} this yields "phase = 0; pattern = [ 4.0 2.0 ]".
        final StringBuilder sb = new StringBuilder();
        sb.append("phase = ").append(String.valueOf(phase)).append("; ");
        sb.append("pattern = [ ");

        if(pattern != null) {
            for(int i = 0; i < pattern.length; i++) {
                sb.append(String.valueOf(pattern[i]+" "));
            }
        }

        sb.append("]");
        return sb.toString();
    }

    /**
     * Obtains values for the respective dash pattern.
     * 
     * @return A double array with values for the dashes.
     */

    public double[] getPattern()
    {
        // Returns the stored array itself, so writing into it changes this pattern. It is empty
        // after the default constructor and may be null if null was passed in.
        return pattern;
    }

    /**
     * Adjusts values for the dashes.
     * 
     * @param pDashPattern
     *            Values for the pattern.
     */

    private void setPattern(final double[] pDashPattern)
    {
        pattern = pDashPattern;
    }

    /**
     * Obtains the value for the phase.
     * 
     * @return An <code>int</code> with the corresponding phase.
     */

    public int getPhase()
    {
        return phase;
    }

    /**
     * Sets the phase. The value is the distance into the dash pattern at which
     * to start the dash.
     * 
     * @param pPhase
     *            New value for the phase.
     */

    private void setPhase(final int pPhase)
    {
        phase = pPhase;
    }

    /**
     * Contains values that determine the dash pattern.
     */
    private double[] pattern = new double[0];

    /**
     * Specifies the phase.
     */
    private int phase = 0;
}
