// Stand-in for the GroMore mediation ad SDK's loaded-ad holder (not available here): the ads a load brought,
// which the ad managers read by reflection for their eCPM. Each ad's cpm (in cents) is the system property
// gromore.cpm.<ad unit id>; unset means 0.
package a.a.a.c.g;

import com.bytedance.msdk.base.TTBaseAd;

import java.util.Collections;
import java.util.List;

public class d {

    private final List<TTBaseAd> ads;

    public d(String adUnitId) {
        ads = Collections.singletonList(new TTBaseAd(Double.parseDouble(System.getProperty("gromore.cpm." + adUnitId, "0"))));
    }

    List<TTBaseAd> z() {
        return ads;
    }
}
