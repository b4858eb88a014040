// Stand-in for the Baidu location SDK's BDAbstractLocationListener: the abstract-class form of the location listener.
package com.baidu.location;

public abstract class BDAbstractLocationListener {

    public abstract void onReceiveLocation(BDLocation location);
}
