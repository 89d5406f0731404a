package info.zensatia;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
