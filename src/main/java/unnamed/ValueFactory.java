package unnamed;

/**
 * Factory that creates instances for a requested class or key.
 */
public interface ValueFactory {
    ClosableScope create(Class modelClass);

    /**
     * Like create, with extras available to the new instance.
     */
    ClosableScope createWithExtras(Class modelClass, LinkedHashMapCopy extras);

    /**
     * Chooses by key instead of by class.
     */
    ClosableScope createForType(ModelKey key, LinkedHashMapCopy extras);
}
