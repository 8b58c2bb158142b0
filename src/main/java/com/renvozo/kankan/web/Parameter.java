/*
 * A serializable name-value pair that orders by name and then by value, with equality and hashing
 * based on both fields.
 */
package com.renvozo.kankan.web;

import java.io.Serializable;

/**
 * A name-value pair.
 */
public class Parameter implements Serializable, Comparable {    

    public String name = null;
    public String value = null;
    
    public Parameter() {}
    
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
     * Compares names first and values only on a tie, in plain String order. So ("a","10") sorts
     * before ("a","2"), because '1' is less than '2'. The argument must be a Parameter, or a
     * ClassCastException is thrown.
     */
    public int compareTo(Object object) {
        Parameter parameter = (Parameter)object;
        int ret = name.compareTo(parameter.name);
        if (ret == 0) {
            ret = value.compareTo(parameter.value);
        }
        return ret;
    }

    /**
     * Equal only when both name and value match; hashCode agrees with it.
     */
    public boolean equals(Object object) {
       if (object == null) {
           return false;
       }
       if (this == object) {
           return true;
       }
       if (object instanceof Parameter) {
           Parameter parameter = (Parameter)object;
           return (name.equals(parameter.name) && value.equals(parameter.value));
       }
       return false;
    }

    /**
     * Computes 31 * hash(name) + hash(value), counting a null field as 0.
     */
    public int hashCode() {
        int result = name == null ? 0 : name.hashCode();
        return 31 * result + (value == null ? 0 : value.hashCode());
    }

    public String toString() {
        return "Parameter [name=" + name + ", value=" + value + "]";
    }
}
