package app.config;

import java.util.List;

/**
 * What a build of the app is configured with: the game server's address and keys and the ad
 * units.
 */
public abstract class BaseConfig {

  /**
   * Every getter is abstract, so each build's subclass must give all of these; nothing here
   * supplies a default.
   */
  public abstract String getBannerAdUnitId();

  public abstract String getInterstitialAdUnitId();

  public abstract String getRewardedAdUnitId();

  public abstract String getApiUrl();

  public abstract String getAppKey();

  public abstract String getBaseUrl();

  public abstract String getLookupEndpoint();

  public abstract String getTcpEndpoint();

  public abstract List<String> getExtraHeaders();

  public abstract boolean isLoggingEnabled();
}
