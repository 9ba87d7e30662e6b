/*
 * Maps a Topon network firm id to the SDK's union ads id for show reports.
 */
package com.lannoria.uparpu;

public class ToponUtils {

    /** Network firm id -> the SDK's union ads id, for the networks the app mediates. */
    private static final int[][] UNION_ADS_IDS = {
            {1, 44},
            {2, 45},
            {5, 46},
            {8, 47},
    };

    /** The SDK's union ads id of the network that filled an ad; an unknown network keeps its firm id. */
    public static int getUnionAdsId(int networkFirmId) {
        // Linear search over the four pairs: 2 returns 45, while 3, which is not in the table,
        // comes back as 3.
        for (int[] pair : UNION_ADS_IDS) {
            if (pair[0] == networkFirmId) {
                return pair[1];
            }
        }
        return networkFirmId;
    }
}
