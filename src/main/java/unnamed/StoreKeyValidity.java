package unnamed;

/**
 * Indicates validity of the configured API key relative to the current runtime context.
 */
public enum StoreKeyValidity {
    VALID,
    /**
     * Mismatch values name the key's store first, then the store in use.
     */
    GOOGLE_KEY_AMAZON_STORE,
    GOOGLE_KEY_GALAXY_STORE,
    AMAZON_KEY_GOOGLE_STORE,
    AMAZON_KEY_GALAXY_STORE,
    GALAXY_KEY_GOOGLE_STORE,
    GALAXY_KEY_AMAZON_STORE,
    LEGACY,
    SIMULATED_STORE,
    OTHER_PLATFORM
}
