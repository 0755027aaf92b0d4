package app.config;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppConfig extends BaseConfig {

  private static AppConfig instance;

  // The system property valdelia.server.url (e.g. http://127.0.0.1:8080) points the app at
  // another server, as tries and tests on this machine do.
  private String baseUrl = System.getProperty("valdelia.server.url", "https://203.0.113.10");
  private String apiPath = "/api/";

  public static AppConfig getInstance() {
    if (instance == null) {
      instance = new AppConfig();
    }
    return instance;
  }

  public boolean isAdsEnabled() {
    return true;
  }

  public List<String> getTestDevices() {
    return new ArrayList<>();
  }

  /**
   * The server's own host is the only one whose certificate the app accepts.
   */
  public List<String> getTrustedHosts() {
    return Collections.singletonList(URI.create(baseUrl).getHost());
  }

  /** Raw resource names: the server's CA certificate, and the client key and trust stores. */
  public String getCertificateName() {
    return "servidor_ca";
  }

  public String getKeyStoreName() {
    return "cliente_keystore";
  }

  public String getTrustStoreName() {
    return "cliente_truststore";
  }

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
