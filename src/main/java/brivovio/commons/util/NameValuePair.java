/*
 * Immutable generic pair whose constructor fixes both parts; toString joins them as name=value and
 * prints null for a missing part.
 */
package brivovio.commons.util;

/**
 * A name with its value, such as an HTTP header or an XStream field alias.
 */
public class NameValuePair<N, V> {

	private N name;

	private V value;

	public NameValuePair(N name, V value) {
		this.name = name;
		this.value = value;
	}

	public N getName() {
		return name;
	}

	public V getValue() {
		return value;
	}

	public String toString() {
		return name + "=" + value;
	}

}
