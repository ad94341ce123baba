package com.peldevo.shaded.com.rsa.jcm.cipher;

/**
 * The node a {@link Slot} holds.
 */
class DeviceFlags extends NodeState {
}
