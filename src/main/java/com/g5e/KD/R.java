package com.g5e.KD;

public final class R {
  private R() {}

  public static final class xml {
    private xml() {}

    public static int backup = 0x7f140000;
  }
}
