/*
 * Passes its five collaborators unchanged to DesEngine2 and adds nothing, so all curve building
 * comes from DesEngine2.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

/**
 * Builds binary curves from the tables of {@link CurveParameters}; the base point is not derived
 * from a seed ({@link DirectEngine} derives it).
 */
class CurveBuilder extends DesEngine2 {

    CurveBuilder(CurveParamsFactory scheme, AlgConfig validator, KeyStep seedGen, Computation sigGen,
                 ParamChecker sigValidator) {
        super(scheme, validator, seedGen, sigGen, sigValidator);
    }
}
