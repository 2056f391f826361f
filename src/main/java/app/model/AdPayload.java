package app.model;

import com.baidu.game.unisdk.interstitial.InterstitiaTestlMeterial;

import java.util.List;

/**
 * The ad list: the interstitial images and the rewarded-video items.
 */
public class AdPayload {
    private final List<InterstitiaTestlMeterial> interstitials;
    private final List<Banner> dataItems;

    public AdPayload(List<InterstitiaTestlMeterial> interstitials, List<Banner> dataItems) {
        this.interstitials = interstitials;
        this.dataItems = dataItems;
    }

    public List<InterstitiaTestlMeterial> getInterstitials() {
        return interstitials;
    }

    public List<Banner> getDataItems() {
        return dataItems;
    }
}
