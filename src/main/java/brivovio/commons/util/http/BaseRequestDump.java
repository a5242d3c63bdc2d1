/*
 * Builds a multi-line text dump of an HttpServletRequest with sensitive values masked, then lets a
 * subclass decide what to return for it. dump runs a fixed sequence: buildStringBuffer creates the
 * buffer, preDump may add a header, _dump appends one "label=value" line per request property, and
 * postDump turns the filled buffer into the returned string. Masking uses the shared reservedNames
 * set and replaceString, and long parameter and attribute values are cut to maxStringLength. Which
 * request attributes show their values is chosen per servlet path from requestAttributesToDump.
 * All of these must be set, typically as bean properties, before dump is called.
 */
package brivovio.commons.util.http;

import java.util.Enumeration;
import java.util.Properties;
import java.util.Set;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.builder.ReflectionToStringBuilder;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.InitializingBean;

import brivovio.commons.util.DataCapture;
import brivovio.commons.util.StringUtility;
import brivovio.commons.util.helper.CsvHelper;

public abstract class BaseRequestDump implements InitializingBean, RequestDump {

    /**
     * Read once per class load; every appended line ends with it, and "\n" is used when the
     * property is absent.
     */
    private static String lineSep = System.getProperty("line.separator", "\n");

    /**
     * Named after the runtime class, so subclass instances log under the subclass's category.
     */
    protected Log logger = LogFactory.getLog(getClass());

    /**
     * Maximum length of a parameter's string representation.
     */
    private int maxStringLength;

    /**
     * The string that is substituted for the parameter value of a reserved name
     * in the log.
     */
    private String replaceString;

    /**
     * {@link HttpServletRequest} parameter names that are to be masked in the
     * log.
     */
    private Set<String> reservedNames;

    /**
     * {@link HttpServletRequest} request attributes that are to appear in the
     * log
     * depending on the {@link HttpServletRequest#getServletPath}.
     * The {@link Properties} delimiter is ",".
     */
    private Properties requestAttributesToDump;

    /**
     * The {@link DataCapture}.
     */
    protected DataCapture dataCapture;

    @Override
    public String dump(HttpServletRequest request) {
        StringBuffer buff = buildStringBuffer();
        preDump(request, buff);
        _dump(request, buff);
        // The result is whatever postDump returns; the base postDump returns "" and drops the
        // buffer, so a subclass must override postDump to deliver the dump.
        return postDump(request, buff);
    }

    /**
     * Sub-classes can override this to provide alternative implementation.
     */
    protected StringBuffer buildStringBuffer() {
        // Initial capacity only; the StringBuffer grows as lines are appended.
        return new StringBuffer(2048);
    }

    /**
     * This hook is called before the full dump starts.
     * Sub-classes can override to prepend any header.
     *
     * @param request
     * @param buff
     */
    protected void preDump(HttpServletRequest request, StringBuffer buff) {

    }

    /**
     * This hook is called after the dump.
     * Sub-classes can override to append tailing output.
     *
     * @param request
     */
    protected String postDump(HttpServletRequest request, StringBuffer buff) {
    	return "";
    }

    /**
     * Appends the request details to the buffer. This method calls
     * {@link #maskParamValue(String[])}
     * if a parameter name is a reserved name. It also shortens
     * parameter and attribute values to {@link #getMaxStringLength()}.
     *
     * @param request
     * @param buff
     */
    protected void _dump(HttpServletRequest request, StringBuffer buff) {

        // The order of these appends is the dump format; a getter that returns null prints as
        // "null".
        buff.append("REQUEST URI=" + request.getRequestURI()).append(lineSep);
        buff.append("authType=" + request.getAuthType()).append(lineSep);
        buff.append("characterEncoding=" + request.getCharacterEncoding()).append(lineSep);
        buff.append("contentLength=" + request.getContentLength()).append(lineSep);
        buff.append("contentType=" + request.getContentType()).append(lineSep);
        buff.append("contextPath=" + request.getContextPath()).append(lineSep);

        Cookie[] cookies = request.getCookies();

        // getCookies returns null when the request has no cookies, hence the guard. Every cookie
        // value is masked whatever reservedNames holds, keeping only its length, e.g.
        // "JSESSIONID=abc123" becomes "cookie=JSESSIONID=******" with replace string "*".
        if (cookies != null) {
            for (int i = 0; i < cookies.length; i++) {
                buff.append("cookie=" + cookies[i].getName() + "=" + maskParamValue(cookies[i].getValue())).append(lineSep);
            }
        }
        Enumeration<String> hnames = request.getHeaderNames();
        while (hnames.hasMoreElements()) {
            String hname = hnames.nextElement();
            Enumeration<String> hvalues = request.getHeaders(hname);
            while (hvalues.hasMoreElements()) {
                String hvalue = hvalues.nextElement();
                // Authorization, Proxy-Authorization and Cookie headers are always masked, as is
                // any header whose lowercased name is in reservedNames; each value of a repeated
                // header is handled on its own line.
                if (isCredentialHeader(hname) || isReservedName(hname)) {
                    hvalue = maskParamValue(hvalue);
                }
                buff.append("header=" + hname + "=" + hvalue).append(lineSep);
            }
        }
        buff.append("locale=" + request.getLocale()).append(lineSep);

        buff.append("method=" + request.getMethod()).append(lineSep);

        // request parameters
        Enumeration<String> pnames = request.getParameterNames();

        String[] pvalues = null;

        while (pnames.hasMoreElements()) {
            String pname = pnames.nextElement();
            pvalues = request.getParameterValues(pname);
            // mask the values of a reserved parameter by the replace string (i.e.
            // ******************)
            if (isReservedName(pname)) {
                // Masking happens before truncation, so a reserved value becomes replace
                // characters of its original length, then is cut by getSnippet like any other
                // value.
                pvalues = maskParamValue(pvalues);
            }
            StringBuffer result = new StringBuffer(pname);
            result.append('=');
            // For multiple values, the characters like comma among the values
            // can potentially make a deserializable value
            // as un-deserializable, so for now we just put in a comma-space
            // combination.
            //
            for (int i = 0; i < pvalues.length; i++) {
                // With two values, e.g. ids=[1,2], the line reads "parameter=ids=1, 2".
                if (i > 0) {
                    result.append(", ");
                }
                // truncate/shorten long string value
                // prevent too long values to be printed
                String s = StringUtility.getSnippet(pvalues[i], getMaxStringLength());

                result.append(s);
            }

            buff.append("parameter=" + result.toString()).append(lineSep);
        }

        // dump certain attributes depending on the servletPath (i.e. URL path)
        Enumeration<String> anames = request.getAttributeNames();

        // build set of attributes to dump
        Set<String> dumpSet = getAttributesForPathToDump(request.getServletPath());

        // Every attribute name is listed; only names in dumpSet also get their value, built by
        // string concatenation so a null attribute prints "null".
        while (anames.hasMoreElements()) {
            String aname = anames.nextElement();
            StringBuffer result = new StringBuffer(aname);

            if (dumpSet.contains(aname)) {
                // The "*" goes into buff before "attribute=", so a dumped attribute appears as
                // "*attribute=name=value" and the others as "attribute=name".
                buff.append("*");
                result.append("=");
                result.append(StringUtility.getSnippet(request.getAttribute(aname) + "", getMaxStringLength()));
            }
            buff.append("attribute=" + result.toString()).append(lineSep);
        }

        buff.append("pathInfo=" + request.getPathInfo()).append(lineSep);
        buff.append("protocol=" + request.getProtocol()).append(lineSep);
        // The raw query string repeats parameter values, so it gets the same reserved-name masking
        // as the parameter lines.
        buff.append("queryString=" + maskQueryString(request.getQueryString())).append(lineSep);
        buff.append("remoteAddr=" + request.getRemoteAddr()).append(lineSep);
        buff.append("remoteHost=" + request.getRemoteHost()).append(lineSep);
        buff.append("remoteUser=" + request.getRemoteUser()).append(lineSep);
        String requestedSessionId = request.getRequestedSessionId();
        // A missing session id stays the text "null"; otherwise it is replaced by replace
        // characters of the same length.
        buff.append("requestedSessionId=" + (requestedSessionId == null ? null : maskParamValue(requestedSessionId))).append(lineSep);
        buff.append("scheme=" + request.getScheme()).append(lineSep);
        buff.append("serverName=" + request.getServerName()).append(lineSep);
        buff.append("serverPort=" + request.getServerPort()).append(lineSep);
        buff.append("servletPath=" + request.getServletPath()).append(lineSep);
        buff.append("isSecure=" + request.isSecure()).append(lineSep);
    }

    /**
     * Mask the values of reserved parameters in a raw query string, e.g. "a=1&password=pw" gives
     * "a=1&password=**" with the replace string "*".
     */
    protected String maskQueryString(String queryString) {
        if (queryString == null)
            return null;
        // Splitting with limit -1 keeps empty trailing pairs, so the join restores the original
        // layout. E.g. "a=1&pin=1234&b" with "pin" reserved and replace string "*" gives
        // "a=1&pin=****&b".
        String[] pairs = queryString.split("&", -1);
        for (int i = 0; i < pairs.length; i++) {
            int eq = pairs[i].indexOf('=');
            // Only text after the first '=' is masked, and a pair with an empty name or no '=' is
            // left as is; the name is checked as it appears in the raw string, not URL-decoded.
            if (eq > 0 && isReservedName(pairs[i].substring(0, eq))) {
                pairs[i] = pairs[i].substring(0, eq + 1) + maskParamValue(pairs[i].substring(eq + 1));
            }
        }
        return StringUtils.join(pairs, '&');
    }

    /**
     * Check if the given header carries credentials or session identifiers.
     */
    private boolean isCredentialHeader(String headerName) {
        // Compared case-insensitively, since HTTP header names are case-insensitive.
        return "authorization".equalsIgnoreCase(headerName)
                || "proxy-authorization".equalsIgnoreCase(headerName)
                || "cookie".equalsIgnoreCase(headerName);
    }

    /**
     * Check if the given parameter name is one of the reserved names.
     *
     * @param paramName
     * @return true if the given parameter name is one of the reserved names;
     *         false otherwise
     */
    public boolean isReservedName(String paramName) {
        if (paramName == null)
            return false;
        // Only the incoming name is lowercased, so reservedNames must hold lowercase entries to
        // match anything; reservedNames must be set before a non-null name is checked.
        return reservedNames.contains(paramName.toLowerCase());
    }

    /**
     * Retrieve the set of attributes to dump for a given HTTP request URL path.
     *
     * @param servletPath the HTTP request {@link HttpServletRequest#getServletPath} value
     * @return a set of request attributes to dump
     */
    protected Set<String> getAttributesForPathToDump(String servletPath) {
        // Looks up the exact servletPath as a key, e.g. "/login" mapped to "user,role", and
        // CsvHelper turns the comma-separated value into the set; requestAttributesToDump must be
        // set before the first dump.
        String value = getRequestAttributesToDump().getProperty(servletPath);
        if (logger.isDebugEnabled())
            logger.debug(servletPath + "=" + value);

        return CsvHelper.CSVItemsAsSet(value);
    }

    /**
     * Replace the original param value with a masked value.
     * This is usually used when the param value should not be displayed in full
     * text, such as credit card numbers, bank account numbers.
     *
     * @param values
     * @return a replacement value
     */
    public String[] maskParamValue(String[] values) {
        if (values == null)
            return null;
        // Fills a new array, so the array passed in is left unchanged.
        String[] replacedValues = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            replacedValues[i] = maskParamValue(values[i]);
        }
        return replacedValues;
    }

    /**
     * @param value
     * @return the replacement value for the original param value
     */
    public String maskParamValue(String value) {
        // rightPad on an empty string repeats the replace string up to the value's length, so the
        // mask is as long as the original: "1234" becomes "****" with "*" and "xyxy" with "xy";
        // null or empty gives "".
        return StringUtils.rightPad("", value == null ? 0 : value.length(), getReplaceString());
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        // Logs the per-path attribute configuration once the container has set the properties.
        logger.info("RequestAttributesToDump=" + getRequestAttributesToDump());
    }

    public void setReservedNames(Set<String> reservedNames) {
        this.reservedNames = reservedNames;
    }

    public Set<String> getReservedNames() {
        return reservedNames;
    }

    public void setReplaceString(String replaceString) {
        this.replaceString = replaceString;
    }

    public String getReplaceString() {
        return replaceString;
    }

    public void setMaxStringLength(int maxStringLength) {
        this.maxStringLength = maxStringLength;
    }

    public int getMaxStringLength() {
        return maxStringLength;
    }

    public void setDataCapture(DataCapture dataCapture) {
        this.dataCapture = dataCapture;
    }

    public DataCapture getDataCapture() {
        return dataCapture;
    }

    public void setRequestAttributesToDump(Properties requestAttributesToDump) {
        this.requestAttributesToDump = requestAttributesToDump;
    }

    public Properties getRequestAttributesToDump() {
        return requestAttributesToDump;
    }

    @Override
    public String toString() {
        // The reflective output lists every field, including the reserved names and the replace
        // string.
        return ReflectionToStringBuilder.toString(this);
    }
}
