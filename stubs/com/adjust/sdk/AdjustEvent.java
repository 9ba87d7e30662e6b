// Stand-in for the Adjust SDK (not served): records what it would send; not the vendor's code.
package com.adjust.sdk;

public class AdjustEvent {
    public final String token;
    /** Set by setRevenue; null for an event without revenue. */
    public Double revenue;
    public String currency;

    public AdjustEvent(String eventToken) {
        this.token = eventToken;
    }

    public void setRevenue(double revenue, String currency) {
        this.revenue = revenue;
        this.currency = currency;
    }
}
