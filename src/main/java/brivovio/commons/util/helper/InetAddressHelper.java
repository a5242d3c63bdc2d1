/*
 * A single shared instance collects the host's non-loopback network addresses and formats
 * addresses as text. getAllLocalInetAddresses fills a cached list lazily through refreshList,
 * which walks every NetworkInterface and each of its addresses. The list is rebuilt only while it
 * is null or empty, and access to it is synchronized on the instance. ipAddr turns an address's
 * raw bytes into dot-separated unsigned decimal text. The two toString helpers build multi-line
 * descriptions that feed the debug log messages.
 */
package brivovio.commons.util.helper;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class InetAddressHelper
{
    /**
     * Created eagerly when the class initializes; the private constructor makes this the only
     * instance.
     */
    private static InetAddressHelper instance = new InetAddressHelper();
    private Log logger = LogFactory.getLog(InetAddressHelper.class);
    /**
     * Cached result of refreshList; once non-empty it is returned from then on and never rebuilt.
     */
    private List addresses;
    
    public static InetAddressHelper getInstance() {
        return instance;
    }
    
    private InetAddressHelper() {
        logger.debug("Instance created");
    }
    
    public synchronized Iterator getAllLocalInetAddresses() {
        // An empty list, from a host with only loopback addresses or a failed enumeration, makes
        // every call enumerate the interfaces again.
        if ((addresses == null) || addresses.isEmpty()) {
            addresses = refreshList();            
        }
        // The iterator is returned outside the lock and walks the shared cached list itself.
        return addresses.iterator();
    }
    
    private List refreshList() {
        logger.info("Initializing list of local internet addresses");
        List newList = new ArrayList();
        try {
            Enumeration e = NetworkInterface.getNetworkInterfaces();
            while(e.hasMoreElements())
            {
                NetworkInterface ni = (NetworkInterface)e.nextElement();
                logger.debug(
                    new StringBuilder("Found NetworkInterface: ")
                        .append(toStringNetworkInterface(ni))
                        .toString()
                );
                Enumeration eia = ni.getInetAddresses();
                while (eia.hasMoreElements()) {
                    InetAddress ia = (InetAddress)eia.nextElement();
                    if(! ia.isLoopbackAddress()) {
                        newList.add(ia);
                        logger.debug(
                            new StringBuilder("added: ")
                                .append(toStringInetAddress(ia))
                                .toString()
                        );
                    }                    
                }
            }
        } catch (SocketException se) {            
            // A failure part way through keeps whatever addresses were added before it, so the
            // list can be partial.
            logger.warn("Problem geting all NetworkInterfaces", se);            
        }
        logger.info(
            new StringBuilder("List contains ")
                .append(newList.size())
                .append(" internet addresses")
                .toString()
        );
        return newList;
    }
    
    public String ipAddr(String domain) throws UnknownHostException {
        logger.debug(new StringBuilder("ipAddr() domain=").append(domain).toString());
        // Accepts a host name or a literal address; a name that cannot be resolved raises
        // UnknownHostException.
        InetAddress addr = InetAddress.getByName(domain);
        logger.debug(new StringBuilder("ipAddr() InetAddress=").append(toStringInetAddress(addr)).toString());
        return ipAddr(addr);
    }
    
    public String ipAddr(InetAddress addr) {
        StringBuffer rval = new StringBuffer("");
        // Four bytes for IPv4 and sixteen for IPv6; both are written as dotted decimal, so IPv6
        // does not come out in its usual colon form.
        byte [] ip = addr.getAddress();
        for (int n = 0; n < ip.length; n++)
        {
            int num = ip[n];
            while (num < 0)
                num += 256;
            if (n > 0)
                rval.append('.');
            rval.append(Integer.toString(num));
        }           
        logger.debug(new StringBuilder("ip=").append(rval).toString());
        return rval.toString();
    }
    
    /**
     * getCanonicalHostName and getHostName can perform reverse name lookups, so building this text
     * may wait on the network.
     */
    public String toStringInetAddress(InetAddress address) {
        return new StringBuffer()
            .append("InetAddress=")
            .append(address)
            .append("\ngetAddress()=")
            .append(ipAddr(address))
            .append("\ngetCanonicalHostName()=")
            .append(address.getCanonicalHostName())
            .append("\ngetHostAddress()=")
            .append(address.getHostAddress())
            .append("\ngetHostName()=")
            .append(address.getHostName())
            .append("\nisLoopbackAddress()=")
            .append(address.isLoopbackAddress())
            .append("\nisAnyLocalAddress()=")
            .append(address.isAnyLocalAddress())
            .append("\nisLinkLocalAddress()=")
            .append(address.isLinkLocalAddress())
            .append("\nisSiteLocalAddress()=")
            .append(address.isSiteLocalAddress())
            .toString();
    }

    public String toStringNetworkInterface(NetworkInterface netInterface) {
        return new StringBuffer()
            .append("NetworkInterface=")
            .append(netInterface)
            .append("\ngetDisplayName()=")
            .append(netInterface.getDisplayName())
            .append("\ngetName()=")
            .append(netInterface.getName())
            .toString();
    }
}
