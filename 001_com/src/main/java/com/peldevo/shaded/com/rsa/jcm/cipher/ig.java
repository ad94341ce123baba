package com.peldevo.shaded.com.rsa.jcm.cipher;

class ig extends bd {
    ig(final gr factory, final hw parameters, ax config) {
        super(factory, parameters, config);
    }

    /**
     * The result depends only on the curve's field size. No other curve value is used.
     */
    @Override
    ie a(final jc curve) {
        ie fsize = new ie();
        fsize.f(curve.au().getFieldSize());
        return fsize;
    }
}
