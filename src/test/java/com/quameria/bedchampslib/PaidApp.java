package com.quameria.bedchampslib;

/**
 * Test-only application of the paid build, for the paid-only paths.
 */
public class PaidApp extends App {
    @Override
    public boolean isPaid() {
        return true;
    }
}
