/*
 * Stand-in for the AdClient SDK's Gender: the targeting gender of TargetingParams.
 */
package com.nordenor.android.sdk.type;

public enum Gender {
    MALE,
    FEMALE
}
