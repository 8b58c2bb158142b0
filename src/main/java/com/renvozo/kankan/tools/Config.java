/*
 * Declares an empty serializable class with no fields or methods.
 */
package com.renvozo.kankan.tools;

import java.io.Serializable;

public class Config implements Serializable {

}
