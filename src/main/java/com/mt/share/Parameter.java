/*
 * Holds a name/value pair that is passed in lists to QueryUtils and HttpsUploader. Pairs sort by
 * name, then by value, and two pairs are equal when both fields match.
 */
package com.mt.share;

import java.io.Serializable;

/**
 * A name/value pair used in request queries.
 */
public class Parameter implements Serializable, Comparable {

	public String name;

	public String value;

	public Parameter() {
	}

	public Parameter(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public final String getName() {
		return name;
	}

	public final String getValue() {
		return value;
	}

	/**
	 * The argument is cast without a type check, so a non-Parameter argument throws
	 * ClassCastException.
	 */
	public int compareTo(Object o) {
		Parameter other = (Parameter) o;
		int namecomp = name.compareTo(other.name);
		if (namecomp == 0) {
			return value.compareTo(other.value);
		} else {
			return namecomp;
		}
	}

	public boolean equals(Object o) {
		if (o == null)
			return false;
		if (this == o) {
			return true;
		}
		if (o instanceof Parameter) {
			final Parameter that = (Parameter) o;
			return name.equals(that.name) && value.equals(that.value);
		}
		return false;
	}

	/**
	 * A null field hashes as 0, and the two hashes are combined as 31*name+value.
	 */
	public int hashCode() {
		int result = name == null ? 0 : name.hashCode();
		return 31 * result + (value == null ? 0 : value.hashCode());
	}

	public String toString() {
		return "Parameter [name=" + name + ", value=" + value + "]";
	}

}
