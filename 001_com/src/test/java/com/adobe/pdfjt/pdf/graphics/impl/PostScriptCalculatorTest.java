/*
 * Builds a PostScriptCalculator over a token manager that reads a program string; run pushes the
 * inputs onto a PostScriptStack, evaluates, and pops the one result. A calculator is reused across
 * calls, so a failed evaluation must not spoil the next one.
 */
package com.adobe.pdfjt.pdf.graphics.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;

import java.io.StringReader;

import org.junit.jupiter.api.Test;

/**
 * Type 4 (PostScript calculator) function programs, run as FunctionCacheImpl runs them.
 */
class PostScriptCalculatorTest
{
    private static PostScriptCalculator calculator(String program)
    {
        // Line and column 1, 1 only set the positions that tokens report.
        return new PostScriptCalculator(new ExtendedPostScriptTokenManager(new SimpleCharStream(new StringReader(program), 1, 1)));
    }

    private static double run(PostScriptCalculator calculator, double... inputs) throws Exception
    {
        PostScriptStack<Double> stack = new PostScriptStack<Double>();
        for (double input : inputs)
        {
            // Inputs are pushed first to last, so the last one ends up on top.
            stack.push(input);
        }
        return calculator.evaluate(stack).pop().doubleValue();
    }

    @Test
    void trigonometryWorksInDegrees() throws Exception
    {
        // 90 is taken as degrees; sin of 90 radians would be about 0.894.
        assertEquals(1.0, run(calculator("{ sin }"), 90), 1e-9);
        assertEquals(-1.0, run(calculator("{ cos }"), 180), 1e-9);
        // num den atan: the angle of (den, num), 0 up to 360
        assertEquals(225.0, run(calculator("{ atan }"), -1, -1), 1e-9);
    }

    @Test
    void aFailedEvaluationLeavesTheNextOneRight() throws Exception
    {
        PostScriptCalculator reciprocal = calculator("{ 1 exch div }");
        // With 0 on the stack the program runs 1 0 div, a division by zero, which is reported as
        // PDFInvalidDocumentException.
        assertThrows(PDFInvalidDocumentException.class, () -> run(reciprocal, 0));
        // Then 4 gives 1 / 4; values left on the stack by the failed run would change what is
        // popped.
        assertEquals(0.25, run(reciprocal, 4), 1e-9);
    }
}
