// Stand-in for the Baidu track SDK's SupplementMode: how gaps in a history track are filled.
package com.baidu.trace.api.track;

public enum SupplementMode {
    no_supplement,
    straight,
    driving,
    riding,
    walking
}
