/*
 * Stands in for the vendor cloud: the error codes it answers with. The account codes are the
 * app's own (com.veldevan.iot.aep.oa.core.OACode); the token codes are the HTTP statuses the app's
 * TokenRefreshInterceptor reacts to (401 for its own token, 403 for the IoT token).
 */
package standin.cloud;

/** An error answer: the business code and message, and the HTTP status it travels with. */
public final class CloudErrors extends RuntimeException {

    public static final int ACCOUNT_NULL = 10000;
    public static final int ERROR_PASSWORD_FORMAT = 10003;
    public static final int ERROR_PASSWORD_NO = 10004;
    public static final int ERROR_PHONE_FORMAT = 10008;
    public static final int EMAIL_FORMAT = 10009;
    public static final int ERROR_PASSWORD = 20002;
    public static final int SAME_PASSWORD = 20003;
    public static final int IOT_ID_NOT_BIND = 20004;
    public static final int THIRD_ACCOUNT_UNBIND_OR_NOT_BIND = 20008;
    public static final int USER_NOT_FOUND = 20007;
    public static final int ID_ALREADY_BOUND = 20009;
    public static final int USER_INFO_ERROR = 20011;
    public static final int VERIFICATION_CODE_ERROR = 20013;
    public static final int EXPIRED_CODE_OR_NOT_SENT = 20014;
    public static final int ACCOUNT_ERROR = 30004;
    public static final int COLLECT_POINT_REPET = 30012;

    /** Missing or malformed request field. */
    public static final int PARAM_ERROR = 400;
    /** Own-server token missing, unknown or expired (HTTP 401 too). */
    public static final int TOKEN_INVALID = 401;
    /** IoT token missing, unknown or expired (HTTP 403 too on the own server). */
    public static final int IOT_TOKEN_INVALID = 403;
    /** No such record, or not this user's. */
    public static final int NOT_FOUND = 404;
    /** Path the stand-in does not serve. */
    public static final int NO_SUCH_API = 404;

    public final int code;
    public final int httpStatus;

    public CloudErrors(int code, String message) {
        this(code, message, 200);
    }

    public CloudErrors(int code, String message, int httpStatus) {
        super(message);
        this.code = code;
        this.httpStatus = httpStatus;
    }

    static CloudErrors missing(String field) {
        return new CloudErrors(PARAM_ERROR, "param " + field + " is required");
    }
}
