/*
 * Supplies BinaryCurveGenerator with a fixed starting seed for each of five binary field sizes.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.SecureRandom;

class CurveCofactorTable extends BinaryCurveGenerator
{

    CurveCofactorTable(CurveParameters2 record, SecureRandom rand)
    {
        super(record, rand);
    }

    int seedForFieldSize(BinaryField field)
    {
        switch(field.getFieldSize())
        {
        case 173: 
            return 209735;

        case 281: 
            return 305543;

        case 233:
            return 464527;

        case 419:
            return 1495383;

        case 593:
            return 1873151;
        }
        // Any field size not listed, such as 163, gets 0.
        return 0;
    }
}
