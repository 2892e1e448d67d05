package ch.timo.poe.events;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
