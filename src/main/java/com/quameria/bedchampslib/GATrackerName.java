package com.quameria.bedchampslib;

/**
 * A simple enum to indicate which {@link Tracker} you would like to get. So if you have "Tracker1"
 * and "Tracker2" you can create an enum value for each of them, and differentiate between them
 * when you need a certain {@link Tracker} object. You only need this if you must have more than
 * one {@link Tracker} object.
 */
public enum GATrackerName {
    APP_TRACKER, // Tracker used only in this app.
    GLOBAL_TRACKER, // Tracker used by all the apps from a company. eg: roll-up tracking.
    ECOMMERCE_TRACKER, // Tracker used by all ecommerce transactions from a company.
}
