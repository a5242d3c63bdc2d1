package brivovio.commons.util;

import java.util.Map;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * Lookup a key in the registry and get the bean associated with it. This allows
 * beans to be declared in spring instead of issuing hard coded requests to
 * getBean.
 * <p/>
 * Load this registry with RegistryEntry lookups which allows the app context to
 * be free of hardcode as well.
 *
 */
public class RegistryImpl implements ApplicationContextAware,
                                     InitializingBean, Registry {

    protected Log logger = LogFactory.getLog( this.getClass() );

    /**
     * Injected by Spring before afterPropertiesSet and before any lookup.
     */
    private ApplicationContext appCtx;

    /**
     * This registry cross-references key (name to look up) with entryName
     */
    private Map<Object, Object> registry;

    /**
     * Set app ctx
     *
     * @param applicationContext
     * @throws BeansException
     */
    public void setApplicationContext(ApplicationContext applicationContext)
        throws BeansException {
        this.appCtx = applicationContext;
    }

    /**
     * Get app ctx
     *
     * @return
     */
    protected ApplicationContext getApplicationContext() {
        return appCtx;
    }

    /**
     * Ensure registry is supplied
     *
     * @throws Exception
     */
    public void afterPropertiesSet() throws Exception {
        // Only a missing map stops startup. An empty map is accepted, and every later lookup then
        // misses.
        if( registry == null ) {
            throw new IllegalArgumentException(
                "No registry entries defined" );
        }
        if( logger.isDebugEnabled() )
            logger.debug( this );
    }

    /**
     * Set the registry
     *
     * @param registry
     */
    public void setRegistry(Map<Object, Object> registry) {
        this.registry = registry;
    }

    /**
     * Get the registry
     *
     * @return
     */
    public Map<Object, Object> getRegistry() {
        return registry;
    }

    /**
     * Lookup the RegistryEntry for the key. Null is returned if not found
     *
     * @param key
     * @return Null If not found
     */
    public Object findRegistryEntry(Object key) {
        if( logger.isDebugEnabled() )
            logger.debug( "checking registry for key=" + key );
        // A missing key is logged as a warning and returns null rather than throwing.
        Object entry = getRegistry().get( key );
        if( entry == null )
            logger.warn( "key=" + key + " NOT registered" );
        else if( logger.isDebugEnabled() )
            logger.debug( "found entry=" + entry );
        return entry;
    }

    /**
     * Gets the bean identified by the entry name.  Beans are expected to be
     * pre-loaded into the context.
     *
     * @param entryName
     * @return bean instance
     */
    public Object getBean(Object entryName) {
        // String.valueOf turns a null entry into the name "null".
        String name = String.valueOf( entryName );
        if( logger.isDebugEnabled() )
            logger.debug(
                "checking application context for beanName=" + name );
        // The context is queried on every call. Prototype beans therefore give a new instance each
        // time, and an unknown name throws from Spring.
        Object bean = getApplicationContext().getBean( name );
        if( logger.isDebugEnabled() )
            logger.debug( "found bean=" + bean );
        return bean;
    }


    /**
     * Finds the specified entry using the key to identify the name then
     * gets the bean
     * using the specified key.
     *
     * @param registryEntry is the object to use as the key to find the bean
     * @return the bean instance
     */
    public Object getBeanFromRegistryEntry(Object registryEntry) {
        // An unregistered key reaches getBean as the name "null" and fails there unless a bean has
        // that name.
        return getBean( findRegistryEntry( registryEntry ) );
    }


    public String toString() {
        ToStringBuilder bldr = new ToStringBuilder( this )
            .append( "registry", registry );
        return bldr.toString();
    }
}
