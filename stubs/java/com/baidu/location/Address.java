/*
 * Stand-in for the Baidu location SDK: a located address, filled by the app's location helper.
 * No network, no real location service.
 */
package com.baidu.location;

public class Address {
    public String province;
    public String city;
    public String district;
    public String adcode;
    public String street;
}
