package com.g5e.ads;

public final class R {
  private R() {}

  public static final class xml {
    private xml() {}

    public static int backup = 0x7f140000;

    public static int network_security_config = 0x7f140006;
  }
}
