package net.pelvotix.switchcraft.googleplay.resources;

public final class R {
  private R() {}

  public static final class drawable {
    private drawable() {}

    public static final int notification_icon = 2131231000;
    public static final int notification_icon_small = 2131231002;
  }

  public static final class xml {
    private xml() {}

    public static final int network_security_config = 2132017157;
  }

  public static final class raw {
    private raw() {}

    public static final int notification_sound = 2131755008;
  }
}
