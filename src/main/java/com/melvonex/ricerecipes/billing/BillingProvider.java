package com.melvonex.ricerecipes.billing;

/**
 * Provides access to {@link BillingManager}.
 */
public interface BillingProvider {

    /**
     * Returns the BillingManager this implementer gives access to.
     */
    BillingManager getBillingManager();

}
