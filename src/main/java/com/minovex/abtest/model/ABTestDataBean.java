package com.minovex.abtest.model;

import com.minovex.restful.bean.Status;

import java.util.Map;

/**
 * Reply of the A/B config service, also kept as the local cache:
 * {"status":{...},"data":{"configVersion":"1","data":{key:value}}}.
 */
public class ABTestDataBean {

    private Status status;
    private Data data;

    /**
     * True when the bean was read from the local cache; never written to it.
     */
    private transient boolean local;

    public Status getStatus() {
        return status;
    }

    public Data getData() {
        return data;
    }

    public boolean isLocal() {
        return local;
    }

    public void setLocal(boolean local) {
        this.local = local;
    }

    public static class Data {
        private String configVersion;
        private Map<String, Object> data;

        public String getConfigVersion() {
            return configVersion;
        }

        public Map<String, Object> getData() {
            return data;
        }
    }
}
