/*
 * Stand-in for the billing service's exception: a response code and a message.
 */
package com.raldeza.billing.util;

public class BillingException extends Exception {
    public BillingException(int response, String message, Exception cause) {
        super(message + " (response " + response + ")", cause);
    }
}
