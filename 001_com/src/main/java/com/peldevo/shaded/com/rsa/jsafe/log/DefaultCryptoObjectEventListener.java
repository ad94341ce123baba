/*
 * Writes one line to standard output for each qualifying creation event, giving the algorithm
 * type, algorithm and device.
 */
package com.peldevo.shaded.com.rsa.jsafe.log;

import com.peldevo.shaded.com.rsa.crypto.ncm.log.NativeCryptoObjectEvent;
import com.peldevo.shaded.com.rsa.cryptoj.core.Device;

public class DefaultCryptoObjectEventListener implements CryptoObjectEventListener {

    @Override
    public void objectCreated(CryptoObjectEvent event) {
        // JAVA-device events always print; for other devices, only NativeCryptoObjectEvent
        // instances print, with their native implementation added, and plain events print nothing.
        if (Device.parse(event.getDevice()) == Device.JAVA) {
            System.out.println("CRYPTO LOG: " + event.getAlgorithmType() + " object created for alg "
                    + event.getAlgorithm() + " on device " + event.getDevice());
        } else {
            if (event instanceof NativeCryptoObjectEvent) {
                System.out.println("CRYPTO LOG: " + event.getAlgorithmType() + " object"
                        + " created for alg " + event.getAlgorithm()
                        + " on device " + event.getDevice()
                        + " impl " + ((NativeCryptoObjectEvent)event).getNativeImplementation());
            }
        }
    }

}
