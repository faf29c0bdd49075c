/*
 * Lists ad lifecycle and reward events; each constant carries a fixed label string that is set
 * once through the constructor and returned unchanged by getLabel.
 */
package unnamed;

public enum AdEventType {
    DISPLAYED(""),
    OPENED(""),
    REVENUE(""),
    LOADED(""),
    FAILED_TO_LOAD(""),
    REWARD_EARNED_UNVERIFIED("rc_ads_ad_reward_sdk_earned"),
    REWARD_VERIFIED("rc_ads_ad_reward_sdk_verified"),
    REWARD_GRANTED("rc_ads_ad_reward_sdk_granted"),
    REWARD_FAILED_TO_VERIFY("rc_ads_ad_reward_sdk_failed_to_verify"),
    REWARDED_AD_PROMPT_SHOWN("rc_ads_rewarded_ad_prompt_shown"),
    REWARDED_AD_PROMPT_ACCEPTED("rc_ads_rewarded_ad_prompt_accepted");

    private final String definedLabel;

    AdEventType(String label) {
        this.definedLabel = label;
    }

    public final String getLabel() {
        return definedLabel;
    }
}
