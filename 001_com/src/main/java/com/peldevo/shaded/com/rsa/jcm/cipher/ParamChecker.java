package com.peldevo.shaded.com.rsa.jcm.cipher;

/**
 * Decides whether a generated curve is acceptable for the requested security strength; the
 * checks of {@link EcKeyGenerator} and of {@link CurveFactory2}.
 */
interface ParamChecker extends CurveVerifier {
}
