/*
 * Wraps another KeyBuilder and, before each build call, tells its listeners what is being built:
 * secret and password keys go to slot o, public keys to m, private keys to n and parameter sets to
 * p, each with a short family name. The notice comes before delegation, so it is sent even if the
 * delegate then fails. With no listener added, every call simply delegates.
 */
package com.peldevo.shaded.com.rsa.cryptoj.c;

import com.peldevo.shaded.com.rsa.crypto.DHParams;
import com.peldevo.shaded.com.rsa.crypto.DHPrivateKey;
import com.peldevo.shaded.com.rsa.crypto.DHPublicKey;
import com.peldevo.shaded.com.rsa.crypto.DSAParams;
import com.peldevo.shaded.com.rsa.crypto.DSAPrivateKey;
import com.peldevo.shaded.com.rsa.crypto.DSAPublicKey;
import com.peldevo.shaded.com.rsa.crypto.ECParams;
import com.peldevo.shaded.com.rsa.crypto.ECPrivateKey;
import com.peldevo.shaded.com.rsa.crypto.ECPublicKey;
import com.peldevo.shaded.com.rsa.crypto.KeyBuilder;
import com.peldevo.shaded.com.rsa.crypto.PQGParams;
import com.peldevo.shaded.com.rsa.crypto.PasswordKey;
import com.peldevo.shaded.com.rsa.crypto.RSAPrivateKey;
import com.peldevo.shaded.com.rsa.crypto.RSAPublicKey;
import com.peldevo.shaded.com.rsa.crypto.SecretKey;

/**
 * Key builder that reports each key or parameter set it creates to its listeners.
 */
class ck implements KeyBuilder {
    /**
     * Builder that makes every key and parameter set handed out here.
     */
    private final KeyBuilder a;
    /**
     * Starts empty and is filled only through a(bw).
     */
    private final ci b = new ci();

    ck(KeyBuilder delegate) {
        this.a = delegate;
    }

    /**
     * Listeners added here hear key and parameter events only, not the module-level events of cj.
     */
    public void a(bw callback) {
        b.a(callback);
    }

    @Override
    public SecretKey newSecretKey(byte[] key, int offset, int length, String algName) {
        b.o(algName);
        return a.newSecretKey(key, offset, length, algName);
    }

    @Override
    public SecretKey newSecretKey(byte[] key, int offset, int length) {
        // No algorithm is given, so listeners get an empty name.
        b.o("");
        return a.newSecretKey(key, offset, length);
    }

    @Override
    public SecretKey recoverShamirSecretKey(byte[] publicBase, byte[][] publicShares, byte[][] privateShares,
            String algorithm, byte[] pin) {
        // Listeners get an empty name here; the algorithm argument goes only to the delegate.
        b.o("");
        return a.recoverShamirSecretKey(publicBase, publicShares, privateShares, algorithm, pin);
    }

    @Override
    public PasswordKey newPasswordKey(char[] password, int offset, int length) {
        // Password keys are reported in the secret-key slot with the name "password".
        b.o("password");
        return a.newPasswordKey(password, offset, length);
    }

    @Override
    public RSAPublicKey newRSAPublicKey(byte[] modulus, byte[] publicExponent) {
        b.m("RSA");
        return a.newRSAPublicKey(modulus, publicExponent);
    }

    @Override
    public RSAPrivateKey newRSAPrivateKey(byte[] modulus, byte[] privateExponent) {
        b.n("RSA");
        return a.newRSAPrivateKey(modulus, privateExponent);
    }

    @Override
    public RSAPrivateKey newRSAPrivateKey(byte[] modulus, byte[] pub, byte[] priv, byte[] p, byte[] q, byte[] dmP1,
            byte[] dmQ1, byte[] iqmp, byte[][] otherInfo) {
        // Both RSA private key forms report the same event, so listeners cannot tell a CRT key
        // from a plain one.
        b.n("RSA");
        return a.newRSAPrivateKey(modulus, pub, priv, p, q, dmP1, dmQ1, iqmp, otherInfo);
    }

    @Override
    public DSAPrivateKey newDSAPrivateKey(byte[] x, PQGParams params) {
        b.n("DSA");
        return a.newDSAPrivateKey(x, params);
    }

    @Override
    public DSAPublicKey newDSAPublicKey(byte[] y, PQGParams params) {
        b.m("DSA");
        return a.newDSAPublicKey(y, params);
    }

    @Override
    public DHPrivateKey newDHPrivateKey(byte[] x, PQGParams params) {
        b.n("DH");
        return a.newDHPrivateKey(x, params);
    }

    @Override
    public DHPublicKey newDHPublicKey(byte[] y, PQGParams params) {
        b.m("DH");
        return a.newDHPublicKey(y, params);
    }

    @Override
    public ECPublicKey newECPublicKey(byte[] x, byte[] y, ECParams params) {
        b.m("EC");
        return a.newECPublicKey(x, y, params);
    }

    @Override
    public ECPrivateKey newECPrivateKey(byte[] key, ECParams params) {
        b.n("EC");
        return a.newECPrivateKey(key, params);
    }

    @Override
    public PQGParams newPQGParams(byte[] p, byte[] q, byte[] g) {
        // PQG parameters report "PQG", while newDSAParams below reports "DSA".
        b.p("PQG");
        return a.newPQGParams(p, q, g);
    }

    @Override
    public DSAParams newDSAParams(byte[] p, byte[] q, byte[] g, byte[] seed, int counter, String jFieldIsOptional) {
        b.p("DSA");
        return a.newDSAParams(p, q, g, seed, counter, jFieldIsOptional);
    }

    @Override
    public DHParams newDHParams(byte[] p, byte[] g, byte[] q, byte[] j, byte[] seed, int counter) {
        // Both DH parameter forms report "DH".
        b.p("DH");
        return a.newDHParams(p, g, q, j, seed, counter);
    }

    @Override
    public DHParams newDHParams(byte[] p, byte[] g, byte[] seed, int counter) {
        b.p("DH");
        return a.newDHParams(p, g, seed, counter);
    }

    @Override
    public ECParams newECParams(String curveName) {
        // Every newECParams form, named curve or explicit, reports "EC" with no curve detail.
        b.p("EC");
        return a.newECParams(curveName);
    }

    @Override
    public ECParams newECParams(byte[] prime, byte[] coefA, byte[] coefB, byte[] baseX, byte[] baseY, byte[] order,
            int cofactor, byte[] seed, String name, int format) {
        b.p("EC");
        return a.newECParams(prime, coefA, coefB, baseX, baseY, order, cofactor, seed, name, format);
    }

    @Override
    public ECParams newECParams(int fieldSize, int[] reductionTerms, byte[] coefA, byte[] coefB, byte[] baseX,
            byte[] baseY, byte[] order, int cofactor, byte[] seed, String name, int format) {
        b.p("EC");
        return a.newECParams(fieldSize, reductionTerms, coefA, coefB, baseX, baseY, order, cofactor, seed, name,
                format);
    }

    @Override
    public ECParams newECParams(byte[] prime, byte[] coefA, byte[] coefB, byte[] baseX, byte[] baseY, byte[] order,
            int cofactor, byte[] seed, String name, int format, byte[] extraData, String extraName) {
        b.p("EC");
        return a.newECParams(prime, coefA, coefB, baseX, baseY, order, cofactor, seed, name, format, extraData,
                extraName);
    }

    @Override
    public ECParams newECParams(int fieldSize, int[] reductionTerms, byte[] coefA, byte[] coefB, byte[] baseX,
            byte[] baseY, byte[] order, int cofactor, byte[] seed, String name, int format, byte[] extraData,
            String extraName) {
        b.p("EC");
        return a.newECParams(fieldSize, reductionTerms, coefA, coefB, baseX, baseY, order, cofactor, seed, name,
                format, extraData, extraName);
    }


}
