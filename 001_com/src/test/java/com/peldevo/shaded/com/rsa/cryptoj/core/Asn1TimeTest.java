/*
 * Builds a GeneralizedTime from a fixed instant while the JVM's default locale is Thai. It checks
 * both the text form and the date read back, so neither formatting nor parsing may follow the
 * locale's calendar.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Date;
import java.util.Locale;

import org.junit.jupiter.api.Test;

/**
 * GeneralizedTime values made and read where the default locale has another calendar.
 */
class Asn1TimeTest {

    @Test
    void timeIsGregorianUnderAThaiDefaultLocale() {
        Locale saved = Locale.getDefault();
        // The default locale is global to the JVM, so the saved one is put back in finally for the
        // tests that follow.
        Locale.setDefault(new Locale("th", "TH"));
        try {
            // 2024-01-02T03:04:05Z
            Date date = new Date(1704164645000L);
            Asn1Time time = Asn1Time.of(Asn1GeneralizedTime.TYPE, date);
            // A Buddhist-calendar formatter would print a year 543 higher, so this exact text
            // shows the Gregorian calendar was used.
            assertEquals("20240102030405Z", time.toString());
            assertEquals(date, time.getDate());
        } finally {
            Locale.setDefault(saved);
        }
    }
}
