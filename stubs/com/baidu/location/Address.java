// Plain stand-in for host SDK Baidu location: the address of a fix.
package com.baidu.location;

public class Address {
    public final String address;

    public Address(String address) {
        this.address = address;
    }
}
