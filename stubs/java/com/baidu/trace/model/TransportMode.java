// Stand-in for the Baidu track SDK's TransportMode: how the tracked person moves (for map matching).
package com.baidu.trace.model;

public enum TransportMode {
    driving,
    riding,
    walking
}
