/*
 * Supplies canned native-ad JSON payloads and decides, per call, whether one should be served.
 * shouldShowTestAd rolls a random number against Configuration.testAdsPercent. randomTestAdJson
 * picks one of three constant string pools from the Configuration.testAdsVideos and
 * Configuration.testAdsImages flags, then returns a uniformly chosen entry. The two methods share
 * only those static Configuration values and the constant arrays, so they can be called in any
 * order and any number of times, and nothing here ties a roll to a later pick. Each payload is
 * returned as raw JSON text; this class never parses or checks it.
 */
package com.nordenor.android.sdk.nativeads;

import com.nordenor.android.sdk.Configuration;

import java.util.Random;

/**
 * Every member is static and the class is final, so callers use it through the class name and
 * cannot subclass it. The two entry points are package-private, so only code in this package can
 * request a test ad.
 */
public final class TestNativeAds {

    /**
     * Video pool of three entries with bannerId 60001 to 60003 and placementId 90001 to 90003.
     * Each object has the same shape: type, version, two beacons (impression and click), bannerId,
     * placementId, title, description, ctaText, advertiser, rating, one 128x128 icon, one 1200x627
     * image, one 128x128 video and a clickUrl. In each beacon URL the b and p query values repeat
     * that entry's bannerId and placementId, so an id change must be made in both places. The
     * beacon block keeps embedded newlines and indentation; JSON treats these as whitespace
     * between tokens, so the layout can change without breaking parsing.
     */
    private final static String videoAds[] = new String[] {"{\"type\":\"native\",\"version\":\"1.0\",\"beacons\":[{\n" +
            "        \"type\": \"impression\",\n" +
            "        \"url\": \"http://ads.example/impression.gif?b=60001&p=90001&ch\"\n" +
            "    }, {\n" +
            "        \"type\": \"click\",\n" +
            "        \"url\": \"http://ads.example/click.gif?b=60001&p=90001&\"\n" +
            "    }],\"bannerId\":60001,\"placementId\":90001,\"title\":\"Test title 1 With a King Korg derived synth " +
            "engine the Electribe features a 24 voice synth engine for 16 parts, each part also has an insert effect " +
            "and then there’s a final Master Effect buss too.\",\"description\":\"Test description 1 video: With a " +
            "King Korg derived synth engine the Electribe features a 24 voice synth engine for 16 parts, each part " +
            "also has an insert effect and then there’s a final Master Effect buss too.\",\"ctaText\":\"Go to " +
            "advertizer\",\"advertiser\":\"Sample Ads\",\"rating\":4.0,\"icons\":[{\"width\":128,\"height\":128," +
            "\"url\":\"http://cdn.example/files/5/445/1021/du3Dme6ovCo.jpg\"}]," +
            "\"images\":[{\"width\":1200,\"height\":627,\"url\":\"http://cdn.example/files" +
            "/5/445/1021/1463638702142889555.jpg\"}],\"videos\":[{\"width\":128,\"height\":128,\"url\":" +
            "\"https://appnext-a.akamaihd.net/banner/video/video-143309-15_o.mp4\"}]," +
            "\"clickUrl\":\"https://www.google.com.ua/\"}",

            "{\"type\":\"native\",\"version\":\"1.0\",\"beacons\":[{\n" +
            "        \"type\": \"impression\",\n" +
            "        \"url\": \"http://ads.example/impression.gif?b=60002&p=90002&ch\"\n" +
            "    }, {\n" +
            "        \"type\": \"click\",\n" +
            "        \"url\": \"http://ads.example/click.gif?b=60002&p=90002&\"\n" +
            "    }],\"bannerId\":60002,\"placementId\":90002,\"title\":\"Test title 2 With a King Korg derived synth " +
            "engine the Electribe features a 24 voice synth engine for 16 parts, each part also has an insert effect " +
            "and then there’s a final Master Effect buss too.\",\"description\":\"Test description 2 video: Casino " +
            "full With a King Korg derived synth engine the Electribe features a 24 voice synth engine for 16 parts, " +
            "each part also has an insert effect and then there’s a final Master Effect buss too.\",\"ctaText\":" +
            "\"Install\",\"advertiser\":\"Sample Ads\",\"rating\":4.0,\"icons\":[{\"width\":128,\"height\":128," +
            "\"url\":\"http://cdn.example/files/5/445/1021/du3Dme6ovCo.jpg\"}]," +
            "\"images\":[{\"width\":1200,\"height\":627,\"url\":\"http://www.madmonkeyhostels.com/wp-content/uploads/2017/05/" +
            "Placeholder-Image-400x250.jpg?fd3260\"}],\"videos\":[{\"width\":128,\"height\":128," +
            "\"url\":\"https://appnext-a.akamaihd.net/banner/video/video-238559-30_o.mp4\"}]," +
            "\"clickUrl\":\"https://www.google.com.ua/\"}",

            "{\"type\":\"native\",\"version\":\"1.0\",\"beacons\":[{\n" +
            "        \"type\": \"impression\",\n" +
            "        \"url\": \"http://ads.example/impression.gif?b=60003&p=90003&ch\"\n" +
            "    }, {\n" +
            "        \"type\": \"click\",\n" +
            "        \"url\": \"http://ads.example/click.gif?b=60003&p=90003&\"\n" +
            "    }],\"bannerId\":60003,\"placementId\":90003,\"title\":\"Test title 3 With a King Korg derived synth " +
            "engine the Electribe features a 24 voice synth engine for 16 parts, each part also has an insert effect " +
            "and then there’s a final Master Effect buss too.\",\"description\":\"Test description 3 video: Casino " +
            "small With a King Korg derived synth engine the Electribe features a 24 voice synth engine for 16 parts, " +
            "each part also has an insert effect and then there’s a final Master Effect buss too.\",\"ctaText\":" +
            "\"Install it\",\"advertiser\":\"Sample Ads\",\"rating\":4.0,\"icons\":[{\"width\":128,\"height\":128," +
            "\"url\":\"http://cdn.example/files/5/445/1021/du3Dme6ovCo.jpg\"}]," +
            "\"images\":[{\"width\":1200,\"height\":627,\"url\":\"https://i.ytimg.com/vi/xjodBEJpA-Q/hqdefault.jpg\"}]," +
            "\"videos\":[{\"width\":128,\"height\":128,\"url\":\"https://appnext-a.akamaihd.net/banner/video/" +
            "video-238559-15.mp4\"}],\"clickUrl\":\"https://www.google.com.ua/\"}"
    };


    /**
     * Image pool of three entries with bannerId 60004 to 60006 and placementId 90004 to 90006,
     * otherwise shaped like the video entries. The first entry has no videos key at all, while the
     * second and third carry an empty videos array. Any reader of these payloads must therefore
     * accept both a missing and an empty video list. As in the video pool, the b and p values in
     * each beacon URL match that entry's ids.
     */
    private final static String imageAds[] = new String[] {"{\"type\":\"native\",\"version\":\"1.0\",\"beacons\":[{\n" +
            "        \"type\": \"impression\",\n" +
            "        \"url\": \"http://ads.example/impression.gif?b=60004&p=90004&ch\"\n" +
            "    }, {\n" +
            "        \"type\": \"click\",\n" +
            "        \"url\": \"http://ads.example/click.gif?b=60004&p=90004&\"\n" +
            "    }],\"bannerId\":60004,\"placementId\":90004,\"title\":\"Test title 1 With a King Korg derived synth " +
            "engine the Electribe features a 24 voice synth engine for 16 parts, each part also has an insert effect " +
            "and then there’s a final Master Effect buss too.\",\"description\":\"Test description 1 image: Tam tam ta " +
            "ram With a King Korg derived synth engine the Electribe features a 24 voice synth engine for 16 parts, " +
            "each part also has an insert effect and then there’s a final Master Effect buss too.\",\"ctaText\":\"Go " +
            "to advertizer\",\"advertiser\":\"Sample Ads\",\"rating\":4.0,\"icons\":[{\"width\":128,\"height\":128,\"url\":" +
            "\"http://cdn.example/files/5/445/1021/du3Dme6ovCo.jpg\"}]," +
            "\"images\":[{\"width\":1200,\"height\":627,\"url\":\"https://news.nationalgeographic.com/content/dam/news/2016/10/08/drill-monkey-waq/drill-monkey-01.jpg\"}]," +
            "\"clickUrl\":\"https://www.google.com.ua/\"}",

            "{\"type\":\"native\",\"version\":\"1.0\",\"beacons\":[{\n" +
                    "        \"type\": \"impression\",\n" +
                    "        \"url\": \"http://ads.example/impression.gif?b=60005&p=90005&ch\"\n" +
                    "    }, {\n" +
                    "        \"type\": \"click\",\n" +
                    "        \"url\": \"http://ads.example/click.gif?b=60005&p=90005&\"\n" +
                    "    }],\"bannerId\":60005,\"placementId\":90005,\"title\":\"Test title 2 With a King Korg derived " +
                    "synth engine the Electribe features a 24 voice synth engine for 16 parts, each part also has " +
                    "an insert effect and then there’s a final Master Effect buss too.\",\"description\":\"Test " +
                    "description 2 image: Casino full With a King Korg derived synth engine the Electribe features a " +
                    "24 voice synth engine for 16 parts, each part also has an insert effect and then there’s a final " +
                    "Master Effect buss too.\",\"ctaText\":\"Install\",\"advertiser\":\"Sample Ads\",\"rating\":4.0," +
                    "\"icons\":[{\"width\":128,\"height\":128,\"url\":\"http://cdn.example/" +
                    "files/5/445/1021/du3Dme6ovCo.jpg\"}],\"images\":[{\"width\":1200,\"height\":627,\"url\":" +
                    "\"https://i.ytimg.com/vi/Ea1Meg6cQ_Q/maxresdefault.jpg\"}],\"videos\":[],\"clickUrl\":" +
                    "\"https://www.google.com.ua/\"}",

            "{\"type\":\"native\",\"version\":\"1.0\",\"beacons\":[{\n" +
                "        \"type\": \"impression\",\n" +
                "        \"url\": \"http://ads.example/impression.gif?b=60006&p=90006&ch\"\n" +
                "    }, {\n" +
                "        \"type\": \"click\",\n" +
                "        \"url\": \"http://ads.example/click.gif?b=60006&p=90006&\"\n" +
                "    }],\"bannerId\":60006,\"placementId\":90006,\"title\":\"Test title 3 With a King Korg derived " +
                "synth engine the Electribe features a 24 voice synth engine for 16 parts, each part also has an " +
                "insert effect and then there’s a final Master Effect buss too.\",\"description\":\"Test description " +
                "3 image: Casino small With a King Korg derived synth engine the Electribe features a 24 voice " +
                "synth engine for 16 parts, each part also has an insert effect and then there’s a final Master " +
                "Effect buss too.\",\"ctaText\":\"Install it\",\"advertiser\":\"Sample Ads\",\"rating\":4.0," +
                "\"icons\":[{\"width\":128,\"height\":128,\"url\":\"http://cdn.example/" +
                "files/5/445/1021/du3Dme6ovCo.jpg\"}],\"images\":[{\"width\":1200,\"height\":627,\"url\":" +
                "\"http://www.ripleys.com/wp-content/uploads/2017/05/ChunkyMonkeyProfile.jpg\"}],\"videos\":[]," +
                "\"clickUrl\":\"https://www.google.com.ua/\"}"
    };

    /**
     * Mixed pool used when both flags are set or neither is; it holds seven entries. The first
     * three repeat the video pool, the last three repeat the image pool, and the fourth is an
     * extra video entry titled as a long video. That fourth entry reuses bannerId 60003 and
     * placementId 90003 from the third entry, so bannerId does not identify a single entry in this
     * array. Keep the image entries here in step with imageAds, and the video entries with
     * videoAds, when editing either list.
     */
    private final static String mixedAds [] = new String[] {"{\"type\":\"native\",\"version\":\"1.0\",\"beacons\":[{\n" +
            "        \"type\": \"impression\",\n" +
            "        \"url\": \"http://ads.example/impression.gif?b=60001&p=90001&ch\"\n" +
            "    }, {\n" +
            "        \"type\": \"click\",\n" +
            "        \"url\": \"http://ads.example/click.gif?b=60001&p=90001&\"\n" +
            "    }],\"bannerId\":60001,\"placementId\":90001,\"title\":\"Test title 1 With a King Korg derived synth " +
            "engine the Electribe features a 24 voice synth engine for 16 parts, each part also has an insert effect " +
            "and then there’s a final Master Effect buss too.\",\"description\":\"Test description 1 video: With a " +
            "King Korg derived synth engine the Electribe features a 24 voice synth engine for 16 parts, each part " +
            "also has an insert effect and then there’s a final Master Effect buss too.\",\"ctaText\":\"Go to " +
            "advertizer\",\"advertiser\":\"Sample Ads\",\"rating\":4.0,\"icons\":[{\"width\":128,\"height\":128," +
            "\"url\":\"http://cdn.example/files/5/445/1021/du3Dme6ovCo.jpg\"}]," +
            "\"images\":[{\"width\":1200,\"height\":627,\"url\":\"http://cdn.example/files" +
            "/5/445/1021/1463638702142889555.jpg\"}],\"videos\":[{\"width\":128,\"height\":128,\"url\":" +
            "\"https://appnext-a.akamaihd.net/banner/video/video-143309-15_o.mp4\"}]," +
            "\"clickUrl\":\"https://www.google.com.ua/\"}",

            "{\"type\":\"native\",\"version\":\"1.0\",\"beacons\":[{\n" +
            "        \"type\": \"impression\",\n" +
            "        \"url\": \"http://ads.example/impression.gif?b=60002&p=90002&ch\"\n" +
            "    }, {\n" +
            "        \"type\": \"click\",\n" +
            "        \"url\": \"http://ads.example/click.gif?b=60002&p=90002&\"\n" +
            "    }],\"bannerId\":60002,\"placementId\":90002,\"title\":\"Test title 2 With a King Korg derived synth " +
            "engine the Electribe features a 24 voice synth engine for 16 parts, each part also has an insert effect " +
            "and then there’s a final Master Effect buss too.\",\"description\":\"Test description 2 video: Casino " +
            "full With a King Korg derived synth engine the Electribe features a 24 voice synth engine for 16 parts, " +
            "each part also has an insert effect and then there’s a final Master Effect buss too.\",\"ctaText\":" +
            "\"Install\",\"advertiser\":\"Sample Ads\",\"rating\":4.0,\"icons\":[{\"width\":128,\"height\":128," +
            "\"url\":\"http://cdn.example/files/5/445/1021/du3Dme6ovCo.jpg\"}]," +
            "\"images\":[{\"width\":1200,\"height\":627,\"url\":\"http://www.madmonkeyhostels.com/wp-content/uploads/2017/05/" +
            "Placeholder-Image-400x250.jpg?fd3260\"}],\"videos\":[{\"width\":128,\"height\":128," +
            "\"url\":\"https://appnext-a.akamaihd.net/banner/video/video-238559-30_o.mp4\"}]," +
            "\"clickUrl\":\"https://www.google.com.ua/\"}",

            "{\"type\":\"native\",\"version\":\"1.0\",\"beacons\":[{\n" +
            "        \"type\": \"impression\",\n" +
            "        \"url\": \"http://ads.example/impression.gif?b=60003&p=90003&ch\"\n" +
            "    }, {\n" +
            "        \"type\": \"click\",\n" +
            "        \"url\": \"http://ads.example/click.gif?b=60003&p=90003&\"\n" +
            "    }],\"bannerId\":60003,\"placementId\":90003,\"title\":\"Test title 3 With a King Korg derived synth " +
            "engine the Electribe features a 24 voice synth engine for 16 parts, each part also has an insert effect " +
            "and then there’s a final Master Effect buss too.\",\"description\":\"Test description 3 video: Casino " +
            "small With a King Korg derived synth engine the Electribe features a 24 voice synth engine for 16 parts, " +
            "each part also has an insert effect and then there’s a final Master Effect buss too.\",\"ctaText\":" +
            "\"Install it\",\"advertiser\":\"Sample Ads\",\"rating\":4.0,\"icons\":[{\"width\":128,\"height\":128," +
            "\"url\":\"http://cdn.example/files/5/445/1021/du3Dme6ovCo.jpg\"}]," +
            "\"images\":[{\"width\":1200,\"height\":627,\"url\":\"https://i.ytimg.com/vi/xjodBEJpA-Q/hqdefault.jpg\"}]," +
            "\"videos\":[{\"width\":128,\"height\":128,\"url\":\"https://appnext-a.akamaihd.net/banner/video/" +
            "video-238559-15.mp4\"}],\"clickUrl\":\"https://www.google.com.ua/\"}",

            "{\"type\":\"native\",\"version\":\"1.0\",\"beacons\":[{\n" +
            "        \"type\": \"impression\",\n" +
            "        \"url\": \"http://ads.example/impression.gif?b=60003&p=90003&ch\"\n" +
            "    }, {\n" +
            "        \"type\": \"click\",\n" +
            "        \"url\": \"http://ads.example/click.gif?b=60003&p=90003&\"\n" +
            "    }],\"bannerId\":60003,\"placementId\":90003,\"title\":\"Test title 4 LONG VIDEO With a King Korg derived " +
            "synth engine the Electribe features a 24 voice synth engine for 16 parts, each part also has an insert " +
            "effect and then there’s a final Master Effect buss too.\",\"description\":\"Test description 3 video: " +
            "Casino small With a King Korg derived synth engine the Electribe features a 24 voice synth engine for " +
            "16 parts, each part also has an insert effect and then there’s a final Master Effect buss too.\"," +
            "\"ctaText\":\"Install it\",\"advertiser\":\"Sample Ads\",\"rating\":4.0,\"icons\":[{\"width\":128," +
            "\"height\":128,\"url\":\"http://cdn.example/files/5/445/1021/du3Dme6ovCo.jpg\"}]," +
            "\"images\":[{\"width\":1200,\"height\":627,\"url\":\"https://i.ytimg.com/vi/xjodBEJpA-Q/" +
            "hqdefault.jpg\"}],\"videos\":[{\"width\":128,\"height\":128,\"url\":" +
            "\"https://www.rmp-streaming.com/media/bbb-360p.mp4\"}],\"clickUrl\":\"https://www.google.com.ua/\"}",

            "{\"type\":\"native\",\"version\":\"1.0\",\"beacons\":[{\n" +
            "        \"type\": \"impression\",\n" +
            "        \"url\": \"http://ads.example/impression.gif?b=60004&p=90004&ch\"\n" +
            "    }, {\n" +
            "        \"type\": \"click\",\n" +
            "        \"url\": \"http://ads.example/click.gif?b=60004&p=90004&\"\n" +
            "    }],\"bannerId\":60004,\"placementId\":90004,\"title\":\"Test title 1 With a King Korg derived synth " +
            "engine the Electribe features a 24 voice synth engine for 16 parts, each part also has an insert effect " +
            "and then there’s a final Master Effect buss too.\",\"description\":\"Test description 1 image: Tam tam ta " +
            "ram With a King Korg derived synth engine the Electribe features a 24 voice synth engine for 16 parts, " +
            "each part also has an insert effect and then there’s a final Master Effect buss too.\",\"ctaText\":\"Go " +
            "to advertizer\",\"advertiser\":\"Sample Ads\",\"rating\":4.0,\"icons\":[{\"width\":128,\"height\":128," +
            "\"url\":\"http://cdn.example/files/5/445/1021/du3Dme6ovCo.jpg\"}]," +
            "\"images\":[{\"width\":1200,\"height\":627,\"url\":\"https://news.nationalgeographic.com/content/dam/" +
            "news/2016/10/08/drill-monkey-waq/drill-monkey-01.jpg\"}],\"clickUrl\":\"https://www.google.com.ua/\"}",

            "{\"type\":\"native\",\"version\":\"1.0\",\"beacons\":[{\n" +
                    "        \"type\": \"impression\",\n" +
                    "        \"url\": \"http://ads.example/impression.gif?b=60005&p=90005&ch\"\n" +
                    "    }, {\n" +
                    "        \"type\": \"click\",\n" +
                    "        \"url\": \"http://ads.example/click.gif?b=60005&p=90005&\"\n" +
                    "    }],\"bannerId\":60005,\"placementId\":90005,\"title\":\"Test title 2 With a King Korg derived " +
                    "synth engine the Electribe features a 24 voice synth engine for 16 parts, each part also has an " +
                    "insert effect and then there’s a final Master Effect buss too.\",\"description\":\"Test " +
                    "description 2 image: Casino full With a King Korg derived synth engine the Electribe features a " +
                    "24 voice synth engine for 16 parts, each part also has an insert effect and then there’s a final " +
                    "Master Effect buss too.\",\"ctaText\":\"Install\",\"advertiser\":\"Sample Ads\",\"rating\":4.0," +
                    "\"icons\":[{\"width\":128,\"height\":128,\"url\":\"http://cdn.example/" +
                    "files/5/445/1021/du3Dme6ovCo.jpg\"}],\"images\":[{\"width\":1200,\"height\":627,\"url\":" +
                    "\"https://i.ytimg.com/vi/Ea1Meg6cQ_Q/maxresdefault.jpg\"}],\"videos\":[],\"clickUrl\":" +
                    "\"https://www.google.com.ua/\"}",

            "{\"type\":\"native\",\"version\":\"1.0\",\"beacons\":[{\n" +
                    "        \"type\": \"impression\",\n" +
                    "        \"url\": \"http://ads.example/impression.gif?b=60006&p=90006&ch\"\n" +
                    "    }, {\n" +
                    "        \"type\": \"click\",\n" +
                    "        \"url\": \"http://ads.example/click.gif?b=60006&p=90006&\"\n" +
                    "    }],\"bannerId\":60006,\"placementId\":90006,\"title\":\"Test title 3 With a King Korg derived " +
                    "synth engine the Electribe features a 24 voice synth engine for 16 parts, each part also has an " +
                    "insert effect and then there’s a final Master Effect buss too.\",\"description\":\"Test description " +
                    "3 image: Casino small With a King Korg derived synth engine the Electribe features a 24 voice " +
                    "synth engine for 16 parts, each part also has an insert effect and then there’s a final Master " +
                    "Effect buss too.\",\"ctaText\":\"Install it\",\"advertiser\":\"Sample Ads\",\"rating\":4.0," +
                    "\"icons\":[{\"width\":128,\"height\":128,\"url\":\"http://cdn.example/" +
                    "files/5/445/1021/du3Dme6ovCo.jpg\"}],\"images\":[{\"width\":1200,\"height\":627,\"url\":" +
                    "\"http://www.ripleys.com/wp-content/uploads/2017/05/ChunkyMonkeyProfile.jpg\"}],\"videos\":[]," +
                    "\"clickUrl\":\"https://www.google.com.ua/\"}"
    };

    /**
     * Returns true on roughly the share of calls set by Configuration.testAdsPercent. It draws a
     * fresh random number on each call, so two calls in a row can disagree. Callers that need one
     * decision per ad request should call it once and keep the result.
     */
    static boolean shouldShowTestAd() {
        // Delegates to the private roll so the probability check sits in one place.
        return rollTestAdChance();
    }

    /**
     * Each call is an independent draw; nothing is remembered between calls.
     */
    private static boolean rollTestAdChance() {
        // Math.random() returns a value in [0, 1), so the setting acts as a fraction. For example,
        // 0.3 gives true about three calls in ten. A value of 0 or less never passes, because the
        // draw is never below 0. A value of 1 or more always passes, because every draw is below
        // 1.
        return Math.random() < Configuration.testAdsPercent;
    }

    // Uses the video-only or image-only list when exactly one kind is enabled, else the mixed list.
    static String randomTestAdJson() {
        // Stays unassigned until the chosen pool has been indexed below.
        String result;
        // Declared final and assigned exactly once in the branch chain, so the compiler proves it
        // is set before use.
        final String[] ads;
        // Video pool only when videos are on and images are off.
        if (Configuration.testAdsVideos && !Configuration.testAdsImages) {
            ads = videoAds;
        } else if (!Configuration.testAdsVideos && Configuration.testAdsImages) {
            // Image pool only when images are on and videos are off.
            ads = imageAds;
        } else {
            // Reached when both flags are true or both are false. With neither kind enabled, the
            // result can still be a video or an image entry.
            ads = mixedAds;
        }
        // A new Random is created on each call. Picks are independent and unseeded, so the same
        // sequence cannot be replayed in tests.
        Random random = new Random();
        // nextInt(bound) returns a value from 0 up to bound minus 1. For the mixed pool the bound
        // is 7, giving indexes 0 to 6, each about equally likely. Every pool is non-empty, so the
        // bound is never zero and nextInt does not throw its IllegalArgumentException.
        int i = random.nextInt(ads.length);
        // The array holds string constants, so the returned reference points to shared, immutable
        // text. A caller cannot alter the stored payload through it.
        result = ads[i];
        // The result is never null, because every element of the three arrays is a string literal.
        return result;
    }
}
