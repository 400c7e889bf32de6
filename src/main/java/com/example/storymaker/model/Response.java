package com.example.storymaker.model;

/**
 * Gson model of the server's answer envelope: status "1" is success.
 */
public class Response {

    /**
     * Text, not a number: ResponseParser.parseResult maps "1" to SUCCESS and "0" to FAILURE.
     */
    private String status;
    private String message;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
