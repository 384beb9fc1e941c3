/*
 * Bundle of device id, model, user id and a print flag that EventLogHelper turns into report
 * parameters. Instances come from the Builder, and getDevOption and getAppOption fill only the
 * device pair or only the uid. Getters turn null into an empty string, while toString shows the
 * raw fields, so an unset value prints as null.
 */
package com.fentaria.loglib.statistics;

/**
 * 事件配置
 */

public class EventOption {
    String did;
    String model;
    boolean print;
    String uid;

    public String getUid() {
        return uid == null ? "" : uid;
    }

    public String getDid() {
        return did == null ? "" : did;
    }

    public String getModel() {
        return model == null ? "" : model;
    }

    public boolean isPrint() {
        return print;
    }

    public EventOption(Builder builder) {
        did = builder.did;
        model = builder.model;
        print = builder.print;
        uid = builder.uid;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        String did;
        String model;
        String uid;
        /**
         * Default true, so options built without setPrint have print enabled.
         */
        boolean print = true;

        private Builder() {

        }

        public Builder setUid(String uid) {
            this.uid = uid;
            return this;
        }

        public Builder setDid(String did) {
            this.did = did;
            return this;
        }

        public Builder setModel(String model) {
            this.model = model;
            return this;
        }

        /**
         * 是否打印
         *
         * @param print
         * @return
         */
        public Builder setPrint(boolean print) {
            this.print = print;
            return this;
        }

        public EventOption build() {
            return new EventOption(this);
        }
    }

    /**
     * Leaves uid unset, so EventLogHelper keys the plan flag by model plus did.
     */
    public static EventOption getDevOption(String model, String did) {
        return EventOption.newBuilder()
                .setDid(did)
                .setModel(model)
                .build();
    }

    /**
     * Leaves did and model unset; their getters then put empty strings into the report map.
     */
    public static EventOption getAppOption(String uid) {
        return EventOption.newBuilder()
                .setUid(uid)
                .build();
    }


    @Override
    public String toString() {
        return "EventOption{" +
                "did='" + did + '\'' +
                ", model='" + model + '\'' +
                ", uid='" + uid + '\'' +
                ", isPrint=" + print +
                '}';
    }
}
