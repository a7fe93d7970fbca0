package com.netease.mpay;

/**
 * Result of a background call: success with data, or failure with a message.
 */
public class ApiResponse {

    public static class ApiResult {
        public boolean success;
        public Object data;
        public String message;

        public ApiResult success(Object data) {
            this.success = true;
            this.data = data;
            return this;
        }

        public ApiResult failure(String message) {
            this.success = false;
            this.message = message;
            return this;
        }
    }
}
