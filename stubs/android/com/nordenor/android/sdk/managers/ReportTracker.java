/*
 * Stand-in for the AdClient SDK's ReportTracker: remembers, per placement key, the banner ids
 * served since the last clear(), and writes them as the "&rpt=" part of the next request.
 */
package com.nordenor.android.sdk.managers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReportTracker {

    private final Map<String, List<Long>> served = new HashMap<String, List<Long>>();

    public synchronized void track(String key, Long bannerId) {
        List<Long> ids = served.get(key);
        if (ids == null) {
            ids = new ArrayList<Long>();
            served.put(key, ids);
        }
        ids.add(bannerId);
    }

    /** "" when nothing was served for the key, else "&rpt=id1,id2,...". */
    public synchronized String getReport(String key) {
        List<Long> ids = served.get(key);
        if (ids == null || ids.isEmpty()) {
            return "";
        }
        StringBuilder report = new StringBuilder("&rpt=");
        for (int i = 0; i < ids.size(); i++) {
            if (i > 0) {
                report.append(',');
            }
            report.append(ids.get(i));
        }
        return report.toString();
    }

    public synchronized void clear() {
        served.clear();
    }
}
