/*
 * Holds the two ad lists side by side, interstitial materials and rewarded-video Banner items,
 * exactly as given. The constructor stores the list references without copying them, and the
 * getters return those same references.
 */
package app.model;

import com.baidu.game.unisdk.interstitial.InterstitialMaterial;

import java.util.List;

/**
 * The ad list: the interstitial images and the rewarded-video items.
 */
public class AdPayload {
    private final List<InterstitialMaterial> interstitials;
    private final List<Banner> dataItems;

    public AdPayload(List<InterstitialMaterial> interstitials, List<Banner> dataItems) {
        this.interstitials = interstitials;
        this.dataItems = dataItems;
    }

    public List<InterstitialMaterial> getInterstitials() {
        return interstitials;
    }

    public List<Banner> getDataItems() {
        return dataItems;
    }
}
