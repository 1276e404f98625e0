/*
 * Two consent categories, each carrying the lowercase string it is known by.
 */
package unnamed;

public enum ConsentType {
  AD_STORAGE("ad_storage"),
  ANALYTICS_STORAGE("analytics_storage");

  /**
   * Both constants in declaration order.
   */
  public static final ConsentType[] VALUES = new ConsentType[]{
      AD_STORAGE, ANALYTICS_STORAGE
  };

  public final String value;

  ConsentType(String value) {
    this.value = value;
  }
}
