/*
 * Declares HNSBanner, a class with no members, so it holds no state or behavior.
 */
package com.tornedor.hns_endad.Banner;

public class HNSBanner {

}
