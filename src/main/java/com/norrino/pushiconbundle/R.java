package com.norrino.pushiconbundle;

public final class R {
  private R() {}

  public static final class drawable {
    private drawable() {}

    public static final int pw_notification=0x7f06008f;
  }
}
