/*
 * Keeps listeners in an array that grows on demand and passes each of the sixteen one-argument
 * notifications to all of them, in the order they were added. Adding the same listener twice makes
 * it hear every notification twice. An exception from one listener ends the loop, so the listeners
 * after it are not called.
 */
package com.peldevo.shaded.com.rsa.cryptoj.c;

/**
 * Forwards each notification to every added listener.
 */
class ci implements bw {
    /**
     * Starts with room for three; only the first b slots are in use and the slots after them stay
     * null.
     */
    private bw[] a = new bw[3];
    /**
     * Count of listeners added so far, which is also the next free index.
     */
    private int b;

    public void a(bw toAdd) {
        // A full array doubles: the fourth add grows 3 slots to 6, the seventh grows 6 to 12, and
        // existing entries keep their positions.
        if (b == a.length) {
            final bw[] grown = new bw[a.length * 2];
            System.arraycopy(a, 0, grown, 0, a.length);
            a = grown;
        }
        a[b++] = toAdd;
    }

    @Override
    public void a(String algName) {
        // Bounded by b rather than a.length so the null slots after the last listener are never
        // touched; with no listeners nothing happens.
        for (int i = 0; i < b; i++) {
            a[i].a(algName);
        }
    }

    @Override
    public void b(String algName) {
        for (int i = 0; i < b; i++) {
            a[i].b(algName);
        }
    }

    @Override
    public void c(String algName) {
        for (int i = 0; i < b; i++) {
            a[i].c(algName);
        }
    }

    @Override
    public void d(String algName) {
        for (int i = 0; i < b; i++) {
            a[i].d(algName);
        }
    }

    @Override
    public void e(String algName) {
        for (int i = 0; i < b; i++) {
            a[i].e(algName);
        }
    }

    @Override
    public void f(String algName) {
        for (int i = 0; i < b; i++) {
            a[i].f(algName);
        }
    }

    @Override
    public void g(String algName) {
        for (int i = 0; i < b; i++) {
            a[i].g(algName);
        }
    }

    @Override
    public void h(String algName) {
        for (int i = 0; i < b; i++) {
            a[i].h(algName);
        }
    }

    @Override
    public void i(String algName) {
        for (int i = 0; i < b; i++) {
            a[i].i(algName);
        }
    }

    @Override
    public void j(String algName) {
        for (int i = 0; i < b; i++) {
            a[i].j(algName);
        }
    }

    @Override
    public void k(String algName) {
        for (int i = 0; i < b; i++) {
            a[i].k(algName);
        }
    }

    @Override
    public void l(String algName) {
        for (int i = 0; i < b; i++) {
            a[i].l(algName);
        }
    }

    @Override
    public void m(String algName) {
        for (int i = 0; i < b; i++) {
            a[i].m(algName);
        }
    }

    @Override
    public void n(String algName) {
        for (int i = 0; i < b; i++) {
            a[i].n(algName);
        }
    }

    @Override
    public void o(String algName) {
        for (int i = 0; i < b; i++) {
            a[i].o(algName);
        }
    }

    @Override
    public void p(String algName) {
        for (int i = 0; i < b; i++) {
            a[i].p(algName);
        }
    }
}
