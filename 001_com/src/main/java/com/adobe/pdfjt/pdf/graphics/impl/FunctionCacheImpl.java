/*
 * Evaluates a PDF function object. The constructor reads Domain, Range and each type's entries
 * once, builds evaluators for a stitching function's sub-functions, and compiles a calculator
 * program into a PostScriptCalculator. apply clips the inputs to the Domain, dispatches on the
 * type, clips the outputs to the Range, and stores the result in an access-ordered map capped at
 * MAX_CACHED entries. The cache map and the calculator are each guarded by synchronized blocks,
 * while the per-type fields are written only during construction.
 */
package com.adobe.pdfjt.pdf.graphics.impl;

import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosStream;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFRuntimeException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.graphics.PDFFunction;
import com.adobe.pdfjt.pdf.graphics.PDFFunctionsArray;

import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An evaluator of a PDF function, built once from the function's dictionary (and stream) and
 * then applied many times: type 0 (sampled, multilinear interpolation), 2 (exponential), 3
 * (stitching) and 4 (PostScript calculator). Inputs are clipped to the Domain and outputs to the
 * Range; results are kept for recently seen inputs.
 */
public class FunctionCacheImpl
{
    /**
     * Upper bound on cached input vectors; beyond it the least recently used entry is dropped.
     */
    private static final int MAX_CACHED = 4096;

    private final int type;
    private final double[] domain;
    private final double[] range;

    // type 0
    private int[] size;
    private int bitsPerSample;
    private double[] encode;
    private double[] decode;
    private byte[] samples;

    // type 2
    private double[] c0;
    private double[] c1;
    private double exponent;

    // type 3
    private FunctionCacheImpl[] functions;
    private double[] bounds;

    // type 4
    private PostScriptCalculator calculator;

    /**
     * The true flag sets access order, so even get moves an entry to the end; that is why reads
     * are synchronized too, and removeEldestEntry then evicts the least recently used entry.
     */
    private final Map<ValueKey, double[]> results = new LinkedHashMap<ValueKey, double[]>(64, 0.75f, true)
    {
        private static final long serialVersionUID = 1L;

        @Override
        protected boolean removeEldestEntry(Map.Entry<ValueKey, double[]> eldest)
        {
            // Checked after each put, so the map never holds more than MAX_CACHED entries.
            return size() > MAX_CACHED;
        }
    };

    public FunctionCacheImpl(PDFFunction function)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        CosDictionary dict = function.getCosDictionary();
        this.type = function.getFunctionType();
        // Domain is a flat array of min/max pairs, so its length / 2 gives the input count m.
        this.domain = doubles(dict, ASName.k_Domain);
        if (this.domain == null)
        {
            throw new PDFInvalidDocumentException("Required Domain Entry is missing.");
        }
        // Range stays null when absent; type 0 rejects that, and the other types clip outputs only
        // when Range is present.
        this.range = doubles(dict, ASName.k_Range);
        int m = this.domain.length / 2;
        switch (this.type)
        {
        case PDFFunction.FUNCTION_TYPE0:
            initSampled(dict, function, m);
            break;
        case PDFFunction.FUNCTION_TYPE2:
            // A missing C0 or C1 falls back to the single-output values 0 and 1, giving y = x^N.
            this.c0 = doubles(dict, ASName.create("C0"));
            this.c1 = doubles(dict, ASName.create("C1"));
            if (this.c0 == null)
            {
                this.c0 = new double[] { 0.0 };
            }
            if (this.c1 == null)
            {
                this.c1 = new double[] { 1.0 };
            }
            Double n = dict.getDouble(ASName.k_N);
            // N defaults to 1, a linear ramp.
            this.exponent = n == null ? 1.0 : n.doubleValue();
            break;
        case PDFFunction.FUNCTION_TYPE3:
            initStitching(dict);
            break;
        case PDFFunction.FUNCTION_TYPE4:
            initCalculator(function);
            break;
        default:
            // Unknown types are rejected here, so apply's default branch only ever sees type 4.
            throw new PDFInvalidDocumentException("Unknown function type " + this.type);
        }
    }

    private static double[] doubles(CosDictionary dict, ASName key)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        Object value = dict.get(key);
        // Any non-array value, including a missing key, reads as absent.
        return value instanceof CosArray ? ((CosArray)value).getArrayDouble() : null;
    }

    private static byte[] streamBytes(PDFFunction function)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Types 0 and 4 keep their data in the stream body, so a plain dictionary cannot be one of
        // them.
        if (!(function.getCosObject() instanceof CosStream))
        {
            throw new PDFInvalidDocumentException("Function of type " + function.getFunctionType()
                + " must be a stream");
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ((CosStream)function.getCosObject()).copyStream(bytes, false);
        return bytes.toByteArray();
    }

    private void initSampled(CosDictionary dict, PDFFunction function, int m)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        if (this.range == null)
        {
            throw new PDFInvalidDocumentException("Required Range Entry is missing.");
        }
        // Size gives the number of samples along each input dimension.
        CosArray sizeArray = (CosArray)dict.get(ASName.k_Size);
        this.size = sizeArray.getArrayInt();
        this.bitsPerSample = dict.getInt(ASName.k_BitsPerSample).intValue();
        this.encode = doubles(dict, ASName.k_Encode);
        // The default Encode maps each input's Domain onto sample indices 0..Size[i]-1; e.g. Size
        // 5 gives the pair 0 4.
        if (this.encode == null)
        {
            this.encode = new double[2 * m];
            for (int i = 0; i < m; i++)
            {
                this.encode[2 * i + 1] = this.size[i] - 1;
            }
        }
        this.decode = doubles(dict, ASName.k_Decode);
        if (this.decode == null)
        {
            // Decode defaults to Range and shares the same array.
            this.decode = this.range;
        }
        // The raw sample bytes are read once and kept for every evaluation.
        this.samples = streamBytes(function);
    }

    private void initStitching(CosDictionary dict)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        PDFFunctionsArray array = PDFFunctionsArray.getInstance(dict.get(ASName.k_Functions));
        // Each sub-function gets its own evaluator, and so its own cache.
        this.functions = new FunctionCacheImpl[array.size()];
        for (int i = 0; i < this.functions.length; i++)
        {
            this.functions[i] = new FunctionCacheImpl(array.get(i));
        }
        this.bounds = doubles(dict, ASName.k_Bounds);
        if (this.bounds == null)
        {
            // Without Bounds there is a single sub-domain covering the whole Domain.
            this.bounds = new double[0];
        }
        this.encode = doubles(dict, ASName.k_Encode);
        if (this.encode == null)
        {
            // The default Encode maps each sub-domain onto 0..1 for its function.
            this.encode = new double[2 * this.functions.length];
            for (int i = 0; i < this.functions.length; i++)
            {
                this.encode[2 * i + 1] = 1.0;
            }
        }
    }

    private void initCalculator(PDFFunction function)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // ISO-8859-1 maps each byte to exactly one char, so the program text matches the stream
        // byte for byte.
        String program = new String(streamBytes(function), StandardCharsets.ISO_8859_1);
        SimpleCharStream chars = new SimpleCharStream(new StringReader(program), 1, 1);
        // The manager keeps the first token so the same compiled program can run again on every
        // call.
        this.calculator = new PostScriptCalculator(new ExtendedPostScriptTokenManager(chars));
    }

    /**
     * The function's outputs for the inputs.
     */
    public double[] apply(double[] input)
    {
        // The caller's array serves only for lookup; the key that is stored later wraps a clone,
        // so changing the input afterwards does not alter cached entries.
        ValueKey key = new ValueKey(input);
        double[] cached;
        synchronized (this.results)
        {
            cached = this.results.get(key);
        }
        if (cached != null)
        {
            // A copy is returned so callers cannot modify the cached result.
            return cached.clone();
        }
        double[] x = new double[this.domain.length / 2];
        for (int i = 0; i < x.length; i++)
        {
            // Missing inputs count as 0 and extra inputs are ignored before clipping; e.g. with
            // Domain 0 1, an input of 1.5 becomes 1.
            x[i] = clip(i < input.length ? input[i] : 0.0, this.domain[2 * i], this.domain[2 * i + 1]);
        }
        double[] y;
        switch (this.type)
        {
        case PDFFunction.FUNCTION_TYPE0:
            y = applySampled(x);
            break;
        case PDFFunction.FUNCTION_TYPE2:
            // Types 2 and 3 take a single input, so only x[0] is used.
            y = applyExponential(x[0]);
            break;
        case PDFFunction.FUNCTION_TYPE3:
            y = applyStitching(x[0]);
            break;
        default:
            y = applyCalculator(x);
            break;
        }
        if (this.range != null)
        {
            // Only as many outputs are clipped as Range has pairs.
            for (int j = 0; j < y.length && 2 * j + 1 < this.range.length; j++)
            {
                y[j] = clip(y[j], this.range[2 * j], this.range[2 * j + 1]);
            }
        }
        synchronized (this.results)
        {
            // Keyed by the unclipped input, so two inputs that clip to the same value are cached
            // separately.
            this.results.put(new ValueKey(input.clone()), y.clone());
        }
        return y;
    }

    private static double clip(double value, double min, double max)
    {
        return Math.max(min, Math.min(max, value));
    }

    private static double interpolate(double x, double xmin, double xmax, double ymin, double ymax)
    {
        // A zero-width source interval returns ymin instead of dividing by zero.
        if (xmax == xmin)
        {
            return ymin;
        }
        return ymin + (x - xmin) * (ymax - ymin) / (xmax - xmin);
    }

    private double[] applyExponential(double x)
    {
        // The output count is the longer of C0 and C1; entries missing from the shorter array
        // default to 0 and 1.
        int n = Math.max(this.c0.length, this.c1.length);
        double[] y = new double[n];
        // y = C0 + x^N (C1 - C0); e.g. C0 0, C1 1, N 2 and x 0.5 give 0.25.
        double p = Math.pow(x, this.exponent);
        for (int j = 0; j < n; j++)
        {
            double a = j < this.c0.length ? this.c0[j] : 0.0;
            double b = j < this.c1.length ? this.c1[j] : 1.0;
            y[j] = a + p * (b - a);
        }
        return y;
    }

    private double[] applyStitching(double x)
    {
        int k = 0;
        // Finds the first bound greater than x: with Bounds 0.3 0.7, x 0.5 stops at k 1, while x
        // 0.7 moves on to k 2.
        while (k < this.bounds.length && x >= this.bounds[k])
        {
            k++;
        }
        // Keeps k a valid function index when Bounds has more entries than there are functions
        // minus one.
        k = Math.min(k, this.functions.length - 1);
        double low = k == 0 ? this.domain[0] : this.bounds[k - 1];
        double high = k == this.bounds.length ? this.domain[1] : this.bounds[k];
        // Maps x from its sub-domain onto that function's Encode pair; with Domain 0 1, Bounds 0.5
        // and Encode 0 1 0 1, x 0.75 gives t 0.5 for the second function.
        double t = interpolate(x, low, high, this.encode[2 * k], this.encode[2 * k + 1]);
        return this.functions[k].apply(new double[] { t });
    }

    /**
     * Multilinear interpolation between the samples around the encoded input.
     */
    private double[] applySampled(double[] x)
    {
        int m = x.length;
        int n = this.range.length / 2;
        double[] e = new double[m];
        int[] base = new int[m];
        double[] frac = new double[m];
        for (int i = 0; i < m; i++)
        {
            // Turns each input into a fractional sample index clipped to the grid, e.g. Domain 0
            // 1, Encode 0 4 and x 0.6 give 2.4.
            e[i] = clip(interpolate(x[i], this.domain[2 * i], this.domain[2 * i + 1],
                this.encode[2 * i], this.encode[2 * i + 1]), 0, this.size[i] - 1);
            // The lower corner is capped at Size-2 so base+1 stays inside the grid; at e 4 with
            // Size 5, base is 3 and frac is 1.
            base[i] = Math.min((int)Math.floor(e[i]), Math.max(this.size[i] - 2, 0));
            frac[i] = e[i] - base[i];
        }
        double[] y = new double[n];
        // Visits each of the 2^m corners of the enclosing cell once; bit i of c picks the lower or
        // upper sample along input i.
        int corners = 1 << m;
        for (int c = 0; c < corners; c++)
        {
            double weight = 1.0;
            int index = 0;
            int stride = 1;
            for (int i = 0; i < m; i++)
            {
                boolean up = (c & (1 << i)) != 0;
                int pos = base[i] + (up ? 1 : 0);
                // With Size 1 there is no upper neighbour, so the single sample is reused.
                if (pos >= this.size[i])
                {
                    pos = this.size[i] - 1;
                }
                weight *= up ? frac[i] : 1.0 - frac[i];
                // The first input varies fastest in sample order, so index is the sum of pos[i]
                // times the product of the preceding sizes.
                index += pos * stride;
                stride *= this.size[i];
            }
            // Corners with zero weight add nothing and are skipped.
            if (weight == 0.0)
            {
                continue;
            }
            for (int j = 0; j < n; j++)
            {
                // Samples are interleaved per grid point, n outputs each.
                y[j] += weight * sample(index * n + j);
            }
        }
        // Maps the interpolated sample from 0..2^bps-1 onto Decode; with 8 bits and Decode 0 1, a
        // sample of 255 gives 1.
        double max = Math.pow(2, this.bitsPerSample) - 1;
        for (int j = 0; j < n; j++)
        {
            y[j] = interpolate(y[j], 0, max, this.decode[2 * j], this.decode[2 * j + 1]);
        }
        return y;
    }

    /**
     * The sample at the given position in the bit stream, as an unsigned integer.
     */
    private double sample(int position)
    {
        // The bit offset is a long so a large position times the bit width does not overflow int.
        long bit = (long)position * this.bitsPerSample;
        long value = 0;
        for (int b = 0; b < this.bitsPerSample; b++, bit++)
        {
            int byteIndex = (int)(bit >>> 3);
            // Reading past the end of the stream yields zero bits.
            int v = byteIndex < this.samples.length ? this.samples[byteIndex] & 0xff : 0;
            // Bits are taken most significant first within each byte.
            value = (value << 1) | ((v >>> (7 - (bit & 7))) & 1);
        }
        return value;
    }

    private double[] applyCalculator(double[] x)
    {
        PostScriptStack<Double> stack = new PostScriptStack<Double>();
        for (double v : x)
        {
            // Inputs are pushed in order, so the last input ends up on top.
            stack.push(v);
        }
        try
        {
            // One calculator serves every caller of this function, so evaluations run one at a
            // time.
            synchronized (this.calculator)
            {
                this.calculator.evaluate(stack);
            }
        }
        catch (PDFInvalidDocumentException e)
        {
            // apply declares no checked exceptions, so a program error is wrapped in an unchecked
            // exception.
            throw new PDFRuntimeException(e);
        }
        // With a Range, exactly one value per Range pair is read and a short stack yields zeros;
        // without one, the whole stack is taken.
        int n = this.range == null ? stack.size() : this.range.length / 2;
        double[] y = new double[n];
        // Pops from the top into the last slot first, so outputs keep the order in which the
        // program pushed them.
        for (int j = n - 1; j >= 0; j--)
        {
            y[j] = stack.isEmpty() ? 0.0 : stack.pop().doubleValue();
        }
        return y;
    }

    /**
     * An input vector as a map key.
     */
    private static final class ValueKey
    {
        /**
         * Held by reference; apply wraps a clone for every key it stores.
         */
        private final double[] values;

        ValueKey(double[] values)
        {
            this.values = values;
        }

        @Override
        public int hashCode()
        {
            // Hash and equality depend on the contents, so equal input values hit the same entry
            // whatever the array identity.
            return Arrays.hashCode(this.values);
        }

        @Override
        public boolean equals(Object obj)
        {
            return obj instanceof ValueKey && Arrays.equals(this.values, ((ValueKey)obj).values);
        }
    }
}
