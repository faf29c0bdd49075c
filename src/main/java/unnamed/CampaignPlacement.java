/*
 * Placement subtype whose shared CAMPAIGN instance has type CAMPAIGN and channels 1.
 */
package unnamed;

public final class CampaignPlacement extends PlacementBase {
   public static final CampaignPlacement CAMPAIGN = new CampaignPlacement(PlacementType.CAMPAIGN, 1);

   public CampaignPlacement(PlacementType type, int channels) {
      super(type, channels);
   }
}
