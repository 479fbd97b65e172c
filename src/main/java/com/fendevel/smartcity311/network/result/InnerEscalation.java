/*
 * Wraps the current escalation, which holds a respond entry and a resolved entry, each with
 * expired_at text and a violate flag.
 */
package com.fendevel.smartcity311.network.result;

import java.io.Serializable;

public class InnerEscalation implements Serializable {

    private Escalation current;

    public Escalation getCurrent() {
        return current;
    }

    public void setCurrent(Escalation current) {
        this.current = current;
    }

    /**
     * A non-static inner class: each Escalation holds a hidden reference to its enclosing
     * InnerEscalation. Outside code builds one with outer.new Escalation(), and Java serialization
     * writes the enclosing object too. EscalationDetails works the same way inside Escalation.
     */
    public class Escalation implements Serializable {

        private EscalationDetails resolved;
        private EscalationDetails respond;

        public EscalationDetails getRespond() {
            return respond;
        }

        public void setRespond(EscalationDetails respond) {
            this.respond = respond;
        }

        public EscalationDetails getResolved() {
            return resolved;
        }

        public void setResolved(EscalationDetails resolved) {
            this.resolved = resolved;
        }

        public class EscalationDetails implements Serializable {

            private String expired_at;
            /**
             * A missing violate value stays false, so absence reads the same as not violated.
             */
            private boolean violate;

            public String getExpired_at() {
                return expired_at;
            }

            public void setExpired_at(String expired_at) {
                this.expired_at = expired_at;
            }

            public boolean isViolate() {
                return violate;
            }

            public void setViolate(boolean violate) {
                this.violate = violate;
            }
        }
    }
}
