/*
 * Options holder that carries one integer value in PMMOptionsBase's mOption.
 */
package com.adobe.pdfjt.services.manipulations;

class PMMIntOptions extends PMMOptionsBase
{
    PMMIntOptions(int mOption)
    {
        this.mOption = mOption;
    }
}
