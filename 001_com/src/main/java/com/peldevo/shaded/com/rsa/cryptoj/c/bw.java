package com.peldevo.shaded.com.rsa.cryptoj.c;

/**
 * Callbacks for the creation of crypto objects, one per kind of object, each given the
 * algorithm name.
 */
interface bw {

    /** A MAC was created. */
    void a(String algName);

    /** A message digest was created. */
    void b(String algName);

    /** A symmetric cipher was created. */
    void c(String algName);

    /** An asymmetric cipher was created. */
    void d(String algName);

    /** A key wrap cipher was created. */
    void e(String algName);

    /** A signature was created. */
    void f(String algName);

    /** A KDF was created. */
    void g(String algName);

    /** A key pair generator was created. */
    void h(String algName);

    /** A key generator was created. */
    void i(String algName);

    /** A random generator was created. */
    void j(String algName);

    /** A key agreement was created. */
    void k(String algName);

    /** A parameter generator was created. */
    void l(String algName);

    /** A public key was created. */
    void m(String algName);

    /** A private key was created. */
    void n(String algName);

    /** A secret key was created. */
    void o(String algName);

    /** Parameters were created. */
    void p(String algName);
}
