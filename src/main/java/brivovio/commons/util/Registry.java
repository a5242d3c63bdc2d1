package brivovio.commons.util;

/**
 * Lookup happens in two steps: a key maps to an entry name, and that entry name names a bean in
 * the context.
 */
public interface Registry {

    /**
     * Lookup the RegistryEntry for the key. Null is returned if not found
     *
     * @param key
     * @return Null If not found
     */
    public Object findRegistryEntry(Object key);


    /**
     * Gets the bean identified by the entry name.  Beans are expected to be
     * pre-loaded into the context.
     *
     * @param entryName
     * @return bean instance
     */
    public Object getBean(Object entryName);


    /**
     * Finds the specified entry using the key to identify the name then
     * gets the bean
     * using the specified key.
     *
     * @param registryEntry is the object to use as the key to find the bean
     * @return the bean instance
     */
    public Object getBeanFromRegistryEntry(Object registryEntry);
}
