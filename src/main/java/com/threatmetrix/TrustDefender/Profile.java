/*
 * Groups the profiling types. Status names each outcome with a readable description, and Result
 * pairs a session id with its status for the EndNotifier. Handle carries the session id that
 * doProfileRequest returns at once. The private constructor keeps Profile itself from being
 * instantiated.
 */
package com.threatmetrix.TrustDefender;

// Public API of the device-profiling SDK: a profiling request's handle and result.
public final class Profile {
    private Profile() {}

    public enum Status {
        OK("Okay"),
        NOT_CONFIGURED("Not configured: init was not called"),
        HOST_NOT_FOUND_ERROR("Profiling server host not found"),
        NETWORK_TIMEOUT_ERROR("Profiling server did not answer in time"),
        CONNECTION_ERROR("Connection to the profiling server failed"),
        SERVER_ERROR("Profiling server refused the profile"),
        INTERNAL_ERROR("Profiling failed");

        private final String desc;

        Status(String desc) {
            this.desc = desc;
        }

        /**
         * Returns the description given with the constant; for example, NOT_CONFIGURED gives "Not
         * configured: init was not called".
         */
        public String getDesc() {
            return desc;
        }
    }

    public static final class Result {
        private final String sessionID;
        private final Status status;

        public Result(String sessionID, Status status) {
            this.sessionID = sessionID;
            this.status = status;
        }

        public String getSessionID() {
            return sessionID;
        }

        public Status getStatus() {
            return status;
        }
    }

    // What doProfileRequest gives back while the request runs.
    public static final class Handle {
        private final String sessionID;

        /**
         * Package-private, so handles can be created only within the SDK's own package.
         */
        Handle(String sessionID) {
            this.sessionID = sessionID;
        }

        public String getSessionID() {
            return sessionID;
        }
    }
}
