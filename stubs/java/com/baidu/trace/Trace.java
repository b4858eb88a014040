// Stand-in for the Baidu track SDK's Trace: which track service and which entity (tracked person) the points belong to.
package com.baidu.trace;

public class Trace {

    private final long serviceId;
    private final String entityName;

    public Trace(long serviceId, String entityName) {
        this.serviceId = serviceId;
        this.entityName = entityName;
    }

    public String getEntityName() {
        return entityName;
    }
}
