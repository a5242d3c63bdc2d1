/*
 * Declares the contract for producing a text dump of an HttpServletRequest. It also covers the
 * settings that decide which parameter names are masked, the replace string used, how long values
 * may get, and the DataCapture a dump may be saved through.
 */
package brivovio.commons.util.http;

import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import brivovio.commons.util.DataCapture;

public interface RequestDump {

	String dump(HttpServletRequest request);

	boolean isReservedName(String paramName);

	void setReservedNames(Set<String> reservedNames);

	Set<String> getReservedNames();

	void setReplaceString(String replaceString);

	String getReplaceString();

	void setMaxStringLength(int maxStringLength);

	int getMaxStringLength();

	void setDataCapture(DataCapture dataCapture);

	DataCapture getDataCapture();

}
