/*
 * Stand-in for the AdClient SDK's TargetingParams: the user targeting an adapter may pass on to
 * its network. The stand-in knows nothing about the user: no age (0), no gender or language
 * (null), no interests (an empty list) and not directed at children.
 */
package com.nordenor.android.sdk.type;

import java.util.Collections;
import java.util.List;

public class TargetingParams {

    public int getAge() {
        return 0;
    }

    public Gender getGender() {
        return null;
    }

    public String getLanguage() {
        return null;
    }

    public List<String> getInterests() {
        return Collections.emptyList();
    }

    public boolean isForChildren() {
        return false;
    }
}
