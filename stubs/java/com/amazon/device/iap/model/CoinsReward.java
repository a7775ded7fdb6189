package com.amazon.device.iap.model;

/** Stand-in for Amazon IAP's CoinsReward. */
public final class CoinsReward {
    private final int m_Amount;

    CoinsReward(int amount) { m_Amount = amount; }

    public int getAmount() { return m_Amount; }
}
