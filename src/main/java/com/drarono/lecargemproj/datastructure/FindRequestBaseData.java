package com.drarono.lecargemproj.datastructure;

import java.io.Serializable;

/**
 * Base of the find (video plaza) request data.
 */
public class FindRequestBaseData implements Serializable {
}
