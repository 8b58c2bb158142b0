/*
 * Empty serializable type with no fields or methods.
 */
package com.renvozo.kankan.operate;

import java.io.Serializable;

public class DoneObject implements Serializable {

}
