/*
 * Carries a numeric status code and an optional description. Equality and hashing use the code
 * alone, so two responses with code 2 but different descriptions are equal.
 */
package org.zalvario.games.backgammon.model;

public class StatusResponse {

    public static final int SUCCESS = 0;
    public static final int CANCELED = 1;
    public static final int TIME_OUT = 2;
    public static final int PENDING = 3;

    private int code;

    private String description;


    /**
     * Leaves code at 0, which matches SUCCESS, and description null.
     */
    public StatusResponse() {
    }

    public StatusResponse(int code, String description) {
        this.code = code;
        this.description = description;
    }

    @Override
    public int hashCode() {
        return code;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        if (obj instanceof StatusResponse) {
            StatusResponse that = (StatusResponse) obj;
            // The check is instanceof rather than an exact class match, so a subclass instance
            // with the same code also counts as equal.
            return this.code == that.getCode();
        }

        return false;
    }


    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

}
