package app.config;

import java.util.ArrayList;
import java.util.List;

public class AppConfig extends BaseConfig {

  private String baseUrl = "https://203.0.113.10";
  private String apiPath = "/api/";

  @Override
  public String getBannerAdUnitId() {
    return "YOUR_BANNER_AD_UNIT_ID";
  }

  @Override
  public String getInterstitialAdUnitId() {
    return "YOUR_INTERSTITIAL_AD_UNIT_ID";
  }

  @Override
  public String getRewardedAdUnitId() {
    return "YOUR_REWARDED_AD_UNIT_ID";
  }

  @Override
  public String getApiUrl() {
    // The result is baseUrl followed by apiPath; apiPath starts and ends with a slash, so endpoint
    // names can be appended directly.
    return baseUrl + apiPath;
  }

  @Override
  public String getAppKey() {
    return "tuttifruttip";
  }

  @Override
  public String getBaseUrl() {
    return baseUrl;
  }

  @Override
  public String getLookupEndpoint() {
    return "clientlkp";
  }

  @Override
  public String getTcpEndpoint() {
    return "clienttcp";
  }

  @Override
  public List<String> getExtraHeaders() {
    // A new empty list is returned on each call, so callers that add to it leave later calls
    // unaffected.
    return new ArrayList<>();
  }

  @Override
  public boolean isLoggingEnabled() {
    return false;
  }
}
