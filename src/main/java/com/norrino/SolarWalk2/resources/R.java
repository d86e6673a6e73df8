package com.norrino.SolarWalk2.resources;

public final class R {
  private R() {}

  public static final class xml {
    private xml() {}

    public static final int backup_rules=0x7f0f0000;
  }
}
