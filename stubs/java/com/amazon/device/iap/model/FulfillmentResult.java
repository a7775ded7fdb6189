package com.amazon.device.iap.model;

/** Stand-in for Amazon IAP's FulfillmentResult. */
public enum FulfillmentResult { FULFILLED, UNAVAILABLE }
