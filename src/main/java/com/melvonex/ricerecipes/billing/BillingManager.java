package com.melvonex.ricerecipes.billing;

/**
 * Handles the in-app purchase; handed out by {@link BillingProvider}.
 */
public class BillingManager {
}
